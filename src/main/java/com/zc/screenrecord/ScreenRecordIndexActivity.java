/*
 * Lists the user's screen recordings in a four-column grid, fetched from the server in pages of
 * count items by LoadScreenListTask. The user id, school id and base URL arrive in the "userMsg"
 * bundle and are stored in the ScreenConfig singleton, which both tasks read. Pull-down refresh
 * reloads from index 0, while load-more asks for the next page starting at the current list size.
 * isReflesh tells onPostExecute whether to replace the list or append to it. A long press opens a
 * bubble dialog whose rename and delete actions work on the pressed item, and each one ends in a
 * reload from index 0.
 */
package com.zc.screenrecord;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.xujiaji.happybubble.Auto;
import com.xujiaji.happybubble.BubbleDialog;
import com.zc.kmkit.KMLoadingView;
import com.zc.kmkit.loadingdialog.KMShowLoadingDialog;
import com.zc.kmkit.util.CustomDialog;
import com.zc.screenrecord.data.ScreenConfig;
import com.zc.screenrecord.data.ScreenRecordModel;
import com.zc.screenrecord.data.ScreenRecordResponce;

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

public class ScreenRecordIndexActivity extends Activity {

    public RelativeLayout rootView;
    public Button btn_back, btn_create_screen;
    private TextView tv_title;
    public RefreshRecyclerView screen_recycler_view;
    public ScreenRecordListAdapter screenRecordListAdapter;
    public KMLoadingView loadingView;

    /**
     * Running totals of the recycler's horizontal and vertical scroll offsets, added to by the
     * scroll listener.
     */
    private int moveDX, moveDY;
    public List<ScreenRecordModel> screenRecordList;
    /**
     * Page size sent as the count query parameter on every list request.
     */
    public final int count = 20;
    /**
     * Set just before a pull-down load and cleared by onPostExecute once it has replaced the list;
     * false means the next page is appended.
     */
    public boolean isReflesh = false;
    String userId = null;
    String schoolId = null;
    String baseUrl = null;
    //长按选中的条目位置
    private int positionl = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_record_index);

        screen_recycler_view = (RefreshRecyclerView) findViewById(R.id.screen_recycler_view);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_create_screen = (Button) findViewById(R.id.btn_create_screen);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rootView = (RelativeLayout) findViewById(R.id.rslayout);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("userMsg");
        if (bundle != null && !"".equals(bundle)) {
            userId = bundle.getString("user_gid", "");
            schoolId = bundle.getString("school_gid", "");
            baseUrl = bundle.getString("base_url", "");
            // Only called when the bundle is present; otherwise the tasks read ScreenConfig as it
            // stands.
            ScreenConfig.getInstance().setValue(baseUrl, userId, schoolId);
        }

        loadingView = new KMLoadingView(ScreenRecordIndexActivity.this, null);
        screenRecordList = new ArrayList<>();
        screenRecordListAdapter = new ScreenRecordListAdapter(screenRecordList);

        // First load with isReflesh false, so page one is appended to the still-empty list.
        LoadScreenListTask loadScreenListTask = new LoadScreenListTask(0, count);
        loadScreenListTask.execute();

        screen_recycler_view.setAdapter(screenRecordListAdapter);
        initCourseRecyclerView();
        initClickEvent();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    //初始化按钮点击事件
    public void initClickEvent() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_create_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScreenRecordIndexActivity.this, RecordingActivity2.class);
                // The index screen finishes before the recorder opens, so going back from the
                // recorder does not return here.
                finish();
                startActivity(intent);
            }
        });
    }

    private void initCourseRecyclerView() {
        // RecyclerMode.BOTH turns on both the pull-down and the load-more callbacks below.
        RecyclerViewManager.with(screenRecordListAdapter, new GridLayoutManager(this, 4))
                .setMode(RecyclerMode.BOTH)
                .setOnBothRefreshListener(new OnBothRefreshListener() {
                    @Override
                    public void onPullDown() {
                        isReflesh = true;
                        LoadScreenListTask loadScreenListTask = new LoadScreenListTask(0, count);
                        loadScreenListTask.execute();
                    }

                    @Override
                    public void onLoadMore() {
                        isReflesh = false;
                        // Example: with 40 items loaded, this asks for start_index 40 and count
                        // 20, and the result is appended because isReflesh is false.
                        LoadScreenListTask loadScreenListTask = new LoadScreenListTask(screenRecordList.size(), count);
                        loadScreenListTask.execute();
                    }
                }).setOnItemClickListener(new RefreshRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                // Positions at or past the end of the data list are ignored.
                if(position < screenRecordList.size()){
                    ScreenRecordModel screenRecordModel = screenRecordList.get(position);
                    Intent intent = new Intent(ScreenRecordIndexActivity.this, SRIndexListDetailActivity.class);
                    intent.putExtra("video", screenRecordModel.getVideo_path());
                    intent.putExtra("title", screenRecordModel.getTitle());
                    startActivity(intent);
                }
            }
        }).setOnItemLongClickListener(new RefreshRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongCLick(RecyclerView.ViewHolder holder, int position) {
                // Saved in a field because the dialog's button listeners read it later, when
                // clicked; each new long press overwrites it.
                positionl = position;
                View contentView = LayoutInflater.from(ScreenRecordIndexActivity.this)
                        .inflate(R.layout.activity_bubble_dialog, null);

                View anchorView = screen_recycler_view.getLayoutManager().findViewByPosition(position);
                final BubbleDialog bubbleDialog = createBubbleDialog(contentView, anchorView);

                Button btn_editname = (Button) contentView.findViewById(R.id.btn_editname);
                Button btn_delete = (Button) contentView.findViewById(R.id.btn_delete);
                btn_editname.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bubbleDialog.dismiss();
                        Intent intent = new Intent(ScreenRecordIndexActivity.this, UpdateVideoTitleActivity.class);
                        // Request code 8888 ties the rename result back to onActivityResult, which
                        // reloads the list.
                        intent.putExtra("gid", screenRecordList.get(positionl).getGid());
                        startActivityForResult(intent, 8888);

                    }
                });
                btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bubbleDialog.dismiss();
                        String video_gid =  screenRecordList.get(positionl).getGid();
                        new DeleteVideoThread().execute(video_gid);
                    }
                });
                return false;
            }

        }).into(screen_recycler_view, this);

        //获取recycleview的滑动距离
        screen_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // dx and dy are this scroll step's offsets; summing them keeps the total distance
            // moved since creation.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //dx代表水平方向偏移量，dy代表竖直方向偏移量。
                moveDX += dx;
                moveDY += dy;
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful rename triggers a reload. The list is cleared first, so the page that
        // comes back fills an empty list even though isReflesh is false.
        if (requestCode == 8888 && RESULT_OK == resultCode) {
            screenRecordList.clear();
            screenRecordListAdapter.notifyDataSetChanged();
            LoadScreenListTask loadScreenListTask = new LoadScreenListTask(0, count);
            loadScreenListTask.execute();
        }
    }

    //创建气泡
    public BubbleDialog createBubbleDialog(View contentView, View anchorView) {
        // The bubble is placed automatically around the anchor and shown before it is returned, so
        // callers wire its buttons on a dialog that is already visible.
        BubbleDialog bubbleDialog = new BubbleDialog(this)
                .addContentView(contentView)
                .setClickedView(anchorView)
                .autoPosition(Auto.AROUND)
                .calBar(true);
        bubbleDialog.show();
        return bubbleDialog;
    }

    //获取录屏列表的异步任务
    public class LoadScreenListTask extends AsyncTask<Void, Integer, List<ScreenRecordModel>> {
        public int start_index;
        /**
         * Shadows the activity's count field; the value passed to the constructor is what gets
         * sent.
         */
        public int count;

        public LoadScreenListTask(int start_index, int count) {
            this.start_index = start_index;
            this.count = count;
        }

        @Override
        protected void onPreExecute() {
            //显示正在加载录屏列表的加载条
            KMShowLoadingDialog.showLoadingDialog(ScreenRecordIndexActivity.this, "正在加载录屏列表");
        }

        @Override
        protected List<ScreenRecordModel> doInBackground(Void... voids) {
            // Runs a synchronous OkHttp call, which is allowed here because doInBackground runs
            // off the main thread.
            OkHttpClient client = new OkHttpClient();

            HttpUrl.Builder urlBuilder = HttpUrl.parse(ScreenConfig.getInstance().baseUrl + "/ScreenRecord/GetPersonalList").newBuilder();
            //构建addQueryParameter
            urlBuilder.addQueryParameter("user_gid", ScreenConfig.getInstance().userId);
            urlBuilder.addQueryParameter("start_index", Integer.toString(start_index));
            urlBuilder.addQueryParameter("count", Integer.toString(count));

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.get();
            requestBuilder.url(urlBuilder.build());

            Call call = client.newCall(requestBuilder.build());
            try {
                Response response = call.execute();
                if (response.isSuccessful()) {
                    String responseData = response.body().string();
                    Gson gson = new Gson();

                    // The anonymous TypeToken keeps the generic type, so data is parsed as a list
                    // of ScreenRecordModel and not as raw maps.
                    ScreenRecordResponce<ScreenRecordModel> screenRecordResponce = gson.fromJson(responseData, new TypeToken<ScreenRecordResponce<ScreenRecordModel>>(){}.getType());
                    List<ScreenRecordModel> courseList = null;
                    // Only errcode 0 counts as success. A parsed response with another code yields
                    // an empty list, so on a pull-down onPostExecute still clears the old items
                    // and adds none.
                    if (screenRecordResponce != null && screenRecordResponce.errcode == 0) {
                        //成功的返回了数据
                        courseList = screenRecordResponce.data;
                        Log.e("zoomscreen", "成功获取录屏列表");
                        Log.e("zoomscreen", screenRecordResponce.data.toString());

                    }
                    // The page is handed to onPostExecute, which applies it on the main thread.
                    return courseList != null ? courseList : new ArrayList<ScreenRecordModel>();

                } else {
                    //返回数据失败
                    Log.e("zoomscreen", "获取录屏列表失败");
                    response.close();
                }

            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }
            // Reached after an HTTP failure or a network or parse exception; null makes
            // onPostExecute leave the list as it is.
            return null;
        }

        @Override
        protected void onPostExecute(List<ScreenRecordModel> courseModelList) {
            // Dismisses the loading dialog from onPreExecute and ends the refresh or load-more
            // indicator, whether or not data arrived.
            KMShowLoadingDialog.removeLoadingDialog();
            screen_recycler_view.onRefreshCompleted();
            if (courseModelList != null) {
                if (isReflesh) {
                    screenRecordList.clear();
                    isReflesh = false;
                }
                screenRecordList.addAll(courseModelList);
            }
            screenRecordListAdapter.notifyDataSetChanged();

        }
    }


    /**
     * Deletes one video by gid with a multipart form POST and reports the result as a dialog.
     * doInBackground returns "success" when errcode is 0 and "error" when it is any other value or
     * absent. It returns null when the body is not a JSON object or an exception was caught, and
     * onPostExecute treats every value except "success" as a failure.
     */
    public  class DeleteVideoThread extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.showInViewGroup(rootView, "正在删除视频...");
        }

        @Override
        protected String doInBackground(String... strings) {

            OkHttpClient client = new OkHttpClient();
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);

            // strings[0] is the video gid passed to execute().
            multipartBodyBuilder.addFormDataPart("gid", strings[0]);

            Request.Builder requestBuilder = new Request.Builder()
                    .url(ScreenConfig.getInstance().baseUrl + "/ScreenRecord/Delete")
                    .header("Content-Type", "multipart/form-data");

            Request request = requestBuilder.post(multipartBodyBuilder.build()).build();
            Call call = client.newCall(request);

            String response_str = null;
            try {
                Response response = call.execute();
                String responseBody = response.body().string();
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(responseBody);
                if (element.isJsonObject()) {
                    JsonObject root = element.getAsJsonObject();
                    JsonElement errcode = root.get("errcode");
                    // getAsInt() on a non-numeric errcode throws, which this catch block does not
                    // cover.
                    if (errcode != null && errcode.getAsInt() == 0) {
                        response_str = "success";
                    } else {
                        response_str = "error";
                    }
                }
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }
            return response_str;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loadingView.hideInViewGroup(rootView);
            if ("success".equals(s)) {
                CustomDialog.Builder builder = new CustomDialog.Builder(ScreenRecordIndexActivity.this);
                builder.setTitle("提示");
                builder.setMessage("已经删除掉您选的视频啦。");
                builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The list is cleared after the reload starts, and that order is safe.
                        // onPostExecute also runs on the main thread, so it cannot run until this
                        // click handler returns, and the clear is always done first.
                        LoadScreenListTask loadScreenListTask = new LoadScreenListTask(0, count);
                        loadScreenListTask.execute();
                        screenRecordList.clear();
                        screenRecordListAdapter.notifyDataSetChanged();
                    }
                });
                builder.create().show();
            } else {

                CustomDialog.Builder builder = new CustomDialog.Builder(ScreenRecordIndexActivity.this);
                builder.setTitle("提示");
                builder.setMessage("删除失败。");
                builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }
}
