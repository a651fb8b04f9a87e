/*
 * Shows the resources shared inside one group, loads them from the server a page at a time, and
 * lets the student like, comment on or delete shares and delete evaluations. onCreateView binds
 * the views and reads the group from CRoomDataManager.curGroup. init then wires the listeners and
 * starts the first load. Every server callback changes sharedResList, which the adapter holds by
 * reference, and then notifies the adapter for the affected rows. The comment bar is shared by all
 * rows: showCommentInput tags the send button with the target share, and the send listener reads
 * that tag back.
 */
package com.zc.szoomclass.UI.Course.Group;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zc.kmkit.KMAlertDialog;
import com.zc.kmkit.KMButton;
import com.zc.kmkit.KMRecyclerDivider;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.kmkit.util.KMString;
import com.zc.sweetdialog.SweetAlertDialog;
import com.zc.szoomclass.Adapter.CShareListAdapter;
import com.zc.szoomclass.DataManager.DataModel.Group;
import com.zc.szoomclass.DataManager.DataModel.ShareResEvaluate;
import com.zc.szoomclass.DataManager.DataModel.SharedRes;
import com.zc.szoomclass.DataManager.Manager.CRoomDataManager;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.Enum.EAccountType;
import com.zc.szoomclass.Enum.EResShareType;
import com.zc.szoomclass.Enum.EShareResEvaluateType;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Exercise.ExamPaperActivity;
import com.zc.szoomclass.UI.ResPlayer.ResPlayerActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.wangyuwei.flipshare.FlipShareView;
import me.wangyuwei.flipshare.ShareItem;

import space.sye.z.library.RefreshRecyclerView;
import space.sye.z.library.adapter.RefreshRecyclerViewAdapter;
import space.sye.z.library.listener.OnBothRefreshListener;
import space.sye.z.library.manager.RecyclerMode;
import space.sye.z.library.manager.RecyclerViewManager;

public class CGShareResFragment extends Fragment {

    private TextView titleTextView;
    private Button backBtn;
    /**
     * Taken once from CRoomDataManager.curGroup in onCreateView; CGroupFragment sets curGroup
     * before it adds this fragment, and every list request sends this group's gid.
     */
    public Group group;

    private RefreshRecyclerView recyclerView;
    private CShareListAdapter shareListAdapter;
    /**
     * The same list object is handed to CShareListAdapter, so it must be changed in place
     * (clear/addAll/remove) and never reassigned, or the adapter would keep showing the old list.
     */
    private List<SharedRes> sharedResList;

    private RelativeLayout commentInputLayout;
    private EditText commentEditText;
    private Button commentSendBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cg_share_res, container, false);

        backBtn = (Button)view.findViewById(R.id.cgshare_res_back_btn);
        titleTextView = (TextView)view.findViewById(R.id.cgshare_res_title);
        recyclerView = (RefreshRecyclerView)view.findViewById(R.id.cgshare_res_recycleview);
        commentInputLayout = (RelativeLayout)view.findViewById(R.id.cgshare_res_comment_input_layout);
        commentEditText = (EditText)view.findViewById(R.id.cgshare_res_comment_input_edittext);
        commentSendBtn = (Button)view.findViewById(R.id.cgshare_res_comment_input_send_btn);

        // The comment bar starts hidden; showCommentInput and hideCommentInput are the only places
        // that toggle it, and they also adjust the list's bottom margin.
        commentInputLayout.setVisibility(View.GONE);
        KMButton.setPressDrawLeftState(backBtn, R.mipmap.bt_leftarrow_blue, R.mipmap.bt_leftarrow_whiteblue);
        sharedResList = new ArrayList<>();
        group = CRoomDataManager.getInstance().curGroup;

        init();

        return view;
    }

    private void init() {

        if(group != null) {
            titleTextView.setText(group.name);
        }

        initShareRecycleView();

        //返回
        backBtn.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes only this fragment from the manager that CGroupFragment used to add it,
                // which uncovers the group list beneath it.
                getFragmentManager().beginTransaction().remove(CGShareResFragment.this).commit();
            }
        });

        // Sends the typed comment for the share tagged in showCommentInput; empty text does nothing.
        commentSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = commentEditText.getText().toString();
                if (comment.length() > 0) {
                    hideCommentInput();
                    sendAddSResEvaluateRequest(comment, 0, EShareResEvaluateType.Comment, (SharedRes) v.getTag());
                }
            }
        });

        // Starts the first load through the refresh view itself, so the initial data arrives by
        // the same onPullDown path and spinner handling as a manual refresh.
        recyclerView.autoRefresh(true);
    }

    private void initShareRecycleView() {

        shareListAdapter = new CShareListAdapter(sharedResList);
        RecyclerViewManager.with(shareListAdapter, new LinearLayoutManager(getActivity()))
                .setMode(RecyclerMode.BOTH)
                .setOnBothRefreshListener(new OnBothRefreshListener() {
                    @Override
                    public void onPullDown() {
                        // A pull-down always asks for the first page, and loadShareResData
                        // replaces the list when isRefresh is true.
                        loadShareResData(0, true);
                    }

                    @Override
                    public void onLoadMore() {
                        // The current list size is the next start index, so pages follow on
                        // without overlap; for example, with 40 shares loaded the request asks for
                        // start_index 40 and count 20.
                        loadShareResData(sharedResList.size(), false);
                    }
                })
                .setOnItemClickListener(new RefreshRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder vh, int position) {

                    }
                })
                .into(recyclerView, getActivity());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState){
                    case RecyclerView.SCROLL_STATE_DRAGGING:{
                        // A drag closes the comment bar so the keyboard and bar do not stay over a
                        // list the user is scrolling away from; hideCommentInput does nothing if
                        // the bar is already closed.
                        hideCommentInput();
                        break;
                    }
                    default:break;
                }
            }
        });

        shareListAdapter.setShareListItemClickListener(shareListItemClickListener);

        // Draws a 0.5dp gray line between rows, inset 10dp from the left.
        KMRecyclerDivider divider = new KMRecyclerDivider(1);
        divider.setSize(KMDisplayUtil.dp2px(getActivity(), 0.5f));
        divider.setColor(ContextCompat.getColor(getActivity(), R.color.colorBarLineGray));
        divider.setPadLeft(KMDisplayUtil.dp2px(getActivity(), 10));
        recyclerView.addItemDecoration(divider);
    }

    /**
     * Receives every row action from CShareListAdapter; each action either opens a dialog or
     * viewer, or starts one of the request methods below, which update the row when the server
     * answers.
     */
    private CShareListAdapter.OnShareListItemClickListener shareListItemClickListener = new CShareListAdapter.OnShareListItemClickListener() {

        @Override
        public void onDeleteBtnClick(View view, int position, final SharedRes sharedRes) {

            sharedRes.commentList.size();

            // Asks for confirmation first; only the confirm button sends the delete request, and
            // cancel just closes the dialog.
            SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
            dialog.setTitleText("确定要删除该分享?");
            dialog.setConfirmText("删除");
            dialog.setCancelText("取消");
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {

                    sweetAlertDialog.dismiss();
                    sendDeleteSharedResRequest(sharedRes);
                }
            });
            dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            });
            dialog.show();
        }

        @Override
        public void onCommentBtnClick(View view, int position, SharedRes sharedRes) {
            // The position is passed along, but the share object is what gets stored as the send
            // button's tag.
            showCommentInput(position, sharedRes);
        }

        @Override
        public void onLikeBtnClick(View view, int position, SharedRes sharedRes) {

            // A like works as a toggle: a Degree evaluation by this account already on the share
            // is deleted, and otherwise a new one with degree 1 is added.
            ShareResEvaluate degreeEvaluate = null;

            for (ShareResEvaluate evaluate : sharedRes.degreeList) {

                // Only a student evaluation whose user gid equals the signed-in account counts, so
                // likes from teachers or other students never switch this account's like off.
                if(evaluate.userType == EAccountType.Student && evaluate.userGid.equals(DataContainer.accountGid()))
                {
                    degreeEvaluate = evaluate;
                    break;
                }
            }

            if(degreeEvaluate != null)
            {
                sendDeleteSResEvaluateRequest(degreeEvaluate, sharedRes);
            }
            else
            {
                sendAddSResEvaluateRequest(null, 1, EShareResEvaluateType.Degree, sharedRes);
            }
        }

        @Override
        public void onLongPressCommentItem(View view, int position, View itemView, final ShareResEvaluate evaluate, final SharedRes sharedRes) {

            // Pops a one-item menu anchored on the pressed comment; choosing the item deletes that
            // comment.
            new FlipShareView.Builder(CGShareResFragment.this.getActivity(), itemView)
                    .addItem(new ShareItem("删除", Color.WHITE, 0xff43549c))
                    .setBackgroundColor(Color.TRANSPARENT)
                    .setItemDuration(300)//设置条目动画时间
                    .setSeparateLineColor(0x30000000)
                    .setAnimType(0)
                    .create()
                    .setOnFlipClickListener(new FlipShareView.OnFlipClickListener() {
                        @Override
                        public void onItemClick(int itemPosition) {

                            sendDeleteSResEvaluateRequest(evaluate, sharedRes);
                        }

                        @Override
                        public void dismiss() {

                            // Runs whenever the menu closes, chosen or not, and rebinds the
                            // share's row; the indexOf check skips the update when the share has
                            // already left the list.
                            int index = sharedResList.indexOf(sharedRes);
                            if(index >= 0) {
                                shareListAdapter.notifyItemChanged(index);
                            }
                        }
                    });
        }


        @Override
        public void onItemContentClick(int position, SharedRes sharedRes) {

            // Text and link shares, and file shares that are not office files, open in
            // ResPlayerActivity; exam papers open in ExamPaperActivity; office files and any other
            // type do nothing on tap.
            switch (sharedRes.res.type){

                case Text:
                case Link:{

                    Intent intent = new Intent();
                    intent.putExtra("res", sharedRes.res);
                    intent.setClass(CGShareResFragment.this.getActivity(), ResPlayerActivity.class);
                    CGShareResFragment.this.startActivity(intent);

                    break;
                }
                case File:
                case ShareSubmitFile:{

                    if(!sharedRes.res.fileForRes().isOfficeFile()) {

                        Intent intent = new Intent();
                        intent.putExtra("res", sharedRes.res);
                        intent.setClass(CGShareResFragment.this.getActivity(), ResPlayerActivity.class);
                        CGShareResFragment.this.startActivity(intent);
                    }
                    break;
                }
                case ExamPaper:{

                    Intent intent = new Intent();
                    intent.putExtra("exam_paper", sharedRes.res.examPaper);
                    intent.setClass(CGShareResFragment.this.getActivity(), ExamPaperActivity.class);
                    CGShareResFragment.this.startActivity(intent);

                    break;
                }
                default:break;
            }
        }
    };

    /**
     * Fetches one page of this group's shares. startIndex is the offset into the server list, and
     * isRefresh decides whether the page replaces the list or is appended to it.
     */
    private void loadShareResData(int startIndex, final boolean isRefresh)
    {
        RequestParams params = new RequestParams();

        //Course
        params.add("course_gid", CRoomDataManager.getInstance().getCurCourse().gid);
        params.add("class_gid", CRoomDataManager.getInstance().curZCClass.gid);

        // Every page asks for up to 20 shares, with is_essence 0 and the group share type, limited
        // to this group.
        params.put("start_index", startIndex);
        params.put("count", 20);
        params.put("is_essence", 0);
        params.put("share_type", EResShareType.Group.getValue());
        params.put("group_gid", group.gid);

        ZCRestClient.zcGet("CShareRes/GetResShareList", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement element, Gson gson) {

                Type type = new TypeToken<List<SharedRes>>(){}.getType();
                List<SharedRes> myList = gson.fromJson(element, type);

                for (SharedRes sharedRes : myList) {
                    // Each share runs processData before it joins the list, so the adapter only
                    // ever binds shares that have already been processed.
                    sharedRes.processData();
                }

                // The old list is cleared only once a refresh has succeeded, so a failed pull-down
                // keeps the shares already on screen.
                if (isRefresh) {
                    sharedResList.clear();
                }

                sharedResList.addAll(myList);

                // Both success and failure call onRefreshCompleted, so the pull-down or load-more
                // indicator always stops.
                recyclerView.onRefreshCompleted();
                shareListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int statusCode, int errorCode, String errorMsg) {
                recyclerView.onRefreshCompleted();
            }
        });
    }

    /**
     * Deletes a whole share on the server and removes it from the list only after the server
     * confirms, with a progress dialog shown while the request runs.
     */
    private void sendDeleteSharedResRequest(final SharedRes sharedRes)
    {
        final SweetAlertDialog dialog = KMAlertDialog.showProgressSweetDialog(getActivity(), "正在删除分享...");

        RequestParams params = new RequestParams();
        params.add("shareres_gid", sharedRes.gid);

        ZCRestClient.zcGet("CShareRes/DeleteShareRes", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement element, Gson gson) {

                // The share is found again by indexOf because earlier removals or a refresh may
                // have moved it since its row was tapped.
                int index = sharedResList.indexOf(sharedRes);
                if(index >= 0) {
                    sharedResList.remove(index);
                    shareListAdapter.notifyItemRemoved(index);
                    // Rebinds the rows after the removed one so they match their new positions;
                    // for example, removing index 1 of 5 leaves 4 shares and rebinds 3 rows
                    // starting at index 1.
                    shareListAdapter.notifyItemRangeChanged(index, sharedResList.size() - index);
                }
                KMAlertDialog.updateAndDismissSweetDialog(dialog, "删除成功", null, 2, 1000L);
            }

            @Override
            public void onFailed(int statusCode, int errorCode, String errorMsg) {

                KMAlertDialog.updateAndDismissSweetDialog(dialog, "删除失败", "请检查网络后重试", 1, 1000L);
            }
        });
    }

    /**
     * Adds a like (Degree, which sends degree) or a comment (Comment, which sends comment only
     * when it is non-empty) as the signed-in student. On success it builds the evaluation locally
     * with the gid from the server and appends it, so the row updates without reloading the page.
     */
    private void sendAddSResEvaluateRequest(final String comment, final int degree, final EShareResEvaluateType type, final SharedRes sharedRes)
    {
        final SweetAlertDialog dialog = KMAlertDialog.showProgressSweetDialog(getActivity(), "正在添加评价...");

        RequestParams params = new RequestParams();
        params.add("shareres_gid", sharedRes.gid);
        //user info
        params.add("user_gid", DataContainer.accountGid());
        params.add("user_name", DataContainer.getInstance().sAccount.realName);
        params.put("user_type", EAccountType.Student.getValue());
        //evaluate
        params.put("type", type.getValue());
        if(type == EShareResEvaluateType.Degree)
        {
            params.put("degree", degree);
        }
        else if(type == EShareResEvaluateType.Comment)
        {
            if(!KMString.isNullOrEmpty(comment))
            {
                params.add("comment", comment);
            }
        }

        ZCRestClient.zcPost("CShareRes/AddEvaluate", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement element, Gson gson) {

                // The success body must be a JSON object with a gid field; that gid is what a
                // later sendDeleteSResEvaluateRequest sends to delete this evaluation.
                String gid = element.getAsJsonObject().get("gid").getAsString();

                ShareResEvaluate evaluate = new ShareResEvaluate();
                evaluate.gid = gid;
                evaluate.userType = EAccountType.Student;
                evaluate.userGid = DataContainer.accountGid();
                evaluate.userName = DataContainer.getInstance().sAccount.realName;
                evaluate.type = type;
                evaluate.comment = comment;
                evaluate.degree = degree;

                if(evaluate.type == EShareResEvaluateType.Degree)
                {
                    sharedRes.degreeList.add(evaluate);
                }
                else if(evaluate.type == EShareResEvaluateType.Comment)
                {
                    sharedRes.commentList.add(evaluate);
                }

                int index = sharedResList.indexOf(sharedRes);
                if(index >= 0) {
                    shareListAdapter.notifyItemChanged(index);
                }

                if(evaluate.type == EShareResEvaluateType.Comment)
                {
                    // The typed text is cleared only after a comment has been saved, so after a
                    // failure it is still in the field to send again.
                    commentEditText.setText(null);
                }
                dialog.dismiss();
            }

            @Override
            public void onFailed(int statusCode, int errorCode, String errorMsg) {
                KMAlertDialog.updateAndDismissSweetDialog(dialog, "评价失败", "请检查网络后重试", 1, 1000L);
            }
        });
    }

    /**
     * Deletes one like or comment on the server and drops it from the share's degree or comment
     * list once the server confirms.
     */
    private void sendDeleteSResEvaluateRequest(final ShareResEvaluate evaluate, final SharedRes sharedRes)
    {
        final SweetAlertDialog dialog = KMAlertDialog.showProgressSweetDialog(getActivity(), "正在删除评价...");

        RequestParams params = new RequestParams();
        params.add("evaluate_gid", evaluate.gid);


        ZCRestClient.zcGet("CShareRes/DeleteEvaluate", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement element, Gson gson) {

                if(evaluate.type == EShareResEvaluateType.Degree)
                {
                    // Removal is by object equality on the list, so the evaluation must be the
                    // same one held in the share's list, either from processData or from
                    // sendAddSResEvaluateRequest.
                    sharedRes.degreeList.remove(evaluate);
                }
                else if(evaluate.type == EShareResEvaluateType.Comment)
                {
                    sharedRes.commentList.remove(evaluate);
                }

                int index = sharedResList.indexOf(sharedRes);
                if(index >= 0) {
                    shareListAdapter.notifyItemChanged(index);
                }

                dialog.dismiss();
            }

            @Override
            public void onFailed(int statusCode, int errorCode, String errorMsg) {

                KMAlertDialog.updateAndDismissSweetDialog(dialog, "评价失败", "请检查网络后重试", 1, 1000L);

                // When a comment delete fails, its row is rebound anyway, so the row is drawn
                // again from the unchanged comment list.
                if(evaluate.type == EShareResEvaluateType.Comment)
                {
                    int index = sharedResList.indexOf(sharedRes);
                    if(index >= 0) {
                        shareListAdapter.notifyItemChanged(index);
                    }
                }
            }
        });
    }

    private void showCommentInput(int position, final SharedRes sharedRes)
    {
        // Every call tags the given share, also while the bar is already open.
        commentSendBtn.setTag(sharedRes);
        // The bar and keyboard are opened only when the bar is hidden, because toggleSoftInput
        // would close a keyboard that is already showing; a second comment tap only moves the tag
        // to the new share.
        if(commentInputLayout.getVisibility() != View.VISIBLE)
        {
            commentInputLayout.setVisibility(View.VISIBLE);
            commentEditText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) commentEditText.getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            // Lifts the list by 44dp so the bar does not cover the last rows; hideCommentInput
            // sets this margin back to 0.
            params.bottomMargin = KMDisplayUtil.dp2px(getActivity(), 44f);
        }

        new Handler().postDelayed(new Runnable() {
            public void run() {
            }

        }, 500);
    }

    private void hideCommentInput()
    {
        // The visibility check makes repeated calls harmless, which matters because every drag and
        // every send calls this method.
        if(commentInputLayout.getVisibility() == View.VISIBLE) {
            commentInputLayout.setVisibility(View.GONE);
            commentEditText.clearFocus();
            InputMethodManager inputManager = (InputMethodManager) commentEditText.getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            params.bottomMargin = 0;
        }
    }
}
