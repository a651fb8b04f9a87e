/*
 * Lists the groups of the group activity for the current mission, split into the groups the
 * signed-in account belongs to and all the others, and opens a group's share list on tap.
 * refreshGroupData builds both lists from the activities cached in
 * CRoomDataManager.groupActivityList. A pull-down fetches the activities again, replaces that
 * cache and calls refreshGroupData. A tap stores the group in CRoomDataManager.curGroup and only
 * then adds CGShareResFragment, which reads curGroup when its view is created.
 */
package com.zc.szoomclass.UI.Course.Group;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zc.kmkit.KMRecyclerDivider;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.szoomclass.Adapter.CGroupListAdapter;
import com.zc.szoomclass.DataManager.DataModel.Group;
import com.zc.szoomclass.DataManager.DataModel.GroupActivity;
import com.zc.szoomclass.DataManager.Manager.CRoomDataManager;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import space.sye.z.library.RefreshRecyclerView;
import space.sye.z.library.listener.OnBothRefreshListener;
import space.sye.z.library.manager.RecyclerMode;
import space.sye.z.library.manager.RecyclerViewManager;

public class CGroupFragment extends Fragment {

    private RefreshRecyclerView recyclerView;
    private CGroupListAdapter groupListAdapter;

    /**
     * Both lists are handed to CGroupListAdapter by reference, so refreshGroupData clears and
     * refills them in place and then notifies the adapter.
     */
    private List<Group> otherGroupList;
    private List<Group> meGroupList;

    private GroupActivity groupActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cgroup, container, false);

        recyclerView = (RefreshRecyclerView)view.findViewById(R.id.cgroup_expand_recycleview);
        otherGroupList = new ArrayList<>();
        meGroupList = new ArrayList<>();

        init();

        return view;
    }

    private void init()
    {
        initRecycleView();

        refreshGroupData();
    }

    private void initRecycleView()
    {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        if(groupListAdapter == null) {
            groupListAdapter = new CGroupListAdapter(getActivity(), otherGroupList, meGroupList);
        }
        recyclerView.setAdapter(groupListAdapter);

        groupListAdapter.setGroupListClickListener(new CGroupListAdapter.OnGroupListClickListener() {
            @Override
            public void onItemClick(View view, Group group) {

                // curGroup must be set before the fragment is added, because CGShareResFragment
                // reads it once in onCreateView.
                CRoomDataManager.getInstance().curGroup = group;

                CGShareResFragment shareResFragment = new CGShareResFragment();
                // The share list is added on top of this fragment in cgroup_main_layout, and its
                // back button removes it again.
                getFragmentManager().beginTransaction().add(R.id.cgroup_main_layout, shareResFragment).commit();
            }
        });

        KMRecyclerDivider divider = new KMRecyclerDivider(1);
        divider.setSize(KMDisplayUtil.dp2px(getActivity(), 0.5f));
        divider.setColor(ContextCompat.getColor(getActivity(), R.color.colorBarLineGray));
        divider.setPadLeft(KMDisplayUtil.dp2px(getActivity(), 10));
        recyclerView.addItemDecoration(divider);


        // A pull-down reloads every activity. Load-more only stops its indicator, since one response carries
        // all groups.
        RecyclerViewManager.with(groupListAdapter, new LinearLayoutManager(getActivity()))
                .setMode(RecyclerMode.BOTH)
                .setOnBothRefreshListener(new OnBothRefreshListener() {
                    @Override
                    public void onPullDown() {
                        sendLoadGroupsRequest();
                    }

                    @Override
                    public void onLoadMore() {
                        recyclerView.onRefreshCompleted();
                    }
                })
                .into(recyclerView, getActivity());
    }

    /**
     * Picks the first cached activity whose taskGid equals the current mission's gid and stores
     * it, or null, as curGroupActivity. With no match the list is hidden, and the old group lists
     * stay unchanged behind it.
     */
    public void refreshGroupData()
    {
        groupActivity = null;
        for (GroupActivity activity : CRoomDataManager.getInstance().groupActivityList ) {
            if(activity.taskGid.equals(CRoomDataManager.getInstance().getCurMission().gid)) {
                groupActivity = activity;
                break;
            }
        }

        CRoomDataManager.getInstance().curGroupActivity = groupActivity;

        if(groupActivity == null)
        {
            recyclerView.setVisibility(View.GONE);
        }
        else
        {
            recyclerView.setVisibility(View.VISIBLE);

            otherGroupList.clear();
            meGroupList.clear();
            for (Group group : groupActivity.groupList) {
                // processGroupMember runs before the membership test, and each group goes into
                // exactly one of the two lists.
                group.processGroupMember();

                if(group.isGroupMemberForUserGid(DataContainer.accountGid())) {
                    meGroupList.add(group);
                }
                else {
                    otherGroupList.add(group);
                }
            }

            groupListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the activities for the current school, course and class. On success it replaces the
     * shared cache in CRoomDataManager and re-runs refreshGroupData; both outcomes stop the
     * refresh indicator.
     */
    private void sendLoadGroupsRequest()
    {
        RequestParams params = new RequestParams();

        //School
        params.add("school_gid", DataContainer.schoolGid());

        //Course
        params.add("course_gid", CRoomDataManager.getInstance().getCurCourse().gid);
        params.add("class_gid", CRoomDataManager.getInstance().curZCClass.gid);

        ZCRestClient.zcGet("CGroupActivity/ActivityForTask", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement element, Gson gson) {

                Type type = new TypeToken<List<GroupActivity>>(){}.getType();
                List<GroupActivity> groupActivityList = gson.fromJson(element, type);

                CRoomDataManager.getInstance().groupActivityList.clear();
                CRoomDataManager.getInstance().groupActivityList.addAll(groupActivityList);

                refreshGroupData();

                recyclerView.onRefreshCompleted();
            }

            @Override
            public void onFailed(int statusCode, int errorCode, String errorMsg) {

                recyclerView.onRefreshCompleted();
            }
        });
    }
}
