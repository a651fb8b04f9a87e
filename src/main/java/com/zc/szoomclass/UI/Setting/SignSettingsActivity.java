/*
 * Shows a dialog-sized settings screen as a two-group expandable list: general app items, and the
 * account verification details saved by the sign-in flow. onCreate sizes the window, builds the
 * adapter and wires the buttons. It then reads the saved verification JSON and date from shared
 * preferences into accountVerify and strVerifyDate, which the adapter reads each time it binds a
 * row. Only the clear-cache and contact rows react to taps, and the cache is cleared on a
 * background thread before the list is refreshed. The clear button erases the stored verification
 * and resets both fields, so the account rows fall back to the placeholder text.
 */
package com.zc.szoomclass.UI.Setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.zc.kmkit.KMAlertDialog;
import com.zc.kmkit.KMButton;
import com.zc.kmkit.util.KMString;
import com.zc.kmkit.util.KMSystemUtil;
import com.zc.sweetdialog.SweetAlertDialog;
import com.zc.szoomclass.DataManager.DataModel.AccountVerify;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.DataManager.Manager.ZCSharedPreferences;
import com.zc.szoomclass.Enum.EAccountType;
import com.zc.szoomclass.Enum.EGenderType;
import com.zc.szoomclass.Enum.EMemberStatus;
import com.zc.szoomclass.Enum.ESemester;
import com.zc.szoomclass.Network.HTTPMethod.BooleanTypeAdapter;
import com.zc.szoomclass.Network.HTTPMethod.EAccountTypeAdapter;
import com.zc.szoomclass.Network.HTTPMethod.EGenderTypeAdapter;
import com.zc.szoomclass.R;

/**
 * 设置页
 */
public class SignSettingsActivity extends Activity
{

    private ExpandableListView settingsList;
    private Button backBtn;
    private Button clearBtn;

    /**
     * Saved date string of the last passed verification, shown as the last row of the account
     * group; null when none is stored or after the clear button runs.
     */
    private String strVerifyDate;
    /**
     * Parsed verification record behind account rows 0 to 6; null until loadVerifyData finds valid
     * JSON, and null again after clearing.
     */
    private AccountVerify accountVerify;
    private SignSettingsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sign_settings);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Half the screen width and 70 percent of its height; a 1920x1080 display gives a 960x756
        // window.
        params.width = (int) (size.x * 0.5);
        params.height = (int) (size.y * 0.7);
        getWindow().setAttributes(params);

        backBtn = (Button)findViewById(R.id.sign_settings_close_btn);
        clearBtn = (Button)findViewById(R.id.sign_settings_clear_btn);
        settingsList = (ExpandableListView)findViewById(R.id.sign_settings_list);

        KMButton.setPressTextColorState(backBtn, R.color.colorBrightBlue, R.color.colorLightWhiteBlue);

        // loadVerifyData runs after the adapter is set, but still inside onCreate, so both fields
        // are filled before the list lays out its rows.
        initSettingList();
        initBtns();
        loadVerifyData();
    }


    private void initSettingList()
    {
        // The adapter is created once and reused if this method runs again.
        if (adapter == null)
        {
            adapter = new SignSettingsAdapter();
        }
        settingsList.setAdapter(adapter);
        // Every group is expanded up front, and the group click listener below keeps them open.
        for (int i=0; i<adapter.getGroupCount(); i++)
        {
            settingsList.expandGroup(i);
        }

        settingsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                // Returning true marks the click as handled, so tapping a header never collapses
                // or expands its group.
                return true;
            }
        });

        settingsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                // Positions must match getChildView: in group 0, child 2 is the clear-cache row
                // and child 4 is contact-us. These are also the only rows isChildSelectable
                // allows. Returning false for anything else leaves the click to default handling.
                if (groupPosition == 0)
                {
                    if (childPosition == 2){
                        deleteCacheFiles();
                        return true;
                    }
                    if (childPosition==4)
                    {
                        Intent intent = new Intent();
                        intent.setClass(SignSettingsActivity.this, ContactUsActivity.class);
                        startActivity(intent);
                        return true;
                    }
                }
                return false;
            }
        });
    }


    /**
     * Builds rows purely from positions. getGroup and getChild return null and every id is 0, so
     * row content comes from the switch statements and the activity fields, not from a backing
     * list.
     */
    class SignSettingsAdapter extends BaseExpandableListAdapter
    {
        private LayoutInflater layoutInflater= getLayoutInflater();

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent)
        {
            GroupViewHolder holder;
            // Holder reuse: a recycled view already carries its holder in its tag, so the
            // findViewById lookups run only when a row is first inflated.
            if (view == null)
            {
                view = layoutInflater.inflate(R.layout.settings_group, null);
                holder = new GroupViewHolder();
                holder.groupName = (TextView)view.findViewById(R.id.settings_group_text);
                view.setTag(holder);
            }
            else{
                holder = (GroupViewHolder)view.getTag();
            }

            String groupName = null;
            switch (groupPosition)
            {
                case 0:
                    groupName = "";
                    break;
                case 1:
                    // Only group 1 gets a readable title (account verification information);
                    // positions other than 0 and 1 leave the text null.
                    groupName = "账户验证信息";
                    break;
                default:
                    break;
            }
            holder.groupName.setText(groupName);
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent)
        {
            SettingsViewHolder holder;
            if (view == null)
            {
                view = layoutInflater.inflate(R.layout.settings_item, null);
                holder = new SettingsViewHolder();
                holder.name = (TextView)view.findViewById(R.id.settings_item_name);
                holder.value = (TextView)view.findViewById(R.id.settings_item_value);
                view.setTag(holder);

            }
            else{
                holder = (SettingsViewHolder)view.getTag();
            }

            String name=null, value=null;

            // Any group other than 0 is treated as the account group, and getGroupCount keeps that
            // to group 1.
            if (groupPosition == 0)
            {
                switch (childPosition)
                {
                    case 0:
                        name = "关于";
                        value = KMSystemUtil.getVersionName(view.getContext());
                        break;
                    case 1:
                        name = "检查更新";
                        value = "无最新版本";
                        break;
                    case 2:
                        name = "清除缓存";
                        // The cache size string is fetched again on every bind, so
                        // deleteCacheFiles only needs notifyDataSetChanged to show the new size.
                        value = FileFolderManager.getZCFolderSizeExceptDoc(SignSettingsActivity.this.getApplicationContext());
                        break;
                    case 3:
                        name = "程序语言";
                        value = "简体中文";
                        break;
                    case 4:
                        name = "联系我们";
                        value = "详情";
                        break;
                    default:
                        break;
                }

            }
            else
            {
                switch (childPosition)
                {
                    // Account rows 0 to 6 read accountVerify and stay null when it is null; row 7
                    // reads strVerifyDate instead.
                    case 0:
                        name = "姓名";
                        if (accountVerify != null)
                            value = accountVerify.realName;
                        break;
                    case 1:
                        name = "学校";
                        if (accountVerify != null)
                            value = accountVerify.schoolName;
                        break;
                    case 2:
                        name = "平台";
                        if (accountVerify != null)
                            value = accountVerify.platformName;
                        break;
                    case 3:
                        name = "内网地址";
                        if (accountVerify != null)
                            value = accountVerify.innerAddr;
                        break;
                    case 4:
                        name = "外网地址";
                        if (accountVerify != null)
                            value = accountVerify.outerAddr;
                        break;
                    case 5:
                        name = "内互动地址";
                        if (accountVerify != null)
                            value = accountVerify.inInteractAddr;
                        break;
                    case 6:
                        name = "外互动地址";
                        if (accountVerify != null)
                            value = accountVerify.outInteractAddr;
                        break;
                    case 7:
                        name = "上次验证通过时间";
                        value = strVerifyDate;
                        break;
                    default:
                        break;
                }
            }

            // Null or empty values, including every account row after clearing, show the
            // placeholder meaning "none".
            if (KMString.isNullOrEmpty(value))
                value = "无";

            holder.name.setText(name);
            holder.value.setText(value);

            return view;
        }

        @Override
        public int getGroupCount()
        {
            // These counts must match the switch cases in getChildView: 5 general rows and 8
            // account rows. Any other group reports 0 children.
            return 2;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            int count = 0;
            if (groupPosition==0)
                count = 5;
            else if (groupPosition==1)
                count = 8;
            return count;
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return 0;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            // Only the rows that onChildClick handles are selectable.
            return (groupPosition==0) && (childPosition==2 || childPosition==4);
        }
    }


    private void initBtns()
    {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Removes the same two preference keys that SignInFragment writes after verification.
        // commit writes synchronously before the fields are reset. With the date gone, the next
        // sign-in goes through verification again.
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                SharedPreferences.Editor editor = ZCSharedPreferences.getInstance().preferences.edit();
                editor.remove("UserDefault_LastAccountVerifyInfo");
                editor.remove("UserDefault_LastAccountVerifyDate");
                editor.commit();
                KMAlertDialog alertDialog = new KMAlertDialog();
                alertDialog.showSweetSuccessDialog(SignSettingsActivity.this, "清除验证信息成功", 1000);
                accountVerify = null;
                strVerifyDate = null;
                // Rebinding the rows now shows the placeholder for every account field.
                adapter.notifyDataSetChanged();
            }
        });
    }



    private void loadVerifyData()
    {
        try {
            SharedPreferences zcPreference = ZCSharedPreferences.getInstance().preferences;
            // Both reads give null when the key is absent. Gson returns null for a null JSON
            // string, so accountVerify is then null.
            String strJson = zcPreference.getString("UserDefault_LastAccountVerifyInfo", null);
            strVerifyDate = zcPreference.getString("UserDefault_LastAccountVerifyDate", null);

            GsonBuilder gsonBuilder = new GsonBuilder();
            // The same adapter is registered for both the boxed and the primitive boolean, because
            // Gson looks up adapters by exact type.
            gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
            gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
            gsonBuilder.registerTypeAdapter(EAccountType.class, new EAccountTypeAdapter());
            gsonBuilder.registerTypeAdapter(EGenderType.class, new EGenderTypeAdapter());
            gsonBuilder.registerTypeAdapter(EMemberStatus.class, new EGenderTypeAdapter());
            gsonBuilder.registerTypeAdapter(ESemester.class, new EGenderTypeAdapter());

            Gson gson = gsonBuilder.create();
            accountVerify = gson.fromJson(strJson, AccountVerify.class);

        }
        catch (JsonSyntaxException e){
            Log.d("zoomclasslog", "设置");
        }

    }




    private void deleteCacheFiles()
    {
        // The progress dialog is shown on the UI thread before the worker starts. The same dialog
        // object is updated and dismissed when deletion finishes.
        final SweetAlertDialog dialog = KMAlertDialog.showProgressSweetDialog(SignSettingsActivity.this, "正在清除缓存...");
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Deletion runs off the UI thread. The dialog update and the list refresh go back
                // through runOnUiThread, because views may only be touched there.
                FileFolderManager.deleteZCFolderFilesExceptDoc(SignSettingsActivity.this.getApplicationContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        KMAlertDialog.updateAndDismissSweetDialog(dialog, "清除缓存成功", null, 2, 1000);
                        // Rebinding recomputes the cache size row.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();

    }



////////////////////////////////////// SettingsViewHolder //////////////////////////////////////
    private static class SettingsViewHolder{
        /**
         * Views of one settings row, cached in that row's tag by getChildView.
         */
        TextView name;
        TextView value;
    }
    /**
     * Holds the title view of one group header, cached in the header's tag by getGroupView.
     */
    private static class GroupViewHolder{
        TextView groupName;
    }



}
