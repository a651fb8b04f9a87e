/*
 * Shares a resource into the current course using one or two HTTP posts. For media categories,
 * shareRes first uploads the file and, once the server returns the stored file record, calls
 * sendShareResRequest; text shares skip the upload. Both steps read the school, account, class and
 * current course from DataContainer and CRoomDataManager, so a course must be current before
 * either runs. The caller's handler receives only the final share response or an upload failure.
 */
package com.zc.szoomclass.Network.HTTPMethod;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.loopj.android.http.RequestParams;
import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.DataManager.DataModel.FileRes;
import com.zc.szoomclass.DataManager.DataModel.Resource;
import com.zc.szoomclass.DataManager.Manager.CRoomDataManager;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.Enum.EResShareCategory;
import com.zc.szoomclass.Enum.EResShareType;
import com.zc.szoomclass.Enum.EResourceType;

import java.io.File;
import java.io.FileNotFoundException;

public class ShareResHttpManager {
    /**
     * url is a local file path for the upload categories and the text body for every other
     * category.
     */
    public static void shareRes(EResShareCategory shareResourceCategory, String url, String title, final EResShareType shareType, final String recvGid, final ZCHttpResponseHandler responseHandler) {
        final Resource res = new Resource();
        res.title = title;
        // Only these four categories upload a file first; any other category is sent as a Text
        // resource with url as its content.
        if(shareResourceCategory == EResShareCategory.Image || shareResourceCategory == EResShareCategory.Audio || shareResourceCategory == EResShareCategory.MicroVideo || shareResourceCategory == EResShareCategory.RecordScreen){
            res.type = EResourceType.ShareSubmitFile;
            RequestParams params = new RequestParams();
            params.add("school_gid", DataContainer.schoolGid());
            params.add("user_gid", DataContainer.accountGid());
            params.add("name", title);
            params.put("subject_gid", CRoomDataManager.getInstance().getCurCourse().subject.gid);
            params.put("gradeid", DataContainer.getInstance().sAccount.grade.id);
            // Each knowledge-structure gid is added only when the current course has that level
            // set.
            if (CRoomDataManager.getInstance().getCurCourse().kCourse != null) {
                params.put("kc_gid", CRoomDataManager.getInstance().getCurCourse().kCourse.gid);
            }
            if (CRoomDataManager.getInstance().getCurCourse().kcNode != null) {
                params.put("kcn_gid", CRoomDataManager.getInstance().getCurCourse().kcNode.gid);
            }
            if (CRoomDataManager.getInstance().getCurCourse().kcPoint != null) {
                params.put("kcg_gid", CRoomDataManager.getInstance().getCurCourse().kcPoint.gid);
            }
            // RequestParams.put with a File declares FileNotFoundException; when the path is empty
            // or the file doesn't exist, the upload is still posted, just without a file part.
            try {
                if (!KMString.isNullOrEmpty(url)) {
                    File f = new File(url);
                    if (f.exists()) {
                        params.put("file", f);
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The 60-second timeout is written onto the shared client, so later posts keep it. The
            // share post is chained inside onSuccess so that it runs only after the upload has
            // returned a file record to reference.
            ZCRestClient.zcPost("Resource/ShareSubmitUpload", params,60*1000, new ZCHttpResponseHandler(){
                @Override
                public void onSuccess(JsonElement data, Gson gson) {
                    res.shareSubmitFile = gson.fromJson(data, FileRes.class);
                    ShareResHttpManager.sendShareResRequest(res, shareType, recvGid, responseHandler);
                }
                @Override
                public void onFailed(int statusCode, int errcode, String errmsg) {
                    // The server's status, code and message are dropped, so the caller always sees
                    // codes 9 and 9 with this fixed message.
                    responseHandler.onFailed(9,9,"上传文件失败");
                }
            });
        }else{
            res.type = EResourceType.Text;
            res.text = url;
            sendShareResRequest(res, shareType, recvGid, responseHandler);
        }
    }

    /**
     * Builds the share post from session state plus the resource, and hands the server's reply
     * straight to the caller's handler.
     */
    private static void sendShareResRequest(Resource resource, EResShareType shareType, String recvGid, ZCHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("school_gid", DataContainer.schoolGid());
        params.add("course_gid", CRoomDataManager.getInstance().getCurCourse().gid);
        params.add("class_gid", DataContainer.zcClassGid());
        // When there is no current mission, a fixed placeholder gid is sent in its place.
        if (CRoomDataManager.getInstance().getCurMission() == null) {
            params.add("task_gid", "00000000-0000-0000-0000-000000000000");
        } else {
            params.add("task_gid", CRoomDataManager.getInstance().getCurMission().gid);
        }
        params.add("user_gid", DataContainer.accountGid());
        params.add("user_name", DataContainer.getInstance().sAccount.realName);
        params.put("share_type", shareType.getValue());
        // Teacher shares carry no receiver gid.
        if(shareType != EResShareType.Teacher){
            params.put("recv_gid",recvGid);
        }
        params.put("title", resource.title);
        params.put("res_type", resource.type.getValue());
        // Each type adds one content field. res_gid is read from the sub-object that matches the
        // type, so that object must be set, and a type with no case here adds no content field at
        // all.
        switch (resource.type) {
            case Text:
                params.put("text", resource.text);
                break;
            case Link:
                params.put("url", resource.url);
                break;
            case File:
                params.put("res_gid", resource.fileRes.gid);
                break;
            case ExamPaper:
                params.put("res_gid", resource.examPaper.gid);
                break;
            case App:
                params.put("res_gid", resource.appInfo.gid);
                break;
            case ShareSubmitFile:
                params.put("res_gid", resource.shareSubmitFile.gid);
                break;
        }
        // This 30-second timeout also replaces the shared client's timeout for later requests.
        ZCRestClient.zcPost("CShareRes/ShareRes", params,30*1000, responseHandler);
    }
}
