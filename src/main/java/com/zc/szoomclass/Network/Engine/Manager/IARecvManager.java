/*
 * Handles forwarded action messages received from the socket: handleRecvForwardActionCodeData
 * parses the raw JSON, reads the actioncode, and for GotoClass hands the data object to
 * handleGotoClass on the main thread. handleGotoClass turns that object into a Course, stores it
 * with the in-class flag in CRoomDataManager, then sends a local broadcast so screens can react.
 * Other action codes are read and then ignored.
 */
package com.zc.szoomclass.Network.Engine.Manager;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ZCApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.DataManager.DataModel.Course;
import com.zc.szoomclass.DataManager.Manager.CRoomDataManager;
import com.zc.szoomclass.Enum.EAccountType;
import com.zc.szoomclass.Enum.EExerciseType;
import com.zc.szoomclass.Enum.EGenderType;
import com.zc.szoomclass.Enum.EMemberStatus;
import com.zc.szoomclass.Enum.EResourceType;
import com.zc.szoomclass.Enum.ESemester;
import com.zc.szoomclass.Enum.EShareResEvaluateType;
import com.zc.szoomclass.Enum.EZCClassType;
import com.zc.szoomclass.Network.Engine.Enum.EActionType;
import com.zc.szoomclass.Network.HTTPMethod.BooleanTypeAdapter;
import com.zc.szoomclass.Network.HTTPMethod.EAccountTypeAdapter;
import com.zc.szoomclass.Network.HTTPMethod.EExerciseTypeAdapter;
import com.zc.szoomclass.Network.HTTPMethod.EGenderTypeAdapter;
import com.zc.szoomclass.Network.HTTPMethod.EResourceTypeAdapter;
import com.zc.szoomclass.Network.HTTPMethod.EShareResEvaluateTypeAdapter;
import com.zc.szoomclass.Network.HTTPMethod.EZCClassTypeAdapter;

/**
 * 接收信令处理类
 */
public class IARecvManager {

    private LocalBroadcastManager localBroadcastManager = null;

    /**
     * Created eagerly when the class loads, so ZCApplication must already have its context by the
     * first call to getInstance.
     */
    private static IARecvManager ourInstance = new IARecvManager();

    public static IARecvManager getInstance() {
        return ourInstance;
    }

    private IARecvManager() {
        localBroadcastManager = LocalBroadcastManager.getInstance(ZCApplication.getContext());
    }

    public void handleRecvForwardActionCodeData(String codeData) {
        // Null or empty input returns before any parsing, so nothing is broadcast.
        if (KMString.isNullOrEmpty(codeData))
            return;
        // A fresh Gson is built on every call, with the adapters needed to read the Course payload
        // and its nested enums from their wire form.
        GsonBuilder builder = new GsonBuilder();

        builder.registerTypeAdapter(Boolean.class,new BooleanTypeAdapter());
        builder.registerTypeAdapter(boolean.class,new BooleanTypeAdapter());

        builder.registerTypeAdapter(EAccountType.class,new EAccountTypeAdapter());

        builder.registerTypeAdapter(EGenderType.class,new EGenderTypeAdapter());

        builder.registerTypeAdapter(EMemberStatus.class,new EGenderTypeAdapter());

        builder.registerTypeAdapter(ESemester.class,new EGenderTypeAdapter());

        builder.registerTypeAdapter(EResourceType.class,new EResourceTypeAdapter());

        builder.registerTypeAdapter(EExerciseType.class,new EExerciseTypeAdapter());

        builder.registerTypeAdapter(EShareResEvaluateType.class, new EShareResEvaluateTypeAdapter());
        // GotoClass carries a Course whose publish_class.type is an int code.
        builder.registerTypeAdapter(EZCClassType.class, new EZCClassTypeAdapter());
        Gson gson = builder.create();

        // The message must be a JSON object; malformed text or a top-level array makes the parser
        // throw here.
        JsonObject json = new JsonParser().parse(codeData).getAsJsonObject();
        // The action code is used as an index into EActionType.values(); this works because the
        // constants are numbered consecutively from NoAction at 0, so declaration index and value
        // agree, for example 20 is GotoClass.
        EActionType actionType = EActionType.values()[json.get("actioncode").getAsInt()];//接收到的action行为

        switch (actionType){
            case GotoClass:
                // On the main thread: the course switch loads its group activities with the async
                // HTTP client, which needs a looper thread.
                final JsonObject data = json.getAsJsonObject("data");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handleGotoClass(data, gson);
                    }
                });
                break;
            default:
                break;
        }
    }

    //已收到上课信令
    public void handleGotoClass(JsonObject jsonData,Gson gson){
        // A missing data object reaches here as null and Gson returns null for it, so the check
        // skips the update and broadcast. The flag and course are stored before broadcasting
        // because the Notify_GotoClass intent carries no extras and receivers must read the course
        // from CRoomDataManager.
        Course mCurCourse = gson.fromJson(jsonData,new TypeToken<Course>(){}.getType());
        if(mCurCourse!=null){
            CRoomDataManager.getInstance().setGotoClass(true);
            CRoomDataManager.getInstance().setCurCourse(mCurCourse);

            Intent intent = new Intent("Notify_GotoClass");
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    //处理暂停上课信令
    public void handleEndGotoClass(){

    }

    //处理同步资源信令
    public void handleSyncRes(JsonObject jsonData){

    }

    //处理暂停同步资源信令
    public void handleCancelSyncRes(JsonObject jsonData){

    }
}
