/*
 * Shows the resources shared in the current course class, optionally narrowed to one mission, and
 * lets the student filter, sort, open, like, comment on and delete shares or upload a revision
 * image for one. onCreateView binds views and resets the filters, then init wires listeners and
 * starts a refresh. Each reload goes through loadShareResData, which builds its query from
 * mission, isEssence, isMine, shareType and orderMode and fills sharedResList, the list behind the
 * adapter. Likes, comments and deletions change that list only in the server's success callback.
 * The revision flow chains a popup, picker or camera, preview activity and upload through request
 * codes.
 */
package com.zc.szoomclass.UI.Course.Share;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltemex.PBDrawBoardActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.talnodex.PageViewActivity;
import com.zc.kmkit.KMAlertDialog;
import com.zc.kmkit.KMRecyclerDivider;
import com.zc.kmkit.keyboard.KMKeyboardChangeListener;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.kmkit.util.KMString;
import com.zc.sweetdialog.SweetAlertDialog;
import com.zc.szoomclass.Adapter.CShareListAdapter;
import com.zc.szoomclass.DataManager.DataModel.Mission;
import com.zc.szoomclass.DataManager.DataModel.SResSortOrderMode;
import com.zc.szoomclass.DataManager.DataModel.ShareResEvaluate;
import com.zc.szoomclass.DataManager.DataModel.SharedRes;
import com.zc.szoomclass.DataManager.Manager.CRoomDataManager;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.Enum.EAccountType;
import com.zc.szoomclass.Enum.EResShareType;
import com.zc.szoomclass.Enum.EShareResEvaluateType;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Function.ImageShowActivity;
import com.zc.szoomclass.UI.Course.Room.CInputFunctionView;
import com.zc.szoomclass.UI.Exercise.ExamPaperActivity;
import com.zc.szoomclass.UI.ResPlayer.ResPlayerActivity;
import com.zc.szoomclass.UI.ResPlayer.ResPlayerShareActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.wangyuwei.flipshare.FlipShareView;
import me.wangyuwei.flipshare.ShareItem;

import space.sye.z.library.RefreshRecyclerView;
import space.sye.z.library.adapter.RefreshRecyclerViewAdapter;
import space.sye.z.library.listener.OnBothRefreshListener;
import space.sye.z.library.manager.RecyclerMode;
import space.sye.z.library.manager.RecyclerViewManager;

/**
 * A platform (android.app) Fragment. The host can hear taps on the bottom input function bar
 * through setOnShareInputClickListener, and can switch the mission through
 * updateShareResListForMission.
 */
public class CShareFragment extends Fragment {

    private EditText commentEditText;
    private Button commentSendBtn;
    private Button typeBtn;
    private TabLayout contentTabLayout;
    private TextView orderTV;
    /**
     * Both popups and their content views are created on first use by popShareOrderView and
     * popShareTypeView and then reused for every later tap.
     */
    private PopupWindow shareOrderPopWindow;
    private CShareOrderView shareOrderView;
    private PopupWindow shareTypePopWindow;
    private CShareTypeView shareTypeView;
    /**
     * Supports both pull-down refresh and load-more; both are routed to loadShareResData in
     * initShareRecycleView.
     */
    private RefreshRecyclerView  recyclerView;
    private CShareListAdapter shareListAdapter;
    private RelativeLayout commentInputLayout;
    private CInputFunctionView inputFunctionView;

    /**
     * Sent as task_gid when not null. With null, the request carries no task filter.
     * updateShareResListForMission compares it by reference.
     */
    private Mission mission;
    /**
     * Sent as share_type; onCreateView resets it to All and the type popup changes it.
     */
    private EResShareType shareType;
    /**
     * Stays null until updateOrderBtn runs, which puts in a default mode with id 1; order_mode is
     * only sent while modeId is above zero.
     */
    private SResSortOrderMode orderMode;

    /**
     * The adapter is built on this list. The code changes it in place with clear, addAll and
     * remove and then notifies the adapter, so rows and positions stay in step.
     */
    private List<SharedRes> sharedResList;

    /**
     * 0/1 flags sent as is_essence and is_mine. Tab 0 clears both, tab 1 sets essence, tab 2 sets
     * mine; the type popup can also set isEssence.
     */
    private int isEssence;
    private int isMine;
    private int isTeacher;

    /**
     * May be null; input bar taps are dropped until a host registers one.
     */
    private OnShareInputClickListener listener = null;

    /**
     * Built on the first revise tap and reused; the picture view's callbacks dismiss this popup
     * before launching the gallery or camera.
     */
    private PopupWindow revisingPopWindow = null;
    private TakePictureView takePictureView = null;

    /**
     * Four distinct request codes let onActivityResult tell the stages apart: PICK_PHOTO and
     * TAKE_PHOTO return from the gallery or camera, FROM_PICK and FROM_PHOTO return from the
     * preview screen.
     */
    private final int PICK_PHOTO = 777;
    private final int TAKE_PHOTO = 222;
    private final int FROM_PICK = 444;
    private final int FROM_PHOTO = 111;

    /**
     * Where the camera writes its image. It is deleted before each capture, so the exists check in
     * onActivityResult only passes for a file written by the latest capture.
     */
    private File capturePhotoFile = null;
    /**
     * Row index into sharedResList, saved when revise is tapped and read by uploadReviseImage
     * after the pick or capture and the preview have returned.
     */
    private int revisePosition;

    /**
     * The platform re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public CShareFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_cshare, container, false);

        // Every view lookup must finish before init, which sets listeners on these fields.
        typeBtn = rootView.findViewById(R.id.cshare_type_btn);
        orderTV = rootView.findViewById(R.id.cshare_order_btn);
        recyclerView = rootView.findViewById(R.id.cshare_recycleview);
        inputFunctionView = rootView.findViewById(R.id.cshare_input_function_view);
        contentTabLayout = rootView.findViewById(R.id.contentTabLayout);
        commentInputLayout = rootView.findViewById(R.id.cshare_comment_input_layout);
        commentEditText = rootView.findViewById(R.id.cshare_comment_input_edittext);
        commentSendBtn = rootView.findViewById(R.id.cshare_comment_input_send_btn);
        // Starts hidden; only showCommentInput reveals it, and the send button's tag is set there.
        commentInputLayout.setVisibility(View.GONE);

        // A fresh list and default filters on each view creation, matching tab 0 (no essence or
        // mine filter, all types); mission is taken from CRoomDataManager's current mission.
        sharedResList = new ArrayList<>();
        mission = CRoomDataManager.getInstance().getCurMission();
        isEssence = 0;
        isMine = 0;
        shareType = EResShareType.All;


        // Runs after sharedResList exists, because initShareRecycleView builds the adapter on it.
        init();

        return rootView;
    }

    //======================================= UI ===========================================
    private void init() {
        // Order matters: the adapter made here is used by initBtnAction, and updateOrderBtn puts
        // in the default orderMode before autoRefresh, so the first request already carries
        // order_mode.
        initShareRecycleView();
        initBtnAction();
        initKeyboardListener();
        updateOrderBtn();
        recyclerView.autoRefresh(true);
    }

    /**
     * Wires the filter buttons, the comment send button, the input function bar, the tabs and the
     * adapter's revise and history callbacks.
     */
    private void initBtnAction() {
        typeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CShareFragment.this.popShareTypeView();
            }
        });

        orderTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CShareFragment.this.popShareOrderView();
            }
        });

        commentSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text sends nothing and leaves the input open; otherwise the input hides
                // first and the comment goes out with degree 0.
                String comment = commentEditText.getText().toString();
                if (comment.length() > 0) {
                    CShareFragment.this.hideCommentInput();

                    // The tag is the SharedRes set by showCommentInput, which is the only path
                    // that makes this button visible.
                    SharedRes sharedRes = (SharedRes)v.getTag();
                    CShareFragment.this.sendAddSResEvaluateRequest(comment, 0, EShareResEvaluateType.Comment, sharedRes);
                }
            }
        });

        inputFunctionView.setInputFunctionClickListener(new CInputFunctionView.OnInputFunctionClickListener() {
            @Override
            public void onInputFunctionClick(int inputFuncType) {
                // Forwards the function type unchanged to the host.
                if (listener != null) {
                    listener.onInputBtnClick(inputFuncType);
                }
            }
        });

        contentTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions beyond 2 leave both flags as they were but still reload. Picking a tab
                // overwrites any isEssence the type popup set.
                switch (tab.getPosition()) {
                    case 0: {
                        isEssence = 0;
                        isMine = 0;
                        break;
                    }
                    case 1: {
                        isEssence = 1;
                        isMine = 0;
                        break;
                    }
                    case 2: {
                        isEssence = 0;
                        isMine = 1;
                        break;
                    }
                }

                // Start index 0 with refresh true replaces the list. The scroll to the top runs at
                // once, before the response arrives.
                CShareFragment.this.loadShareResData(0, true);
                CShareFragment.this.recyclerView.getLayoutManager().scrollToPosition(0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Tapping a revision's history opens ImageShowActivity with that image path.
        shareListAdapter.setImageHistoryContent(new ReviseButtonView.OnClickShowListener() {
            @Override
            public void onClickShowHistory(String resPath) {
                Intent intent = new Intent(getActivity(), ImageShowActivity.class);
                intent.putExtra("imagePath", resPath);
                CShareFragment.this.startActivity(intent);

            }
        });

        shareListAdapter.setRevisingListener(new CShareListAdapter.RevisingListener() {
            @Override
            public void revising(int revisePosition, TextView view) {
                // Saved now because the upload happens several activity results later.
                CShareFragment.this.revisePosition = revisePosition;

                if (takePictureView == null) {
                    takePictureView = new TakePictureView(CShareFragment.this.getActivity(), null);
                    takePictureView.setTakePicture(new TakePictureView.TakePictureListener() {
                        @Override
                        public void pickPicture() {
                            CShareFragment.this.revisingPopWindow.dismiss();
                            Intent intent= new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // The chosen image returns to onActivityResult under PICK_PHOTO.
                            CShareFragment.this.startActivityForResult(intent, PICK_PHOTO);
                        }

                        @Override
                        public void takePhoto() {
                            CShareFragment.this.revisingPopWindow.dismiss();
                            // A fixed file name in the temp folder, so each capture replaces the
                            // previous one.
                            capturePhotoFile = new File(FileFolderManager.tmpFolderPath(CShareFragment.this.getActivity()), "tmp_capture.jpg");
                            if (capturePhotoFile.exists()) {
                                capturePhotoFile.delete();
                            }
                            try {
                                capturePhotoFile.getParentFile().createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }

                            // With EXTRA_OUTPUT the camera writes the full image to
                            // capturePhotoFile; onActivityResult then checks that file and does
                            // not read the returned data.
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);// 视频质量
                            Uri pictureUri;
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                                pictureUri = FileProvider.getUriForFile(CShareFragment.this.getActivity(), "com.zc.szoomclass.fileprovider", capturePhotoFile);
                            } else {
                                pictureUri = Uri.fromFile(capturePhotoFile);
                            }

                            intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
                            CShareFragment.this.startActivityForResult(intent, TAKE_PHOTO);
                        }
                    });
                }

                if (revisingPopWindow == null) {
                    // 100 by 200 dp and focusable; the background drawable is set once, at
                    // creation.
                    revisingPopWindow = new PopupWindow(
                            CShareFragment.this.takePictureView,
                            KMDisplayUtil.dp2px(CShareFragment.this.getActivity(), 100),
                            KMDisplayUtil.dp2px(CShareFragment.this.getActivity(), 200),
                            true
                    );

                    revisingPopWindow.setBackgroundDrawable(ContextCompat.getDrawable(CShareFragment.this.getActivity(),R.drawable.pop_white_bg));
                }
                revisingPopWindow.setTouchable(true);

                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // Shown just below the tapped view.
                revisingPopWindow.showAsDropDown(view, 0, 0);
            }
        });
    }

    /**
     * Any result other than RESULT_OK, such as a cancel, ends the flow at that stage. Gallery:
     * PICK_PHOTO resolves a path, then preview returns FROM_PICK. Camera: TAKE_PHOTO, then preview
     * returns FROM_PHOTO. Both final codes upload the path the preview returns under img_path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == PICK_PHOTO) {
            Uri uri = data.getData();

            // Turns the gallery content URI into a file path through the MediaStore DATA column; a
            // null cursor, a missing column or an empty cursor ends the flow with nothing
            // uploaded.
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor actualimagecursor = this.getActivity().getContentResolver().query(uri,proj,null,
                    null,null);
            if (actualimagecursor == null) {
                return;
            }
            int actual_image_column_index = actualimagecursor.getColumnIndex(proj[0]);
            if (actual_image_column_index < 0 || !actualimagecursor.moveToFirst()) {
                actualimagecursor.close();
                return;
            }
            String imgPath = actualimagecursor.getString(actual_image_column_index);
            // Closed on every path after a cursor is opened.
            actualimagecursor.close();

            Intent intent = new Intent();
            intent.putExtra("filepath", imgPath);
            intent.setClass(this.getActivity(), ImagePreviewActivity.class);
            startActivityForResult(intent, FROM_PICK);
        }

        if (requestCode == TAKE_PHOTO) {
            // The camera may return OK without writing the file; the preview only starts if the
            // file exists.
            if (capturePhotoFile != null && capturePhotoFile.exists()) {
                Intent intent = new Intent();
                intent.putExtra("filepath", capturePhotoFile.getAbsolutePath());
                intent.setClass(this.getActivity(), ImagePreviewActivity.class);
                startActivityForResult(intent, FROM_PHOTO);
            }
        }

        if (requestCode == FROM_PICK) {
            String image_path = data.getStringExtra("img_path");
            uploadReviseImage(image_path);

        }

        if (requestCode == FROM_PHOTO) {
            String image_path = data.getStringExtra("img_path");
            uploadReviseImage(image_path);
        }
    }

    /**
     * Posts the gid and title of the row at revisePosition to AddRevisalRes. The image is attached
     * only when the path is non-empty and the file exists; otherwise the request goes without it.
     * Success reloads the first page and scrolls to the top; failure does nothing.
     */
    public void uploadReviseImage(String image_path) {
        SharedRes sharedRes = sharedResList.get(revisePosition);
        RequestParams params = new RequestParams();
        params.add("share_res_gid", sharedRes.res.gid);
        params.add("title", sharedRes.res.title);

        try {
            if(!KMString.isNullOrEmpty(image_path)) {
                File imageFile = new File(image_path);
                if(imageFile.exists()) {
                    // Adding a File to RequestParams declares FileNotFoundException, hence the try
                    // block even after the exists check.
                    params.put("image", imageFile);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        ZCRestClient.zcPost("CShareRes/AddRevisalRes", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement json, Gson gson) {
                CShareFragment.this.loadShareResData(0, true);
                CShareFragment.this.recyclerView.getLayoutManager().scrollToPosition(0);
            }

            @Override
            public void onFailed(int status, int commandId, String msg) {
            }
        });
    }

    /**
     * Pull-down reloads from index 0 and replaces the rows; load-more asks from the current size
     * and appends. For example, after one page of 20 rows, load-more sends start_index 20.
     */
    private void initShareRecycleView() {
        shareListAdapter = new CShareListAdapter(sharedResList);

        RecyclerViewManager.with(shareListAdapter, new LinearLayoutManager(getActivity()))
                .setMode(RecyclerMode.BOTH)//构建模式，把adapter和RecyclerView.LayoutManager对应起来，同时支持下拉刷新和上拉加载更多
                .setOnBothRefreshListener(new OnBothRefreshListener(){
                    @Override
                    public void onPullDown() {
                        loadShareResData(0, true);
                    }

                    @Override
                    public void onLoadMore() {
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
                // Starting a drag closes the comment input and its keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    CShareFragment.this.hideCommentInput();
                }
            }
        });

        // Opening, liking, commenting on, long-pressing and deleting rows all go through this
        // listener.
        shareListAdapter.setShareListItemClickListener(shareListItemClickListener);

        // Hairline divider of 0.5 dp, inset 10 dp from the left, in the bar line colour.
        KMRecyclerDivider kmRecyclerDivider = new KMRecyclerDivider(1);
        kmRecyclerDivider.setSize(KMDisplayUtil.dp2px(getActivity(), 0.5f));
        int barLineColor = ContextCompat.getColor(getActivity(), R.color.colorBarLineGray);
        kmRecyclerDivider.setColor(barLineColor);
        kmRecyclerDivider.setPadLeft(KMDisplayUtil.dp2px(getActivity(), 10));
        recyclerView.addItemDecoration(kmRecyclerDivider);
    }

    /**
     * When the keyboard shows, the input function bar hides; when the keyboard goes away, the bar
     * returns and the comment input closes.
     */
    private void initKeyboardListener() {
        KMKeyboardChangeListener keyboardChangeListener = new KMKeyboardChangeListener(getActivity());
        keyboardChangeListener.setKeyBoardListener(new KMKeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                CShareFragment.this.switchInputFunctionViewVisible(!isShow);
            }
        });
    }

    /**
     * Without a chosen mode, a default with id 1 is created; the label text comes from
     * orderMode.name.
     */
    private void updateOrderBtn() {
        if (orderMode == null) {
            orderMode = new SResSortOrderMode();
            orderMode.setModeId(1);
        }
        orderTV.setText(orderMode.name);
    }

    /**
     * Reference comparison: passing the same object does nothing, while any other value, null
     * included, replaces the mission and refreshes the list.
     */
    public void updateShareResListForMission(Mission m) {
        if (mission != m) {
            mission = m;
            recyclerView.autoRefresh(true);
        }
    }

    //=================================== 请求 ============================================
    private CShareListAdapter.OnShareListItemClickListener shareListItemClickListener = new CShareListAdapter.OnShareListItemClickListener() {
        @Override
        public void onCommentBtnClick(View view, int pos, SharedRes itemObject) {
            showCommentInput(pos, itemObject);
        }

        @Override
        public void onItemContentClick(int pos, SharedRes itemObject) {
            // Picks a viewer by resource type. Text, Link and non-office files get the whole
            // SharedRes in ResPlayerShareActivity; the other cases pass only their payload (exam
            // paper, zoom book, res or paint info). Types not listed open nothing.
            switch (itemObject.res.type) {
                case Text:
                case Link: {
                    Intent intent = new Intent();
                    intent.putExtra("shareRes", itemObject);
                    intent.setClass(CShareFragment.this.getActivity(), ResPlayerShareActivity.class);
                    startActivity(intent);
                    break;
                }
                case File:
                case ShareSubmitFile: {
                    if (itemObject.res.fileForRes().isOfficeFile()) {

                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("shareRes", itemObject);
                        intent.setClass(CShareFragment.this.getActivity(), ResPlayerShareActivity.class);
                        startActivity(intent);
                    }

                    break;
                }
                case ExamPaper: {
                    Intent intent = new Intent();
                    intent.putExtra("exam_paper", itemObject.res.examPaper);
                    intent.setClass(CShareFragment.this.getActivity(), ExamPaperActivity.class);
                    startActivity(intent);
                    break;
                }
                case ZoomBook: {
                    Intent intent = new Intent();
                    intent.putExtra("readModel", itemObject.res.zoom_book);
                    intent.putExtra("fromTaskTo", "fromTask");
                    intent.setClass(CShareFragment.this.getActivity(), PageViewActivity.class);
                    startActivity(intent);
                    break;
                }
                case ScreenRecord: {
                    Intent intent = new Intent();
                    intent.putExtra("res", itemObject.res);
                    intent.setClass(CShareFragment.this.getActivity(), ResPlayerActivity.class);
                    startActivity(intent);
                    break;
                }
                case PaintBoard: {
                    Intent intent = new Intent();
                    intent.putExtra("paint_info", itemObject.res.paintInfo);
                    // The draw board opens with can_saved false.
                    intent.putExtra("can_saved", false);
                    intent.setClass(CShareFragment.this.getActivity(), PBDrawBoardActivity.class);
                    startActivity(intent);
                    break;
                }
            }
        }

        // Toggles the like. If the current student already has a Degree evaluation on this share,
        // that one is deleted; otherwise a Degree of 1 is added. Only the first match counts.
        @Override
        public void onLikeBtnClick(View view, int pos, SharedRes itemObject) {
            ShareResEvaluate currentDegree = null;
            for(ShareResEvaluate evaluate : itemObject.degreeList) {
                // Both the account type and the gid must match, so evaluations by non-students
                // with the same gid are not treated as this user's like.
                if (evaluate.userType == EAccountType.Student && evaluate.userGid.equals(DataContainer.accountGid())) {
                    currentDegree = evaluate;
                    break;
                }

            }

            if (currentDegree != null) {
                sendDeleteSResEvaluateRequest(currentDegree, itemObject);
            } else {
                sendAddSResEvaluateRequest(null, 1, EShareResEvaluateType.Degree, itemObject);
            }
        }

        // Long press shows a flip menu with a single delete item over the comment cell; the item
        // position is ignored because there is only one item, and a tap deletes that comment.
        @Override
        public void onLongPressCommentItem(View view, int commentPos, View cellView, ShareResEvaluate evaluate, SharedRes sharedRes) {
            ShareItem oneItem = new ShareItem("删除", Color.WHITE, 0xFF43549C);

            FlipShareView mFlipShareView = new FlipShareView.Builder(CShareFragment.this.getActivity(), cellView)
                    .addItem(oneItem)
                    .setBackgroundColor(Color.TRANSPARENT)
                    .setItemDuration(300)
                    .setSeparateLineColor(0x30000000)
                    .setAnimType(0)
                    .create();

            mFlipShareView.setOnFlipClickListener(new FlipShareView.OnFlipClickListener() {
                @Override
                public void onItemClick(int flipItemPos) {
                    CShareFragment.this.sendDeleteSResEvaluateRequest(evaluate, sharedRes);
                }

                @Override
                public void dismiss() {

                }
            });
        }

        // Asks for confirmation first. Confirm closes the dialog and sends the delete; cancel only
        // closes it.
        @Override
        public void onDeleteBtnClick(View view, int pos, SharedRes itemObject) {
            int commentCount = itemObject.commentList.size();
            String info = "确定要删除该分享?";
            SweetAlertDialog confrimDialog = new SweetAlertDialog(CShareFragment.this.getActivity(), SweetAlertDialog.WARNING_TYPE);
            confrimDialog.setTitleText(info);
            confrimDialog.setConfirmText("删除");
            confrimDialog.setCancelText("取消");
            confrimDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    CShareFragment.this.sendDeleteSharedResRequest(itemObject);
                }
            });

            confrimDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            });

            confrimDialog.show();
        }
    };

    /**
     * Fetches one page of 20 shares from startIndex. On success each item gets processData, the
     * list is cleared only when isRefresh is true, the page is appended and the adapter notified.
     * On failure only the refresh indicator stops and the rows are kept.
     */
    private void loadShareResData(int startIndex, final boolean isRefresh) {
        RequestParams params = new RequestParams();
        params.add("course_gid", CRoomDataManager.getInstance().getCurCourse().gid);
        params.add("class_gid", CRoomDataManager.getInstance().curZCClass.gid);
        // Without a mission, the request carries no task_gid.
        if (mission != null) {
            params.add("task_gid", mission.gid);
        }

        params.put("start_index", startIndex);
        params.put("count", 20);
        params.put("is_essence", isEssence);
        params.put("share_type", shareType);
        // is_teacher is always sent as 0 here, whatever the isTeacher field holds.
        params.put("is_teacher", 0);
        params.put("is_mine", isMine);
        // A null mode or a modeId of zero or less leaves order_mode out of the request.
        if (orderMode != null && orderMode.modeId > 0) {
            params.put("order_mode", orderMode.modeId);
        }
        params.put("user_gid", DataContainer.accountGid());
        ZCRestClient.zcGet("CShareRes/GetResShareList", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement json, Gson gson) {
                // TypeToken carries the generic List<SharedRes> type into Gson, which plain class
                // literals cannot express.
                List<SharedRes> responseList = gson.fromJson(json, new TypeToken<List<SharedRes>>() {
                }.getType());

                for (SharedRes sharedRes : responseList) {
                    sharedRes.processData();
                }

                // Clearing only after a successful response means a failed pull-down keeps the
                // rows already shown.
                if (isRefresh) {
                    sharedResList.clear();
                }

                sharedResList.addAll(responseList);
                // Must run on success and failure alike, or the pull or load indicator would keep
                // spinning.
                recyclerView.onRefreshCompleted();
                shareListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int status, int commandId, String msg) {
                recyclerView.onRefreshCompleted();
            }
        });
    }

    /**
     * Shows a progress dialog, asks the server to delete by gid, and removes the row locally only
     * after success.
     */
    private void sendDeleteSharedResRequest(final SharedRes sharedRes) {
        final SweetAlertDialog mSweetProgressDialog = KMAlertDialog.showProgressSweetDialog(getActivity(), "正在删除分享...");

        RequestParams params = new RequestParams();
        params.add("shareres_gid", sharedRes.gid);
        ZCRestClient.zcGet("CShareRes/DeleteShareRes", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement json, Gson gson) {
                // Found again by indexOf, since rows may have moved since the tap. If the share is
                // gone (for example after a reload), only the dialog is updated.
                int pos = sharedResList.indexOf(sharedRes);
                if (pos >= 0) {
                    sharedResList.remove(pos);
                    shareListAdapter.notifyItemRemoved(pos);
                    // Rebinds the rows after the removed one so they show their new positions; for
                    // example, removing position 3 from 10 rows leaves 9, so the range is 3 and 6.
                    shareListAdapter.notifyItemRangeChanged(pos, sharedResList.size() - pos);
                }

                KMAlertDialog.updateAndDismissSweetDialog(mSweetProgressDialog, "删除成功", null, SweetAlertDialog.SUCCESS_TYPE, 1000);
            }

            @Override
            public void onFailed(int status, int commandId, String msg) {
                KMAlertDialog.updateAndDismissSweetDialog(mSweetProgressDialog, "删除失败", "请检查网络后重试", SweetAlertDialog.ERROR_TYPE, 1000);
            }
        });
    }

    /**
     * Adds a like (Degree, with degree) or a comment (Comment, with comment text) as the current
     * student. On success a local evaluation is built from the returned gid and added to the
     * matching list of the share, and that row is redrawn.
     */
    private void sendAddSResEvaluateRequest(final String comment, final int degree, final EShareResEvaluateType type, final SharedRes sharedRes) {
        final SweetAlertDialog mSweetProgressDialog = KMAlertDialog.showProgressSweetDialog(getActivity(), "正在添加评价...");

        RequestParams params = new RequestParams();
        params.add("shareres_gid", sharedRes.gid);
        params.add("user_gid", DataContainer.accountGid());
        params.add("user_name", DataContainer.getInstance().sAccount.realName);
        params.put("user_type", EAccountType.Student.getValue());
        params.put("type", type.getValue());
        if (type == EShareResEvaluateType.Degree) {
            params.put("degree", degree);
        } else if (type == EShareResEvaluateType.Comment) {
            // An empty comment is left out of the request; the send button already blocks empty
            // text.
            if (!KMString.isNullOrEmpty(comment)) {
                params.add("comment", comment);
            }
        }
        ZCRestClient.zcPost("CShareRes/AddEvaluate", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement json, Gson gson) {
                JsonObject jsonObject = json.getAsJsonObject();

                // The server's gid is kept so this evaluation can later be deleted through
                // sendDeleteSResEvaluateRequest, which sends evaluate.gid.
                String gid = jsonObject.get("gid").getAsString();
                ShareResEvaluate evaluate = new ShareResEvaluate();
                evaluate.gid = gid;
                evaluate.userType = EAccountType.Student;
                evaluate.userGid = DataContainer.accountGid();
                evaluate.userName = DataContainer.getInstance().sAccount.realName;
                evaluate.type = type;
                evaluate.comment = comment;
                evaluate.degree = degree;

                if (evaluate.type == EShareResEvaluateType.Degree) {
                    sharedRes.degreeList.add(evaluate);
                } else if (evaluate.type == EShareResEvaluateType.Comment) {
                    sharedRes.commentList.add(evaluate);
                }

                int pos = sharedResList.indexOf(sharedRes);
                if (pos >= 0) {
                    shareListAdapter.notifyItemChanged(pos);
                }

                if (evaluate.type == EShareResEvaluateType.Comment) {
                    // The typed text is cleared only after a comment succeeds, so after a failure
                    // it is still in the input field.
                    commentEditText.setText(null);
                }

                mSweetProgressDialog.dismiss();
            }

            @Override
            public void onFailed(int status, int commandId, String msg) {
                KMAlertDialog.updateAndDismissSweetDialog(mSweetProgressDialog, "评价失败", "请检查网络后重试", SweetAlertDialog.ERROR_TYPE, 1000);
            }
        });
    }

    /**
     * Deletes an evaluation by gid and, on success, removes it from the degree or comment list of
     * the share and redraws its row.
     */
    private void sendDeleteSResEvaluateRequest(final ShareResEvaluate evaluate, final SharedRes sharedRes) {
        final SweetAlertDialog mSweetProgressDialog = KMAlertDialog.showProgressSweetDialog(getActivity(), "正在删除评价...");

        RequestParams params = new RequestParams();
        params.add("evaluate_gid", evaluate.gid);
        ZCRestClient.zcGet("CShareRes/DeleteEvaluate", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement json, Gson gson) {
                if (evaluate.type == EShareResEvaluateType.Degree) {
                    sharedRes.degreeList.remove(evaluate);
                } else if (evaluate.type == EShareResEvaluateType.Comment) {
                    sharedRes.commentList.remove(evaluate);
                }

                int pos = sharedResList.indexOf(sharedRes);
                if (pos >= 0) {
                    shareListAdapter.notifyItemChanged(pos);
                }

                mSweetProgressDialog.dismiss();
            }

            @Override
            public void onFailed(int status, int commandId, String msg) {
                KMAlertDialog.updateAndDismissSweetDialog(mSweetProgressDialog, "评价失败", "请检查网络后重试", SweetAlertDialog.ERROR_TYPE, 1000);
                // On failure, only comment deletions redraw the row; like deletions leave it as it
                // is.
                if (evaluate.type == EShareResEvaluateType.Comment) {
                    int pos = sharedResList.indexOf(sharedRes);
                    if (pos >= 0) {
                        shareListAdapter.notifyItemChanged(pos);
                    }
                }
            }
        });
    }

    //============================================= TOOL UI ==========================================
    private void showCommentInput(final int pos, final SharedRes sharedRes) {
        // The send button reads this tag to find the share the comment belongs to; every call
        // sets it.
        commentSendBtn.setTag(sharedRes);
        // Focus and keyboard are set up only when the input first opens. Taps while it is open
        // just change the target share and scroll.
        if (commentInputLayout.getVisibility() != View.VISIBLE) {
            commentInputLayout.setVisibility(View.VISIBLE);
            commentEditText.requestFocus();

            final Context obj = commentEditText.getContext();
            InputMethodManager systemService = (InputMethodManager) obj.getSystemService(this.getActivity().INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state, so calling it while the input is already
            // open would close it; the visibility check stops that.
            systemService.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // The scroll runs 500 ms later, after the input layout and keyboard have had time to
        // appear, so the tapped row is brought into view over the new layout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.getLayoutManager().scrollToPosition(pos);
            }
        }, 500);
    }

    /**
     * Does nothing if the input is already hidden. Otherwise it hides the layout, drops focus and
     * closes the keyboard through the edit text's window token.
     */
    private void hideCommentInput() {
        if (commentInputLayout.getVisibility() == View.VISIBLE) {
            commentInputLayout.setVisibility(View.GONE);
            commentEditText.clearFocus();
            Context obj = commentEditText.getContext();
            InputMethodManager systemService = (InputMethodManager) obj.getSystemService(getActivity().INPUT_METHOD_SERVICE);
            systemService.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
        }
    }

    /**
     * The listener uses shareOrderPopWindow before it is assigned below, but it can only fire
     * after the popup is shown, by which time the field is set. Choosing a mode updates the label,
     * refreshes and closes the popup.
     */
    private void popShareOrderView() {
        if (shareOrderView == null) {
            shareOrderView = new CShareOrderView(getActivity(), null);
            shareOrderView.setOnOrderItemClickListener(new CShareOrderView.OnOrderItemClickListener() {
                @Override
                public void onItemClick(View v, int pos, SResSortOrderMode mode) {
                    orderMode = mode;
                    updateOrderBtn();

                    recyclerView.autoRefresh(true);

                    shareOrderPopWindow.dismiss();
                }
            });
        }

        if (shareOrderPopWindow == null) {
            // 200 by 300 dp, focusable, shown under the order label.
            shareOrderPopWindow = new PopupWindow(
                    shareOrderView,
                    KMDisplayUtil.dp2px(getActivity(), 200),
                    KMDisplayUtil.dp2px(getActivity(), 300),
                    true
            );

            shareOrderPopWindow.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.pop_default_bg));
        }

        shareOrderPopWindow.setTouchable(true);
        shareOrderPopWindow.showAsDropDown(orderTV, 0, 0);
    }

    /**
     * Same lazy build-and-show pattern as popShareOrderView, anchored under the type button.
     */
    private void popShareTypeView() {
        if (shareTypeView == null) {
            shareTypeView = new CShareTypeView(getActivity(), null);
            shareTypeView.setOnTypeItemClickListener(new CShareTypeView.OnTypeItemClickListener() {
                @Override
                public void onItemClick(View v, EResShareType type, boolean shareAll) {
                    // The fifth row (精品分享) is every share type, essence only; the other rows keep
                    // the essence filter of the selected tab. The list reloads from the first page.
                    shareType = type;
                    isEssence = (shareAll || contentTabLayout.getSelectedTabPosition() == 1) ? 1 : 0;

                    recyclerView.autoRefresh(true);

                    shareTypePopWindow.dismiss();
                }
            });
        }

        if (shareTypePopWindow == null) {
            shareTypePopWindow = new PopupWindow(
                    shareTypeView,
                    KMDisplayUtil.dp2px(getActivity(), 200),
                    KMDisplayUtil.dp2px(getActivity(), 300),
                    true
            );

            shareTypePopWindow.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.pop_default_bg));
        }

        shareTypePopWindow.setTouchable(true);
        shareTypePopWindow.showAsDropDown(typeBtn, 0, 0);
    }

    /**
     * The list's bottom margin is 71 dp while the input function bar shows and 44 dp while it is
     * hidden. Showing the bar also closes the comment input.
     */
    private void switchInputFunctionViewVisible(boolean visible) {
        if (visible) {
            inputFunctionView.setVisibility(View.VISIBLE);
            hideCommentInput();

            RelativeLayout.LayoutParams recyclerViewParam = (RelativeLayout.LayoutParams)recyclerView.getLayoutParams();
            recyclerViewParam.bottomMargin = KMDisplayUtil.dp2px(getActivity(), 71);
            recyclerView.setLayoutParams(recyclerViewParam);
        } else {
            inputFunctionView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams recyclerViewParam = (RelativeLayout.LayoutParams)recyclerView.getLayoutParams();
            recyclerViewParam.bottomMargin = KMDisplayUtil.dp2px(getActivity(), 44);
            recyclerView.setLayoutParams(recyclerViewParam);
        }
    }

    /**
     * Becoming visible again through show or hide reloads the first page, without scrolling.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadShareResData(0, true);
        }
    }

    //============================================= LISTENER ===========================================
    public interface OnShareInputClickListener {
        /**
         * pos is the input function type reported by CInputFunctionView.
         */
        public void onInputBtnClick(int pos);
    }

    /**
     * Replaces any earlier listener; null stops forwarding.
     */
    public void setOnShareInputClickListener(OnShareInputClickListener listener) {
        this.listener = listener;
    }
}
