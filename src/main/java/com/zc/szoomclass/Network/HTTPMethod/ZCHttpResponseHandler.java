/*
 * Callback base whose success and failure hooks do nothing unless a subclass overrides them.
 */
package com.zc.szoomclass.Network.HTTPMethod;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class ZCHttpResponseHandler {
    public void onSuccess(JsonElement data,Gson gson){}
    public void onFailed(int statusCode,int errcode,String errmsg){}
}
