/*
 * Shows the current account's paint boards in a two-column list that supports pull-down refresh
 * and load-more, with the data fetched page by page from the server; from the list the user can
 * open, create or delete a board. onCreateView builds the views and the adapter over
 * paintModelList, starts the first load, and then wires the list manager and the click handlers.
 * loadPaintBoardData serves the first load, pull-down and load-more alike; the isReflesh flag, set
 * before each call, decides whether the response replaces the list or is appended to it.
 * DeleteTask changes the list only after the server reports success. The back button and
 * onActivityResult both forward to the OnPaintClickListener that the host sets.
 */
package com.teltemex;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zc.kmkit.KMLoadingView;
import com.zc.kmkit.util.CustomDialog;
import com.zc.kmkit.util.KMFileDownloadAsyncTask;
import com.zc.paintboard.data.PBPaintInfo;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;

import java.util.ArrayList;
import java.util.List;

import space.sye.z.library.RefreshRecyclerView;
import space.sye.z.library.adapter.RefreshRecyclerViewAdapter;
import space.sye.z.library.listener.OnBothRefreshListener;
import space.sye.z.library.manager.RecyclerMode;
import space.sye.z.library.manager.RecyclerViewManager;

public class PaintBoardRootFragment extends Fragment {


    public Button createRecordBtn, backBtn;
    public RelativeLayout rootView;
    private TextView tvTitle;
    //列表布局
    public RefreshRecyclerView recycler_view;
    //列表数据源
    public List<PBPaintInfo> paintModelList;
    //列表适配器
    public PaintBoardListAdapter paintBoardListAdapter;
    //加载框
    public KMLoadingView loadingView;

    //请求个数
    public final int count = 20;
    //是否是刷新
    public boolean isReflesh = false;

    /**
     * Only compared in onActivityResult, where any result carrying this code is treated like a
     * back press.
     */
    final int requestCode = 666;

    private KMFileDownloadAsyncTask fileDownAsyncTask;//异步下载任务
    private String shareFilePath;//下载文件路径


    //点击事件
    private OnPaintClickListener finishlistener;

    /**
     * Order matters here: loadingView must exist before loadPaintBoardData, because the load shows
     * it at once, and the adapter must exist before the response arrives so that the response can
     * notify it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_paint_board_root, container, false);

        recycler_view = view.findViewById(R.id.screen_recycler_view);
        createRecordBtn = view.findViewById(R.id.createRecordBtn);
        backBtn = view.findViewById(R.id.backBtn);
        rootView = view.findViewById(R.id.rslayout);
        tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText("画板");
        createRecordBtn.setText("新建画板");

        loadingView = new KMLoadingView(getActivity(), null);

        //加载列表布局
        paintModelList = new ArrayList<>();
        paintBoardListAdapter = new PaintBoardListAdapter(paintModelList);

        // The first page starts at index 0 while isReflesh is still false, so its results are
        // appended to the empty list.
        loadPaintBoardData(0);
        recycler_view.setAdapter(paintBoardListAdapter);
        initCourseRecyclerView();

        initClickEvent();
        return view;
    }

    //事件
    public void initClickEvent() {
        createRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new board opens with can_saved true, while an existing board opened from the
                // list gets can_saved false.
                Intent intent = new Intent(getActivity(), CreateBoardActivity.class);
                intent.putExtra("can_saved", true);
                startActivity(intent);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finishlistener != null) {
                    finishlistener.onBackBtnClick();
                }
            }
        });


        paintBoardListAdapter.setOnClickShareListener(new PaintBoardListAdapter.OnShareListener() {
            @Override
            public void OnShareClick(int position) {
                String gid = paintModelList.get(position).gid;
            }
        });
        paintBoardListAdapter.setOnClickDeleteListener(new PaintBoardListAdapter.OnDeleteListener() {
            @Override
            public void OnDeleteClick(int position) {
                // The gid identifies the board on the server; the position is kept so the same row
                // can be removed locally once the delete succeeds.
                String gid = paintModelList.get(position).gid;
                DeleteTask(position, gid);
            }
        });
    }


    /**
     * Binds the adapter to recycler_view with a two-column grid and turns on both pull-down
     * refresh and load-more.
     */
    private void initCourseRecyclerView() {
        RecyclerViewManager.with(paintBoardListAdapter, new GridLayoutManager(getActivity(), 2))
                .setMode(RecyclerMode.BOTH)
                .setOnBothRefreshListener(new OnBothRefreshListener() {
                    @Override
                    public void onPullDown() {
                        isReflesh = true;
                        // Pull-down reloads from index 0, and the flag makes the success handler
                        // clear the list before it adds the new page.
                        loadPaintBoardData(0);
                    }

                    @Override
                    public void onLoadMore() {
                        isReflesh = false;
                        // Load-more uses the current list size as the next start index, so with 20
                        // boards loaded it asks for start_index 20.
                        loadPaintBoardData(paintModelList.size());
                    }
                })
                .setOnItemClickListener(new RefreshRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                        // The bound check keeps a position beyond the data list from reaching get,
                        // which would throw.
                        if (position < paintModelList.size()) {
                            PBPaintInfo paintInfo = paintModelList.get(position);
                            Intent intent = new Intent(getActivity(), PBDrawBoardActivity.class);
                            // putExtra carries the whole PBPaintInfo object, so that type must be
                            // Serializable or Parcelable.
                            intent.putExtra("paint_info", paintInfo);
                            intent.putExtra("can_saved", false);
                            startActivity(intent);
                        }
                    }
                })
                .setOnItemLongClickListener(new RefreshRecyclerViewAdapter.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongCLick(RecyclerView.ViewHolder viewHolder, int position) {
                        return false;
                    }
                })
                .into(recycler_view, getActivity());
    }


    /**
     * Asks for up to 10 boards of the current account starting at startIndex, and shows the
     * loading view over rootView until either callback hides it.
     */
    private void loadPaintBoardData(int startIndex) {

        RequestParams params = new RequestParams();
        params.add("user_gid", DataContainer.accountGid());
        params.put("start_index", startIndex);
        params.put("count", 10);

        loadingView.showInViewGroup(rootView, "正在加载...");

        ZCRestClient.zcGet("PaintBoard/ListForMine", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement data, Gson json) {
                loadingView.hideInViewGroup(rootView);
                // Gson reads the response data as a list of PBPaintInfo; the result can be null.
                List<PBPaintInfo> tmpList = json.fromJson(data, new TypeToken<List<PBPaintInfo>>() {
                }.getType());

                // A refresh replaces the list, and any other load appends to it. A null or empty
                // page leaves the list as it was, but notify and refreshComplete still run so the
                // indicator stops.
                if (isReflesh) {
                    paintModelList.clear();
                }
                if (tmpList != null && !tmpList.isEmpty()) {
                    paintModelList.addAll(tmpList);
                }

                paintBoardListAdapter.notifyDataSetChanged();
                recycler_view.refreshComplete();
            }

            @Override
            public void onFailed(int statusCode, int errorCategary, String errorMsg) {
                loadingView.hideInViewGroup(rootView);
                // The failure path must also call refreshComplete, or the pull-down or load-more
                // indicator would keep spinning.
                recycler_view.refreshComplete();
            }
        });
    }

    //走删除方法
    public void DeleteTask(int position, String gid) {
        // Deletes the board with this gid on the server. On success the row at position is taken
        // out of the list, and the rows after it are rebound so their tags hold their new positions.
        loadingView.showInViewGroup(rootView, "正在删除画板");
        RequestParams params = new RequestParams();
        params.put("gid", gid);
        ZCRestClient.zcPost("PaintBoard/Delete", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement data, Gson json) {
                loadingView.hideInViewGroup(rootView);
                // Worked example: with 5 boards, deleting position 1 leaves 4, so rows 1 to 3 are
                // rebound (count 4 − 1 = 3). The position was captured at click time.
                paintModelList.remove(position);
                paintBoardListAdapter.notifyItemRemoved(position);
                paintBoardListAdapter.notifyItemRangeChanged(position, paintModelList.size() - position);
                CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("已经删除掉啦");
                builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

            }

            @Override
            public void onFailed(int statusCode, int errorCategary, String errorMsg) {
                loadingView.hideInViewGroup(rootView);
                // On failure the list is left untouched and only a dialog is shown.
                CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("删除失败");
                builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

    }

    /**
     * Any result with this request code calls the host's back callback, whatever the resultCode or
     * data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            if (finishlistener != null) {
                finishlistener.onBackBtnClick();
            }
        }

    }

    /**
     * Until a host sets this, the back button and matching activity results do nothing.
     */
    public void setOnPaintClickListener(OnPaintClickListener Listener) {
        this.finishlistener = Listener;
    }

    //接口类
    public interface OnPaintClickListener {
        void onBackBtnClick();
    }
}
