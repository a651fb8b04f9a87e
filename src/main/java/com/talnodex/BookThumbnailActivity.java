/*
 * Shows a book's pages as a six-column grid of thumbnails and reports a chosen page back to the
 * activity that started it. The page list and book path come from the launching intent and go to
 * the list adapter. A tapped thumbnail returns its position as "currentPage" with RESULT_OK, and
 * the back button returns the "currentPage" the screen was opened with; either way the activity
 * then finishes.
 */
package com.talnodex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnodex.Adapter.BookThumbnailListAdapter;
import com.talnodex.modelInfo.PageAttachModel;
import com.zc.szoomclass.R;

import java.util.ArrayList;
import java.util.List;

public class BookThumbnailActivity extends Activity {

    private RecyclerView recyclerview ;
    private BookThumbnailListAdapter adapter;
    private List<PageAttachModel> pageList ;
    private Button back_btn ;
    private String bookPath ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_thumbnail);
        recyclerview = findViewById(R.id.recyclerview);
        back_btn = findViewById(R.id.back_btn);
        pageList = new ArrayList<PageAttachModel>();
        // The "bookData" extra must be present: a missing extra yields null, and addAll on null
        // throws NullPointerException.
        pageList.addAll((List<PageAttachModel>) getIntent().getSerializableExtra("bookData"));
        bookPath = getIntent().getStringExtra("bookPath");
        adapter = new BookThumbnailListAdapter(pageList,bookPath);
        recyclerview.setLayoutManager(new GridLayoutManager(this,6));
        adapter.setClickItemListener(new BookThumbnailListAdapter.OnClickItemListener() {
            @Override
            public void OnClickIntem(int position) {
                // Only this intent's extras reach the caller; setResult does not start the named
                // class.
                Intent intent = new Intent(BookThumbnailActivity.this, PageViewActivity.class);
                intent.putExtra("currentPage", position);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        recyclerview.setAdapter(adapter);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookThumbnailActivity.this, PageViewActivity.class);
                // Returns the page passed in on launch, or 0 if none was given, so leaving without
                // a choice keeps the reader's place.
                intent.putExtra("currentPage", getIntent().getIntExtra("currentPage",0));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
