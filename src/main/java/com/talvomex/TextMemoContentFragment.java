/*
 * Shows one text memo: the title is its date run through KMDate, and the body is its content. The
 * back button and a confirmed delete both remove this fragment through a fragment transaction, and
 * share starts CResShareActivity with the memo text. Deletion itself is left to the registered
 * listener, which gets the memo before the fragment removes itself. setMemo works before or after
 * the view exists, because setTextContent does nothing until both the memo and the views are set.
 */
package com.talvomex;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zc.kmkit.KMButton;
import com.zc.kmkit.util.KMDate;
import com.zc.sweetdialog.SweetAlertDialog;
import com.zc.szoomclass.Enum.EResShareCategory;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Share.CResShareActivity;

public class TextMemoContentFragment extends Fragment {
    private Button cancelBtn;
    private TextView titleTextView; //当前内容显示的标题
    private TextView contentTextView; //显示的内容
    private Button shareBtn;
    private Button deleteBtn;
    private TextMemo memo; //内容对象

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_text_memo_content, container, false);
        cancelBtn = rootView.findViewById(R.id.text_memo_content_back_btn);
        titleTextView = rootView.findViewById(R.id.text_memo_content_title);
        contentTextView = rootView.findViewById(R.id.text_memo_content_text);
        shareBtn = rootView.findViewById(R.id.text_memo_content_share_btn);
        deleteBtn = rootView.findViewById(R.id.text_memo_content_delete_btn);

        KMButton.setPressDrawLeftState(cancelBtn, R.mipmap.bt_leftarrow_blue, R.mipmap.bt_leftarrow_whiteblue);
        // initData runs after the views are found, so a memo passed to setMemo before onCreateView
        // is filled in here.
        initData();
        return rootView;
    }

    private void initData() {
        initBtnAction();
        setTextContent();

    }

    private void initBtnAction() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭当前显示内容碎片
                getFragmentManager().beginTransaction().remove(TextMemoContentFragment.this).commit();
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("share_res_category", EResShareCategory.TextMemo.getValue());
                // Reads memo at click time, so the latest memo given to setMemo is the one shared.
                intent.putExtra("text", memo.content);
                intent.setClass(getActivity(), CResShareActivity.class);
                startActivity(intent);
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SweetAlertDialog delDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                delDialog.setTitleText("确定要删除该笔记?");
                delDialog.setConfirmText("删除");
                delDialog.setCancelText("取消");
                // Only the confirm path notifies the listener; cancel just dismisses, leaving the
                // memo and this fragment in place.
                delDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();

                        // The listener, not this fragment, removes the memo from the list and
                        // storage; with no listener set the fragment still closes but nothing is
                        // deleted.
                        if (listener != null) {
                            listener.onDeleteTextMemo(memo); //回调
                        }
                        //关闭当前显示碎片
                        getFragmentManager().beginTransaction().remove(TextMemoContentFragment.this).commit();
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
        });
    }

    private void setTextContent() {
        // Called from both setMemo and onCreateView; whichever runs while the other part is still
        // missing returns here, and the later call fills the text.
        if (memo == null || contentTextView == null || titleTextView == null) {
            return;
        }
        try {
            // If the stored date cannot be parsed or formatted, the exception is swallowed and the
            // title keeps its previous text, while the content below is still set.
            titleTextView.setText(KMDate.adaptDateString(KMDate.convertToDate(memo.date)));
        } catch (Exception e) {

        }
        contentTextView.setText(memo.content);
    }

    public void setMemo(TextMemo memo) {
        this.memo = memo;
        setTextContent();
    }

    private OnTextMemoContentClickListener listener = null; //当前事件回调
    public void setTextMemoContentClickListener(OnTextMemoContentClickListener l) {
        listener = l;
    }
    /**
     * Implemented by the owner to delete the memo passed in; called once per confirmed delete.
     */
    public interface OnTextMemoContentClickListener {
        void onDeleteTextMemo(TextMemo memo);
    }
}
