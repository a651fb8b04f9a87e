/*
 * Lets the user rename a video by sending its "gid" intent extra and a new title from the text box
 * to the server's update endpoint as a multipart form on a background task. While the request runs
 * the form is hidden. The task reads the JSON reply's errcode and maps it to "success" or "error",
 * or to null when the call or parsing fails. On "success" the activity sets RESULT_OK and
 * finishes; any other result shows the form again with a dialog. Cancel finishes without setting a
 * result.
 */
package com.zc.screenrecord;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zc.kmkit.util.CustomDialog;
import com.zc.screenrecord.data.ScreenConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateVideoTitleActivity extends Activity {
    LinearLayout rootLayout;
    Button editTitleSure,CancelBtn;
    EditText editText;
    /**
     * Identifies the video to rename; it stays null if the intent has no "gid" extra, and then the
     * confirm button never sends anything.
     */
    String gid;
    String title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_title);
        rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
        editTitleSure = (Button) findViewById(R.id.sure_btn);
        CancelBtn = (Button) findViewById(R.id.cancelBtn);
        editText = (EditText) findViewById(R.id.editTitle);
        Intent intent = getIntent();
        gid = intent.getStringExtra("gid");
        editTitleSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is grayed on every tap, even when the check below fails and no
                // request goes out.
                editTitleSure.setBackgroundColor(getResources().getColor(R.color.Gray));
                title = editText.getText().toString();
                // An empty title or a missing gid is ignored silently, with no message to the
                // user.
                if (title != null && gid != null && !"".equals(title)) {
                    // Arguments are passed in the order gid, title; doInBackground reads them back
                    // as strings[0] and strings[1].
                    new RefactorNameThread().execute(gid,title);
                }
            }
        });
        //取消更改标题功能
        CancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    //自定义上传更改标题Task
    public class RefactorNameThread extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The form is hidden for the whole request and is made visible again in onPostExecute
            // only when the result is not "success".
            rootLayout.setVisibility(View.INVISIBLE);
        }


        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            //添加视频id
            builder.addFormDataPart("gid",strings[0]);

            //添加视频标题
            builder.addFormDataPart("title",strings[1]);
            //下面一句包含了request的参数属性“method”，本次请求为post，”header“为设置请求头。
            Request request = new Request.Builder().url(ScreenConfig.getInstance().baseUrl+"/ScreenRecord/Update")
                    .header("Content-Type", "multipart/form-data")
                    .post(builder.build())
                    .build();
            Call call = client.newCall(request);
            String responseStr = null;
            String result = null;
            try {
                Response response = call.execute();
                responseStr = response.body().string();
                JsonParser parser = new JsonParser();
                JsonElement el = parser.parse(responseStr);
                // A reply that parses but is not a JSON object leaves result null, which
                // onPostExecute treats as failure.
                if(el.isJsonObject()){
                    JsonObject jsonObject = el.getAsJsonObject();
                    // A missing "errcode" field makes get return null, and the call on it throws;
                    // parse errors also throw. Both are RuntimeExceptions and end up in the second
                    // catch below.
                    int errcode = jsonObject.get("errcode").getAsInt();
                    if(errcode == 0){
                        result = "success";
                    }else {
                        result = "error";
                    }
                }
            } catch (IOException e) {
                // An IOException from the network call leaves result at its initial null.
                e.printStackTrace();

            } catch (RuntimeException e) {
                e.printStackTrace();
                result = null;
            }

            // The result is "success", "error" or null; only "success" counts as a completed
            // rename.
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if ("success".equals(s)) {
                // RESULT_OK tells the calling activity that the title was changed on the server.
                setResult(RESULT_OK);
                finish();
            } else {
                rootLayout.setVisibility(View.VISIBLE);
                CustomDialog.Builder builder = new CustomDialog.Builder(UpdateVideoTitleActivity.this);
                builder.setTitle("提示");
                builder.setMessage("更改标题没能成功。");
                builder.setPositiveButton("知道了", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }
}
