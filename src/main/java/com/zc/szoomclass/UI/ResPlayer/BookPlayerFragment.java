/*
 * Shows a book's title and opens the book in PageViewActivity. setBookPlayer stores the ReadModel,
 * and updateBookView copies its title into the view only when both exist. onCreateView calls
 * updateBookView again, so a book set before the view existed still shows its title.
 */
package com.zc.szoomclass.UI.ResPlayer;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talnodex.PageViewActivity;
import com.talnodex.modelInfo.ReadModel;
import com.zc.szoomclass.R;

/**
 * 点读书的播放器界面：展示书名，打开按钮跳转到翻页阅读（PageViewActivity）
 */
public class BookPlayerFragment extends Fragment {

    private TextView titleTextView;
    private Button openBtn;
    private ReadModel readModel;

    public BookPlayerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_book, container, false);
        titleTextView = (TextView) view.findViewById(R.id.book_player_title);
        openBtn = (Button) view.findViewById(R.id.book_player_open_btn);
        openBtn.setText("打开点读书");
        // Shows the title of a book set before the view existed.
        updateBookView();

        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no attached activity or no book set, the tap does nothing.
                if (getActivity() != null && readModel != null) {
                    Intent intent = new Intent();
                    intent.putExtra("readModel", readModel);
                    // Opened from a task: the book's back button reads "关闭".
                    intent.putExtra("fromTaskTo", "fromTask");
                    intent.setClass(getActivity(), PageViewActivity.class);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Can be called before or after onCreateView.
     */
    public void setBookPlayer(ReadModel book) {
        // A null book is stored, but the earlier title stays on screen because updateBookView then
        // skips.
        readModel = book;
        updateBookView();
    }

    private void updateBookView() {
        // titleTextView is null before onCreateView and readModel before setBookPlayer, so either
        // call order works.
        if (titleTextView != null && readModel != null) {
            titleTextView.setText(readModel.getTitle());
        }
    }
}
