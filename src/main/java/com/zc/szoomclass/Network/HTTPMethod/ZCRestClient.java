/*
 * Static HTTP layer that joins request paths onto a base URL and posts or gets them through one
 * shared asynchronous client or one synchronous client. The zc methods wrap the caller's
 * ZCHttpResponseHandler in a text handler. That handler parses the JSON envelope and hands on
 * either the data element with a Gson configured for numeric enums and booleans, or a status,
 * error code and message. Timeouts set through the timed variants change the shared client for
 * every later request.
 */
package com.zc.szoomclass.Network.HTTPMethod;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zc.szoomclass.Enum.EAccountType;
import com.zc.szoomclass.Enum.EExerciseType;
import com.zc.szoomclass.Enum.EGenderType;
import com.zc.szoomclass.Enum.EMemberStatus;
import com.zc.szoomclass.Enum.EResShareType;
import com.zc.szoomclass.Enum.EResourceType;
import com.zc.szoomclass.Enum.ESemester;
import com.zc.szoomclass.Enum.EShareResEvaluateType;
import com.zc.szoomclass.Enum.EZCClassType;

import org.apache.http.Header;

public class ZCRestClient {
    /**
     * Shared by every caller, so a timeout set by the timed zcPost stays in effect for all later
     * requests made through it.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static SyncHttpClient syncClient = new SyncHttpClient();
    /**
     * Must be set before any call that takes only a relative path; with the empty default, a path
     * such as Login becomes /Login.
     */
    public static String BaseUrl = "";

    private static String getAbsoluteHostUrl(String url) {
        return getAbsoluteHostUrl(BaseUrl,url);
    }

    private static String getAbsoluteHostUrl(String baseUrl, String url) {
        if(!baseUrl.endsWith("/")){
            baseUrl += "/";
        }
        if(url.startsWith("/")){
            url = url.substring(1);
        }
        url = baseUrl+url;
        Log.d("zoomclasslog",url);
        return url;
    }

    public static void get(Context context,String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteHostUrl(url), params, responseHandler);
    }

    public static void post(String url,RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(null,getAbsoluteHostUrl(url), params, responseHandler);
    }

    public static void post(String baseUrl,String url,RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteHostUrl(baseUrl,url), params, responseHandler);
    }

    /**
     * The zc variants wrap the callback, so callers see only the unwrapped data field or an error
     * triple, never the raw body.
     */
    public static void zcGet(String baseUrl,String url, RequestParams params, ZCHttpResponseHandler responseHandler) {
        AsyncHttpResponseHandler httpHandler = prepareGeneralHttpHandler(responseHandler);
        client.get(getAbsoluteHostUrl(baseUrl, url), params, httpHandler);
    }

    public static void zcGet(String url, RequestParams params, ZCHttpResponseHandler responseHandler) {
        AsyncHttpResponseHandler httpHandler = prepareGeneralHttpHandler(responseHandler);
        client.get(getAbsoluteHostUrl(url), params, httpHandler);
    }

    public static void zcPost(String baseUrl,String url, RequestParams params, ZCHttpResponseHandler responseHandler) {
        AsyncHttpResponseHandler httpHandler = prepareGeneralHttpHandler(responseHandler);
        client.post(getAbsoluteHostUrl(baseUrl,url), params, httpHandler);
    }

    public static void zcPost(String url, RequestParams params, ZCHttpResponseHandler responseHandler) {
        AsyncHttpResponseHandler httpHandler = prepareGeneralHttpHandler(responseHandler);
        client.post(getAbsoluteHostUrl(url), params, httpHandler);
        Log.d("zoomclasslog",params.toString());
    }

    /**
     * A timeout of zero or less leaves the current one unchanged; a positive value is applied to
     * the shared client before the post and remains set afterwards.
     */
    public static void zcPost(String url, RequestParams params,int timeOut, ZCHttpResponseHandler responseHandler) {
        AsyncHttpResponseHandler httpHandler = prepareGeneralHttpHandler(responseHandler);
        if(timeOut>0){
            client.setTimeout(timeOut);
        }
        client.post(getAbsoluteHostUrl(url), params, httpHandler);
        Log.d("zoomclasslog",params.toString());
    }

    /**
     * SyncHttpClient blocks the calling thread until the request finishes, so the callback has run
     * before this method returns.
     */
    public static void zcSyncPost(String url,RequestParams params, ZCHttpResponseHandler responseHandler) {
        AsyncHttpResponseHandler httpHandler = prepareGeneralHttpHandler(responseHandler);
        syncClient.post(getAbsoluteHostUrl(url), params, httpHandler);
        Log.d("zoomclasslog",params.toString());
    }

    public static void zcSyncPost(String url,RequestParams params,int timeOut, ZCHttpResponseHandler responseHandler) {
        AsyncHttpResponseHandler httpHandler = prepareGeneralHttpHandler(responseHandler);
        if(timeOut>0){
            syncClient.setTimeout(timeOut);
        }
        syncClient.post(getAbsoluteHostUrl(url), params, httpHandler);
        Log.d("zoomclasslog",params.toString());
    }

    /**
     * A fresh Gson with all the adapters is built for each successful response, and it is passed
     * to onSuccess so callers can deserialize data with the same int-to-enum and int-to-boolean
     * rules. A body that isn't a JSON object makes parsing throw before either callback is
     * reached.
     */
    private static TextHttpResponseHandler prepareGeneralHttpHandler(ZCHttpResponseHandler zcHttpResponseHandler) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                Log.d("zoomclasslog", "statecode:" + statusCode);
                Log.d("zoomclasslog",responseString);
                GsonBuilder gsonb = new GsonBuilder();
                gsonb.registerTypeAdapter(Boolean.class,new com.zc.szoomclass.Network.HTTPMethod.BooleanTypeAdapter());
                gsonb.registerTypeAdapter(boolean.class,new com.zc.szoomclass.Network.HTTPMethod.BooleanTypeAdapter());
                gsonb.registerTypeAdapter(EAccountType.class, new EAccountTypeAdapter());
                gsonb.registerTypeAdapter(EGenderType.class, new EGenderTypeAdapter());
                gsonb.registerTypeAdapter(EMemberStatus.class, new EMemberStatusAdapter());
                gsonb.registerTypeAdapter(ESemester.class, new ESemesterAdapter());
                gsonb.registerTypeAdapter(EResourceType.class, new EResourceTypeAdapter());
                gsonb.registerTypeAdapter(EExerciseType.class, new EExerciseTypeAdapter());
                gsonb.registerTypeAdapter(EShareResEvaluateType.class, new EShareResEvaluateTypeAdapter());
                gsonb.registerTypeAdapter(EResShareType.class, new EResShareTypeAdapter());
                gsonb.registerTypeAdapter(EZCClassType.class, new EZCClassTypeAdapter());
                Gson gson = gsonb.create();
                JsonObject jobj = new JsonParser().parse(responseString).getAsJsonObject();
                // A missing errcode counts as 1, so a response without one is reported as a
                // failure.
                int errcode = jobj.has("errcode") ? jobj.get("errcode").getAsInt() : 1;
                // For example, status 200 with {"errcode":0,"data":{...}} calls onSuccess with the
                // data object. A body like {"errcode":3,"msg":"x"}, or one with errcode 0 but no
                // data key, calls onFailed, here with 200, 3 and "x". A missing msg becomes null.
                if (statusCode == 200 && errcode==0 && jobj.has("data")) {
                    JsonElement content = jobj.get("data");
                    zcHttpResponseHandler.onSuccess(content, gson);
                } else {
                    String errmsg = jobj.has("msg") ? jobj.get("msg").getAsString() : null;
                    zcHttpResponseHandler.onFailed(statusCode,errcode,errmsg);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, final String responseString, Throwable throwable) {
                Log.d("zoomclasslog", "statecode:" + statusCode);
                // Transport failures pass the HTTP status as both status and error code, with no
                // message.
                zcHttpResponseHandler.onFailed(statusCode,statusCode,null);
            }
        };
    }
}
