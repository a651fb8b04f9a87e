/*
 * Lists text memos newest first and keeps them in a JSON file, textmemo.txt, in the folder from
 * FileFolderManager.docFolderPath. memoList is the one list shared with the adapter, and it is
 * filled from disk when the view is created. Each add or delete changes the list, rewrites the
 * whole file, then notifies the adapter of that position. New memos come from a
 * TextMemoInputFragment and opened memos are shown in a TextMemoContentFragment, both added over
 * text_memo_main_layout. Their callbacks lead back to the same add and delete methods.
 */
package com.talvomex;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zc.kmkit.KMRecyclerDivider;
import com.zc.kmkit.util.KMDate;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.sweetdialog.SweetAlertDialog;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.Enum.EResShareCategory;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Share.CResShareActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TextMemoFragment extends Fragment {
    /**
     * Tag under which the input fragment is added, so it can be found again and rewired when this
     * fragment is recreated.
     */
    private static final String MEMO_INPUT_TAG = "text_memo_input";
    private Button backBtn;
    private Button createBtn;
    private RecyclerView recyclerView;
    private TextMemoListAdapter memoListAdapter;
    private List<TextMemo> memoList; //笔记列表

    private TextMemoContentFragment memoContentFragment; //延迟加载显示

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_text_memo, container, false);
        backBtn = rootView.findViewById(R.id.text_memo_back_btn);
        createBtn = rootView.findViewById(R.id.text_memo_create_btn);
        recyclerView = rootView.findViewById(R.id.text_memo_recycler);

        initData();
        return rootView;
    }

    private void initData() {
        // Created before initRecyclerView so the adapter holds this same list; the disk load then
        // adds into it rather than replacing it.
        memoList = new ArrayList<TextMemo>();
        initBtnAction();
        initRecyclerView();
        getTextMemoDataFromDisk(); //从磁盘加载历史笔记
    }

    private void initBtnAction() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBackBtnClick(); //回调
                }
            }
        });

        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextMemoInputFragment inputFragment = new TextMemoInputFragment();
                // commit only schedules the transaction on the main thread, so the listener set
                // just below is in place before the input fragment can be clicked.
                getFragmentManager().beginTransaction().add(R.id.text_memo_main_layout, inputFragment, MEMO_INPUT_TAG).commit();
                inputFragment.setMemoInputClickListener(new TextMemoInputFragment.OnMemoInputClickListener() {
                    @Override
                    public void onSaveBtnClick(String content) {
                        addTextMemoAndUpdate(content);
                    }
                });
            }
        });

        // A restored input fragment comes back without its save listener, which is a plain field,
        // so it is looked up by tag and given one again.
        Fragment restoredInput = getFragmentManager().findFragmentByTag(MEMO_INPUT_TAG);
        if (restoredInput instanceof TextMemoInputFragment) {
            ((TextMemoInputFragment) restoredInput).setMemoInputClickListener(new TextMemoInputFragment.OnMemoInputClickListener() {
                @Override
                public void onSaveBtnClick(String content) {
                    addTextMemoAndUpdate(content);
                }
            });
        }
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(false);

        KMRecyclerDivider divider = new KMRecyclerDivider(LinearLayoutManager.VERTICAL);
        divider.setSize(KMDisplayUtil.dp2px(getActivity(), 0.5f));
        divider.setColor(ContextCompat.getColor(getActivity(), R.color.colorBarLineGray));
        divider.setPadLeft(KMDisplayUtil.dp2px(getActivity(), 10));
        recyclerView.addItemDecoration(divider);

        memoListAdapter = new TextMemoListAdapter(memoList);
        recyclerView.setAdapter(memoListAdapter);

        memoListAdapter.setOnItemClickListener(new TextMemoListAdapter.OnTextMemoItemClickListener() {
            @Override
            public void onItemClick(View view, int position, TextMemo memo) {
                //显示笔记内容
                if (memoContentFragment == null) {
                    memoContentFragment = new TextMemoContentFragment();
                    memoContentFragment.setTextMemoContentClickListener(new TextMemoContentFragment.OnTextMemoContentClickListener() {
                        @Override
                        public void onDeleteTextMemo(TextMemo memo) {
                            //从列表中移除笔记
                            int index = memoList.indexOf(memo);
                            if (index >= 0) {
                                deleteTextMemoAndUpdate(index);
                            }
                        }
                    });
                }
                // The memo is set before the add, so the content fragment's onCreateView finds it
                // and fills the text.
                memoContentFragment.setMemo(memo);
                getFragmentManager().beginTransaction().add(R.id.text_memo_main_layout, memoContentFragment).commit();
            }

            @Override
            public void onShareBtnClick(int position, TextMemo memo) {
                // Same share intent as the content fragment's share button: the category value and
                // the memo text.
                Intent intent = new Intent();
                intent.putExtra("share_res_category", EResShareCategory.TextMemo.getValue());
                intent.putExtra("text", memo.content);
                intent.setClass(getActivity(), CResShareActivity.class);
                startActivity(intent);
            }

            @Override
            public void onDeleteBtnClick(int position, TextMemo memo) {
                showDeleteTextMemoAlertDialog(position, memo);
            }
        });
    }

    private void addTextMemoAndUpdate(String content) {
        TextMemo memo = new TextMemo();
        memo.gid = UUID.randomUUID().toString();
        memo.content = content;
        memo.date = KMDate.curDateString();

        // Index 0 keeps the list newest first, matching notifyItemInserted(0) below.
        memoList.add(0, memo);
        saveTextMemoDataToDisk();
        //更新列表
        memoListAdapter.notifyItemInserted(0);
    }

    private void deleteTextMemoAndUpdate(int index) {
        // Removes by position, not by object; the file is rewritten from the updated list before
        // the adapter is told which row went.
        memoList.remove(index);
        saveTextMemoDataToDisk();
        //更新列表
        memoListAdapter.notifyItemRemoved(index);
    }

    private void showDeleteTextMemoAlertDialog(final int position, final TextMemo memo) {
        //提示是否删除
        SweetAlertDialog delDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
        delDialog.setTitleText("确定要删除该笔记?");
        delDialog.setConfirmText("删除");
        delDialog.setCancelText("取消");
        delDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                // Deletes the position the adapter passed when the row's delete button was
                // clicked.
                deleteTextMemoAndUpdate(position);
            }
        });
        delDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        });
        delDialog.show();
    }

    private void getTextMemoDataFromDisk() {
        try {
            // The path call creates an empty file if none exists, so a first run reads nothing
            // instead of failing to open.
            String filePath = getTextMemoDiskFilePath();

            String json = null;
            StringBuffer sb = new StringBuffer();
            FileInputStream in = new FileInputStream(filePath);
            InputStreamReader inputStreamReader = new InputStreamReader(in, "UTF-8");
            BufferedReader bf = new BufferedReader(inputStreamReader);
            String line;
            while((line = bf.readLine()) != null) {
                sb.append(line);
                // Line breaks are re-added only as separators; JSON treats them as whitespace.
                sb.append("\r\n");
            }
            bf.close();
            inputStreamReader.close();
            in.close();
            json = sb.toString();

            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<List<TextMemo>>(){}.getType();
            // An empty file yields no list. Any read or parse exception is printed and leaves
            // memoList as it was, so the screen starts empty.
            List<TextMemo> list = gson.fromJson(json, type);

            //更新界面
            memoList.addAll(list);

        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveTextMemoDataToDisk() {
        try {
            Gson gson = new Gson();
            // The whole list is serialized each time; FileOutputStream truncates the file, so the
            // write replaces all previous content.
            String json = gson.toJson(memoList);

            String filePath = getTextMemoDiskFilePath();
            // try-with-resources closes the writer and stream even when write throws; the outer
            // catch then prints the error and memoList keeps the change.
            try (FileOutputStream fout = new FileOutputStream(filePath);
                 OutputStreamWriter writer = new OutputStreamWriter(fout, "UTF-8")) {
                writer.write(json);
                writer.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getTextMemoDiskFilePath() {
        String docFolder = FileFolderManager.docFolderPath(getActivity());
        // Every read and write goes through this one path, so the file is shared by every instance
        // of this fragment.
        String filePath = docFolder + File.separator + "textmemo.txt";

        try {
            File file = new File(filePath);
            // A failure to create the file is printed and the path is still returned, leaving the
            // caller's open to fail and be caught there.
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filePath;
    }

    /**
     * Back is only forwarded to the owner; this fragment does not remove itself.
     */
    private OnTextMemoClickListener listener = null; //当前事件回调

    public void setTextMemoClickListener(OnTextMemoClickListener l) {
        listener = l;
    }

    public interface OnTextMemoClickListener {
        void onBackBtnClick();
    }
}
