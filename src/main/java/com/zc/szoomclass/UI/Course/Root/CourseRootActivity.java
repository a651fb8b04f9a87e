/*
 * Shows the courses for the selected grade and subject as a paged grid, and opens a course room
 * when one is tapped. onCreate asks for storage, audio and camera permissions on Android 6 and
 * later, binds the views, and then calls initData. initData takes the grade and subject from the
 * shared selection manager, builds the selection header and the pull-to-refresh grid, and loads
 * the first page. Grade clicks, subject clicks, pull-down and load-more all go through
 * loadCourseData, which replaces the list on a first screen and appends to it otherwise. A scroll
 * listener keeps a running vertical offset and pins a compact toolbar once the header has scrolled
 * past.
 */
package com.zc.szoomclass.UI.Course.Root;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zc.kmkit.KMAlertDialog;
import com.zc.kmkit.KMButton;
import com.zc.kmkit.KMLoadingView;
import com.zc.kmkit.util.KMPermission;
import com.zc.szoomclass.Adapter.CourseListAdapter;
import com.zc.szoomclass.DataManager.DataModel.Course;
import com.zc.szoomclass.DataManager.DataModel.Grade;
import com.zc.szoomclass.DataManager.DataModel.Subject;
import com.zc.szoomclass.DataManager.Manager.CRoomDataManager;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.DataManager.Manager.GSSelectedManager;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Room.CRoomActivity;
import com.zc.szoomclass.UI.KCourse.GSSelectionView;
import com.zc.szoomclass.UI.KCourse.GSToolBar;

import java.util.ArrayList;
import java.util.List;

import space.sye.z.library.RefreshRecyclerView;
import space.sye.z.library.adapter.RefreshRecyclerViewAdapter;
import space.sye.z.library.listener.OnBothRefreshListener;
import space.sye.z.library.manager.RecyclerMode;
import space.sye.z.library.manager.RecyclerViewManager;

public class CourseRootActivity extends Activity {

    private RelativeLayout rootView;
    private Button backBtn;
    private RefreshRecyclerView recyclerView;
    private List<Course> courseList; //课程列表
    private CourseListAdapter courseListAdapter;
    private GSSelectionView gsSelectionView; //年级学科选择界面
    private KMLoadingView loadingView;
    /**
     * Running sum of the vertical scroll deltas in pixels since the top of the list, so scrolling
     * by its negative returns the list to the top.
     */
    private int scrollDX;
    private GSToolBar gsBar; //固定的年级学科选择状态栏
    Grade selectGrade; //当前选中年级
    Subject selectSubject; //当前选中学科
    /**
     * Parallel to permissionName: the label at index i in permissionName describes the permission
     * at index i here.
     */
    ArrayList<String>permission;
    ArrayList<String>permissionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_root);
        // Runtime permission prompts exist only from Android 6; on older versions these
        // permissions are granted at install time.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            permission=new ArrayList<>();
            permissionName =new ArrayList<>();
            permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permission.add(Manifest.permission.RECORD_AUDIO);
            permission.add(Manifest.permission.CAMERA);
            permissionName.add("访问数据");
            permissionName.add("存储数据");
            permissionName.add("录音");
            permissionName.add("相机");
            // The outcome is handled in onRequestPermissionsResult below.
            KMPermission.getInstance(permissionName,permission).requestPermission(this);
        }
        rootView = (RelativeLayout)findViewById(R.id.courseroot_root);
        backBtn = (Button)findViewById(R.id.courseroot_back_btn);
        recyclerView = (RefreshRecyclerView) findViewById(R.id.course_root_recyclerView);
        KMButton.setPressDrawLeftState(backBtn, R.mipmap.bt_leftarrow_blue, R.mipmap.bt_leftarrow_whiteblue);

        // initData has to run after the views are bound, because loadCourseData shows its overlay
        // in rootView and the listeners scroll recyclerView.
        initData();
    }

    /**
     * The order matters: courseList must exist before the adapter receives it, and the selection
     * view must exist before the grid adds it as a header. loadCourseData then mutates courseList
     * in place and notifies the adapter.
     */
    public void initData() {
        courseList = new ArrayList<>();
        // Grade and subject start from the shared selection, but later changes on this screen are
        // kept only in these two fields.
        selectGrade = GSSelectedManager.getInstance().selectedGrade;
        selectSubject = GSSelectedManager.getInstance().selectedSubject;
        loadingView = new KMLoadingView(this, null);

        initSelectionView();
        initCourseRecyclerView();
        loadCourseData(0, true);
    }

    private void initSelectionView() {
        gsSelectionView = new GSSelectionView(this, null, DataContainer.gradeSubjects());
        gsSelectionView.setOnGSCClickListener(gsListener);
        gsSelectionView.updateSelectGradeSubject(selectGrade, selectSubject);
    }

    /**
     * Each click first scrolls back to the top, then replaces one filter while keeping the other,
     * then reloads from index 0 with the loading overlay.
     */
    GSSelectionView.OnGSCClickListener gsListener = new GSSelectionView.OnGSCClickListener() {
        @Override
        public void onGradeClick(Grade grade, GSSelectionView view) {
            recyclerView.real().scrollBy(0, -scrollDX);
            selectGrade = grade;
            loadCourseData(0, true);
        }

        @Override
        public void onSubjectClick(Subject subject, GSSelectionView view) {
            recyclerView.real().scrollBy(0, -scrollDX);
            selectSubject = subject;
            loadCourseData(0, true);
        }
    };

    private void initCourseRecyclerView() {
        courseListAdapter = new CourseListAdapter(courseList);
        // Four columns; BOTH mode turns on both pull-down refresh and load-more, and the selection
        // view scrolls with the grid as its header.
        RecyclerViewManager.with(courseListAdapter, new GridLayoutManager(this, 4))
                .setMode(RecyclerMode.BOTH)
                .addHeaderView(gsSelectionView)
                .setOnBothRefreshListener(new OnBothRefreshListener() {
                    @Override
                    public void onPullDown() {
                        loadCourseData(0, true);
                    }

                    @Override
                    public void onLoadMore() {
                        // Load-more passes the current list size as the start index. For example,
                        // after two pages of 20 the next request asks for start_index 40.
                        loadCourseData(courseList.size(), false);
                    }
                })
                .setOnItemClickListener(new RefreshRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                        // Positions past the end of courseList are ignored, so only a real course
                        // row opens a room.
                        if (position < courseList.size()) {
                            Course course = courseList.get(position);
                            // The chosen course is handed over through the shared CRoomDataManager
                            // singleton, not through the intent.
                            CRoomDataManager.getInstance().setCurCourse(course);
                            Intent intent = new Intent();
                            intent.setClass(CourseRootActivity.this, CRoomActivity.class);
                            startActivity(intent);
                        }
                    }
                }).into(recyclerView, this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example with a header measured at 250 px: scroll down 300 and scrollDX is 300,
                // so the bar is added; scroll up 100 and scrollDX is 200, so the bar is removed.
                scrollDX += dy;
                if (scrollDX > gsSelectionView.getMeasuredHeight()) {
                    // Adding a view that already has a parent throws an IllegalStateException, so
                    // the bar is added only while it is detached.
                    if (gsBar == null || gsBar.getParent() == null)
                        addGSBar();
                } else {
                    removeGSBar();
                }
            }
        });
    }

    /**
     * start_idx is the offset of the first course to fetch. firstScreen marks a reload from the
     * top: it shows the overlay, and on success it clears the old list before adding the new
     * items.
     */
    private void loadCourseData(int start_idx, final boolean firstScreen) {
        //正在获取课程信息
        if (firstScreen) {
            loadingView.showInViewGroup(rootView, "正在获取备课...");
        }

        RequestParams params = new RequestParams();
        params.add("school_gid", DataContainer.schoolGid());
        params.put("start_index", start_idx);
        // Page size is fixed at 20, which sets the step for load-more offsets.
        params.put("count", 20);
        params.add("class_gid", DataContainer.zcClassGid());
        params.add("class_gids", DataContainer.getClassList().toString());
        // The grade filter is sent only when a grade is selected.
        if (selectGrade != null) {
            params.put("gradeid", selectGrade.id);
        }
        String subjectIds = "";
        // With a subject selected only its gid is sent. The else branch reads
        // selectGrade.subjectList, so it expects a grade whenever no subject is chosen.
        if (selectSubject != null) {
            subjectIds = selectSubject.gid;
            params.add("subject_gid", subjectIds);
        } else {
            int count = 0;
            StringBuilder stringBuilder = new StringBuilder();
            for (Subject subject : selectGrade.subjectList) {
                stringBuilder.append(subject.gid);
                if (count < selectGrade.subjectList.size()) {
                    stringBuilder.append(",");
                }
                count += 1;
            }

        }
        ZCRestClient.zcPost("course/listbyclass", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement jsonElement, Gson gson) {
                // The response is parsed as a JSON array of Course, and each course runs
                // handleProperty before it is shown.
                List<Course> courses = gson.fromJson(jsonElement, new TypeToken<List<Course>>() {
                }.getType());
                for (Course course : courses) {
                    course.handleProperty();
                }

                // The old list is cleared only here on success, so a failed refresh leaves the
                // previous courses on screen.
                if (firstScreen) {
                    loadingView.hideInViewGroup(rootView);
                    courseList.clear();
                }
                courseList.addAll(courses);
                // Both success and failure end the pull or load-more indicator, otherwise the grid
                // would keep showing it.
                recyclerView.onRefreshCompleted();
                courseListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int statusCode, int errorType, String errorId) {
                if (firstScreen) {
                    loadingView.hideInViewGroup(rootView);
                }
                recyclerView.onRefreshCompleted();
                KMAlertDialog kmAlertDialog = new KMAlertDialog();
                kmAlertDialog.showSweetErrorDialog(CourseRootActivity.this, "加载失败", "请刷新后重试", 1000);
            }
        });
    }

    /**
     * Public and taking a View, which is the signature Android requires for an android:onClick
     * handler declared in layout XML.
     */
    public void backBtnOnClick(View view) {
        finish();
    }

    /**
     * The bar is created once and reused. Its title is refreshed on each add so it shows the
     * current grade and subject, and it sits below the separator line.
     */
    private void addGSBar() {
        if (gsBar == null) {
            gsBar = new GSToolBar(this, null);
            gsBar.setOnGSCTooBarClickListener(gsBarListener);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.courseroot_sepline);
            gsBar.setLayoutParams(layoutParams);
        }
        gsBar.updateBarTitle(selectGrade, selectSubject);
        rootView.addView(gsBar);
    }

    /**
     * Does nothing when the bar was never created or is already detached, so it can run on every
     * scroll event.
     */
    private void removeGSBar() {
        if (gsBar != null && gsBar.getParent() != null) {
            rootView.removeView(gsBar);
        }
    }

    /**
     * Scrolling back to the top brings the header into view again, and the scroll listener then
     * removes this bar.
     */
    GSToolBar.OnGSCTooBarClickListener gsBarListener = new GSToolBar.OnGSCTooBarClickListener() {
        @Override
        public void onGSCBarClick() {
            recyclerView.real().scrollBy(0, -scrollDX);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 1, the KMPermission state is rechecked, and if its permission list is
        // still non-empty the process exits through System.exit(0).
        switch (requestCode) {
            case 1:
                KMPermission.requestPermission.checkPermission();
                if(KMPermission.requestPermission.permission.size()>0) {
                    System.exit(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass; this screen starts no activity for a result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
