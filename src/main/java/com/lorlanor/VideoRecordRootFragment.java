/*
 * Shows the current user's screen recordings in a two-column grid that supports pull-to-refresh
 * and load-more, with pages fetched from a remote list endpoint. LoadScreenListTask fetches one
 * page on a background thread and appends it to the shared screenRecordList, which the adapter
 * renders. The isReflesh flag, set by a pull-down, tells the task's onPostExecute to clear the
 * list before appending. Tapping a cell opens playback, while the share button downloads the video
 * into the local video folder and then opens the share screen. Delete posts the record's gid and,
 * on success, reloads from index 0. Returning from the share screen notifies the registered
 * OnVideoRecordClickListener, just as the back button does.
 */
package com.lorlanor;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zc.kmkit.KMLoadingView;
import com.zc.kmkit.file.KMFolderManager;
import com.zc.kmkit.loadingdialog.KMShowLoadingDialog;
import com.zc.kmkit.util.CustomDialog;
import com.zc.kmkit.util.KMFileDownloadAsyncTask;
import com.zc.screenrecord.data.ScreenRecordResponce;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.Enum.EResShareCategory;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Share.CResShareActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import space.sye.z.library.RefreshRecyclerView;
import space.sye.z.library.adapter.RefreshRecyclerViewAdapter;
import space.sye.z.library.listener.OnBothRefreshListener;
import space.sye.z.library.manager.RecyclerMode;
import space.sye.z.library.manager.RecyclerViewManager;

public class VideoRecordRootFragment extends Fragment {

    public RefreshRecyclerView screen_recycler_view;
    public KMLoadingView loadingView;
    /**
     * This is the same instance handed to the adapter, so every load and delete changes it in
     * place and then calls notifyDataSetChanged rather than assigning a new list.
     */
    public List<VideoRecordModel> screenRecordList;
    public RecordListAdapter screenRecordListAdapter;
    /**
     * Page size sent as the count query parameter on every list request.
     */
    public final int count = 20;
    public final int start_index = 0;
    /**
     * Pull-down sets this to true so the next completed load clears the list before appending; it
     * is reset after the clear, and load-more sets it to false.
     */
    public boolean isReflesh = false;
    public Button createRecordBtn;

    private KMFileDownloadAsyncTask fileDownAsyncTask;
    /**
     * Local path the share screen receives: the video folder plus the URL's last segment with its
     * leading slash, so a URL ending in "/abc.mp4" maps to the video folder path followed by
     * "/abc.mp4".
     */
    private String shareFilePath;
    public RelativeLayout rootView;
    public Button backBtn;
    /**
     * Passed to startActivityForResult for the share screen; onActivityResult matches on it.
     */
    final int requestCode = 666;
    OnVideoRecordClickListener finishlistener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_video_record_root, container, false );
        screen_recycler_view = (RefreshRecyclerView) v.findViewById(R.id.screen_recycler_view);
        createRecordBtn = (Button) v.findViewById(R.id.createRecordBtn);
        backBtn = (Button) v.findViewById(R.id.backBtn);
        rootView = v.findViewById(R.id.rslayout);
        loadingView = new KMLoadingView(getActivity(),null);

        screenRecordList = new ArrayList<>();
        screenRecordListAdapter = new RecordListAdapter(screenRecordList);
        // The first page starts loading before the adapter is attached. onPostExecute runs on the
        // main thread only after onCreateView has returned, so the adapter is already set by then.
        new LoadScreenListTask(start_index, count).execute();
        screen_recycler_view.setAdapter(screenRecordListAdapter);

        initCourseRecyclerView();
        initClickEvent();

        return v;
    }

    public void initClickEvent(){
        createRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RecordingActivity2.class);
                startActivity(intent);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(finishlistener != null){
                    finishlistener.onBackBtnClick();
                }
            }
        });

        // Sharing first downloads the remote file into the local video folder. The share screen
        // opens only after onDownloadSuccess fires.
        screenRecordListAdapter.setOnClickShareListener(new RecordListAdapter.OnShareListener() {
            @Override
            public void OnShareClick(int postion) {
                final VideoRecordModel videoModel = (VideoRecordModel) screenRecordList.get(postion);

                String vRecordUrl = videoModel.getVideo_path();
                if(getActivity()!= null)
                    shareFilePath = KMFolderManager.videoFolderPath(getActivity()) + vRecordUrl.substring(vRecordUrl.lastIndexOf("/"));
                fileDownAsyncTask = new KMFileDownloadAsyncTask(vRecordUrl, KMFolderManager.videoFolderPath(getActivity()));
                // Running on the thread pool executor keeps the download from queuing behind list
                // and delete tasks, which use execute() and therefore AsyncTask's serial executor.
                fileDownAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                fileDownAsyncTask.setDownloadTaskListener(new KMFileDownloadAsyncTask.FileDownloadAsyncTaskListener() {
                    @Override
                    public void onDownloadSuccess() {
                        Intent intent = new Intent();
                        // The share screen reads these extras: the share category value and the
                        // local file path computed above.
                        intent.putExtra("share_res_category", EResShareCategory.RecordScreen.getValue());
                        intent.putExtra("screen_record_path", shareFilePath);
                        if (getActivity() == null)
                            return;
                        intent.setClass(getActivity(), CResShareActivity.class);
                        // When the share screen returns, onActivityResult notifies the listener.
                        startActivityForResult(intent, requestCode);
                    }

                    @Override
                    public void onProgressUpdate(Integer progress) {

                    }
                });
            }
        });

        screenRecordListAdapter.setOnClickDeleteListener(new RecordListAdapter.OnDeleteListener(){
            @Override
            public void OnDeleteClick(int position) {
                // The position indexes directly into the shared list that the adapter displays.
                final VideoRecordModel videoModel = (VideoRecordModel) screenRecordList.get(position);
                String gid = videoModel.getGid();
                // The record's gid is the only field the delete request sends.
                new DeleteVideoThread().execute(gid);
            }
        });
    }

    /**
     * Binds the adapter to a two-column grid layout and attaches pull-down, load-more and item-tap
     * handling to screen_recycler_view. The into call must come last because it installs
     * everything configured before it.
     */
    private void initCourseRecyclerView() {
        // 需要给Adapter设置一个LayoutManager和设置RecyclerMode
        RecyclerViewManager.with(screenRecordListAdapter, new GridLayoutManager(getActivity(),2))
                .setMode(RecyclerMode.BOTH) // 设置能够下拉刷新和上拉加载
                .setOnBothRefreshListener(new OnBothRefreshListener() {
                    @Override
                    public void onPullDown() {
                        isReflesh = true;
                        // A refresh always restarts from offset 0, and onPostExecute replaces the
                        // list because isReflesh is true.
                        new LoadScreenListTask(0, count).execute();
                    }

                    @Override
                    public void onLoadMore() {
                        isReflesh = false;
                        // The offset is the number of items already loaded. For example, with 40
                        // items shown the request asks for start_index 40 and count 20, which is
                        // the third page.
                        new LoadScreenListTask(screenRecordList.size(), count).execute();
                    }
                })
                .setOnItemClickListener(new RefreshRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                        // Positions at or beyond the list's size are ignored and open nothing.
                        if(position<screenRecordList.size()){
                            VideoRecordModel videoModel = (VideoRecordModel) screenRecordList.get(position);
                            Intent intent = new Intent(getActivity(), com.lorlanor.BroadcastActivity.class);
                            intent.putExtra("video",videoModel.getVideo_path());
                            intent.putExtra("title",videoModel.getTitle());
                            startActivity(intent);
                        }
                    }
                })
                .into(screen_recycler_view,getActivity());
    }

    /**
     * Fetches one page described by its own start_index and count, which shadow the fragment's
     * fields of the same names. A null result means the request failed, and an empty list means
     * the server returned nothing usable.
     */
    public class LoadScreenListTask extends AsyncTask<Void,Integer,List<VideoRecordModel>>{

        public int start_index;
        public int count;
        public LoadScreenListTask(int start_index,int count){
            this.start_index = start_index;
            this.count = count;
        }


        @Override
        protected void onPreExecute() {
            KMShowLoadingDialog.showLoadingDialog(getActivity(),"正在加载");
        }

        @Override
        protected List<VideoRecordModel> doInBackground(Void... arg0) {
            OkHttpClient client = new OkHttpClient();
            String url = "http://api.screenrecord.example/ScreenRecord/GetPersonalList";

            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            // Requests are scoped to the signed-in account's gid from the shared DataContainer.
            urlBuilder.addQueryParameter("user_gid", DataContainer.getInstance().sAccount.gid);
            urlBuilder.addQueryParameter("start_index", Integer.toString(start_index));
            urlBuilder.addQueryParameter("count", Integer.toString(count));

            Request.Builder builder = new Request.Builder();
            builder.get();
            builder.url(urlBuilder.build());
            Call call = client.newCall(builder.build());
            try {
                Response response = call.execute();
                if (response.isSuccessful()) {
                    String res = response.body().string();
                    ScreenRecordResponce<VideoRecordModel> responce = new Gson().fromJson(res, new TypeToken<ScreenRecordResponce<VideoRecordModel>>(){}.getType());
                    List<VideoRecordModel> data = null;
                    // A non-zero errcode or a null parsed response leaves data null, which becomes
                    // an empty list. An HTTP failure or an IO or JSON exception instead falls
                    // through to return null.
                    if (responce != null && responce.errcode == 0) {
                        data = responce.data;
                        Log.e("zoomscreen", "成功获取录屏列表");
                        Log.e("zoomscreen", data.toString());
                    }

                    return data != null ? data : new ArrayList<VideoRecordModel>();
                } else {
                    response.close();
                    Log.e("zoomscreen", "获取录屏列表失败");
                }
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(List<VideoRecordModel> list) {
            KMShowLoadingDialog.removeLoadingDialog();
            // The refresh or load-more indicator stops whether or not the request succeeded.
            screen_recycler_view.onRefreshCompleted();
            // A null list leaves the current items untouched, so a failed pull-down does not wipe
            // the grid.
            if (list != null) {
                if (isReflesh) {
                    screenRecordList.clear();
                    isReflesh = false;
                }
                screenRecordList.addAll(list);
            }
            screenRecordListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Posts a delete for the gid in params[0] as multipart form data and reports "success",
     * "error" or null to onPostExecute. Only "success" triggers a reload.
     */
    public class DeleteVideoThread extends AsyncTask<String,Integer,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay is placed in the fragment's root view, which this code casts to a
            // RelativeLayout.
            loadingView.showInViewGroup((RelativeLayout) getView(), "正在删除视频");
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            String url = "http://api.screenrecord.example/ScreenRecord/Delete";
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("gid",params[0]);

            Request request = new Request.Builder()
                    .url(url)
                    .header("Content-Type", "multipart/form-data")
                    .post(builder.build())
                    .build();

            Call call = client.newCall(request);
            String resStr = null;
            try {
                Response response = call.execute();
                String body = response.body().string();
                JsonElement jsonElement = new JsonParser().parse(body);
                // resStr stays null when the body is not a JSON object or an exception occurs. Any
                // value other than "success" shows the failure dialog.
                if(jsonElement.isJsonObject()){
                    JsonElement errcode = jsonElement.getAsJsonObject().get("errcode");
                    if(errcode != null && errcode.getAsInt() == 0){
                        resStr = "success";
                    }else{
                        resStr = "error";
                    }
                }
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }

            return resStr;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // If the fragment has been detached or its view destroyed, the result is dropped
            // without touching the UI.
            if (getActivity() == null || getView() == null)
                return;
            loadingView.hideInViewGroup((RelativeLayout) getView());
            if("success".equals(res)){
                CustomDialog.Builder baseBuilder = new CustomDialog.Builder(getActivity());
                baseBuilder.setTitle("提示");
                baseBuilder.setMessage("已经删除掉您选的视频啦");
                baseBuilder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                baseBuilder.create().show();
                // The list is cleared before reloading from index 0, because isReflesh is false
                // and the reload only appends.
                screenRecordList.clear();
                new LoadScreenListTask(start_index, count).execute();
            }else{
                CustomDialog.Builder baseBuilder = new CustomDialog.Builder(getActivity());
                baseBuilder.setTitle("提示");
                baseBuilder.setMessage("删除失败");
                baseBuilder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                baseBuilder.create().show();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the share screen, whatever its resultCode, closes this screen through
        // the listener.
        if (requestCode == this.requestCode) {
            if(finishlistener != null){
                finishlistener.onBackBtnClick();
            }
        }
    }
    // 自定义一个接口，退出当前界面和回调
    public interface  OnVideoRecordClickListener
    {
        public void onBackBtnClick();
    }


    /**
     * Registers the single callback used by both the back button and the share-screen return. A
     * later call replaces the earlier listener, and null disables both.
     */
    public void setOnVideoRecordClickListener(OnVideoRecordClickListener listener){
        finishlistener = listener;
    }

}
