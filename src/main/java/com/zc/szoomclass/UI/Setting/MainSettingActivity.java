/*
 * Shows settings in a window sized from the display, as one always-expanded list of five rows
 * built from row positions rather than data objects. Row 2 clears the cache on a background thread
 * and then redraws the list, so its size value is computed again. Row 4 opens ContactUsActivity.
 * The close and exit buttons finish with result codes 0 and 1 so the caller can tell them apart.
 */
package com.zc.szoomclass.UI.Setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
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

import com.zc.kmkit.KMAlertDialog;
import com.zc.kmkit.KMButton;
import com.zc.kmkit.util.KMString;
import com.zc.kmkit.util.KMSystemUtil;
import com.zc.sweetdialog.SweetAlertDialog;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.R;

public class MainSettingActivity extends Activity {
    private Button backBtn;
    private Button exitBtn;

    private ExpandableListView settingsList;
    private MainSettingsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_setting);

        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int windowWidth = outSize.x;
        int windowHeight = outSize.y;
        WindowManager.LayoutParams lParams = getWindow().getAttributes();
        // Same sizing as the contact window: half the display width and 70% of its height.
        lParams.width =(int)(windowWidth * 0.5);
        lParams.height =(int)(windowHeight * 0.7);
        getWindow().setAttributes(lParams);

        backBtn = (Button) findViewById(R.id.main_setting_close_btn);
        exitBtn = (Button) findViewById(R.id.main_setting_exit_btn);

        settingsList = (ExpandableListView) findViewById(R.id.main_setting_list);

        KMButton.setPressTextColorState(backBtn, R.color.colorBrightBlue, R.color.colorLightWhiteBlue);
        KMButton.setPressTextColorState(exitBtn, R.color.White, R.color.gray);

        initSettingList();

        initBtns();
    }

    private void initSettingList() {
        // The adapter is created once and kept, so calling this again reattaches the same
        // instance.
        if(adapter == null) {
            adapter = new MainSettingsAdapter();
        }
        settingsList.setAdapter(adapter);

        // Groups are expanded after the adapter is set, since expandGroup depends on the adapter's
        // groups.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            settingsList.expandGroup(i);
        }

        // Consuming group clicks keeps the only group from collapsing.
        settingsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        settingsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // Only rows 2 and 4 act, matching isChildSelectable. Any other click returns false
                // and is left to the list's default handling.
                if (groupPosition == 0){
                    if(childPosition == 2){
                        deleteCacheFiles();
                        return true;
                    }
                    if(childPosition == 4){
                        Intent it = new Intent();
                        it.setClass(MainSettingActivity.this, ContactUsActivity.class);
                        startActivity(it);
                        return true;
                    }
                }

                return false;
            }
        });
    }

    private void initBtns() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 for close and 1 for exit reach the caller through onActivityResult when this
                // activity was started for a result.
                setResult(0);
                finish();
            }
        });
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(1);
                finish();
            }
        });
    }

    private void deleteCacheFiles(){
        // The progress dialog stays up while a worker thread deletes the cache folders except
        // documents. The UI work that follows must go through runOnUiThread.
        final SweetAlertDialog dialog = KMAlertDialog.showProgressSweetDialog(MainSettingActivity.this, "正在清除缓存...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileFolderManager.deleteZCFolderFilesExceptDoc(getApplicationContext());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reports success once the deletion call returns, then redraws the rows so
                        // the cache row shows its new size.
                        KMAlertDialog.updateAndDismissSweetDialog(dialog, "清除缓存成功", null, SweetAlertDialog.SUCCESS_TYPE, 1000);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * A fixed adapter with one group of five rows whose text comes from the positions. getGroup
     * and getChild return null, every id is 0, and hasStableIds is false.
     */
    private class MainSettingsAdapter extends BaseExpandableListAdapter {
        private LayoutInflater layoutInflater;

        protected MainSettingsAdapter() {
            layoutInflater = getLayoutInflater();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            if(groupPosition == 0) {
                if(childPosition == 2 || childPosition == 4) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Rows are recycled with a view holder kept in the tag, so a reused view skips
            // inflation and view lookups.
            SettingsViewHolder holder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.settings_item, null);
                holder = new SettingsViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.settings_item_name);
                holder.value = (TextView) convertView.findViewById(R.id.settings_item_value);
                convertView.setTag(holder);
            } else {
                holder = (SettingsViewHolder) convertView.getTag();
            }

            String itemName = null;
            String itemValue = null;

            // Row 0 shows the app version name and row 2 the cache size. Rows 3 and 4 show fixed
            // text, and row 1 sets no value.
            if(groupPosition == 0) {
                if(childPosition == 0) {
                    itemName = "关于";
                    itemValue = KMSystemUtil.getVersionName(convertView.getContext());
                }else if(childPosition == 1){
                    itemName = "检查更新";
                }else if(childPosition == 2){
                    itemName = "清除缓存";
                    // The cache size is computed on the UI thread each time this row is bound.
                    itemValue = FileFolderManager.getZCFolderSizeExceptDoc(getApplicationContext());
                }else if(childPosition == 3){
                    itemName = "程序语言";
                    itemValue = "简体中文";
                }else if(childPosition == 4){
                    itemName = "联系我们";
                    itemValue = "详情";
                }
            }

            // Any null or empty value, including row 1's, shows the fallback text.
            if(KMString.isNullOrEmpty(itemValue)) {
                itemValue = "无";
            }
            holder.name.setText(itemName);
            holder.value.setText(itemValue);

            return convertView;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.settings_group, null);
                holder = new GroupViewHolder();
                holder.groupName = (TextView) convertView.findViewById(R.id.settings_group_text);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            String groupName = null;
            // The only group gets an empty title. Any other position would get null, but
            // getGroupCount is 1.
            if(groupPosition == 0) {
                groupName = "";
            }

            holder.groupName.setText(groupName);
            return convertView;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The five rows here must match the positions handled in getChildView,
            // isChildSelectable and the child click listener.
            if (groupPosition == 0) {
                return 5;
            } else {
                return 0;
            }
        }
    }

    /**
     * Holds the name and value labels of one settings row between bindings.
     */
    private static class SettingsViewHolder {
        TextView name;
        TextView value;
    }

    private static class GroupViewHolder {
        TextView groupName;
    }
}
