/*
 * Shows one thumbnail per page model in a RecyclerView. Each bound row decodes its image from a
 * file under bookPath and labels the page, and a tap on the image passes the row's position to the
 * listener set through setClickItemListener.
 */
package com.talnodex.Adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnodex.modelInfo.PageAttachModel;
import com.zc.szoomclass.R;

import java.io.File;
import java.util.List;

public class BookThumbnailListAdapter extends RecyclerView.Adapter<BookThumbnailListAdapter.ViewHolder> {
    /**
     * Held by reference, so items the caller adds or removes show up once the caller notifies the
     * adapter.
     */
    private List<PageAttachModel> readList;
    private String bookPath;


    public BookThumbnailListAdapter(List<PageAttachModel> person_list,String bookPath) {
        this.readList = person_list;
        this.bookPath = bookPath;
    }

    @Override
    public int getItemCount() {
        return readList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_thumbnail_item,parent,false);
        return new ViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        PageAttachModel model = readList.get(position);
        // The position is kept on the view so the one click handler can read it back at tap time;
        // it is reset on every bind, so a recycled view carries its current row.
        holder.book_thumbnail.setTag(position);
        // Example: bookPath "a/book" and thumbnail name "p3.png" give "a/book/p3.png" on Android,
        // where File.separator is "/".
        String imagePath = bookPath + File.separator + model.getThumbnail_name();
        if (imagePath != null){
            // BitmapFactory.decodeFile returns null when the file is missing or can't be decoded,
            // and setting that null leaves the ImageView empty.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            holder.book_thumbnail.setImageBitmap(bitmap);
            holder.book_thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the Integer set at bind time, so a tag of 3 parses back to row
                    // 3.
                    int pos = Integer.parseInt(view.getTag().toString());
                    listener.OnClickIntem(pos);
                }
            });
        }
        // Page index 0 is labelled "封面"; every other index is shown as its number.
        if (model.getPage_index() == 0){
            holder.tv_page_num.setText("封面");
        }else{
            holder.tv_page_num.setText(String.valueOf(model.getPage_index()));
        }

    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView book_thumbnail;
        public TextView tv_page_num;
        public ViewHolder(View view){
            super(view);
            book_thumbnail = view.findViewById(R.id.book_thumbnail);
            tv_page_num = view.findViewById(R.id.tv_page_num);
        }
    }

    /**
     * Read when a tap happens, not when the row is bound, so it may be set after the adapter is
     * attached.
     */
    private BookThumbnailListAdapter.OnClickItemListener listener;

    public   void  setClickItemListener(BookThumbnailListAdapter.OnClickItemListener lsn){
        this.listener = lsn;
    }

    public interface OnClickItemListener{
        void OnClickIntem(int position);
    }
}
