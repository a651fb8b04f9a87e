/*
 * Shows reading items in a RecyclerView. Each bound row gets the title, the user's name, a cover
 * image, an avatar and a creation date taken from its ReadModel. Images load through Fresco's
 * SimpleDraweeView by URI. When a cover or avatar URL is empty, a bundled resource is used
 * instead, and the avatar fallback is chosen by the user's gender.
 */
package com.talnodex.Adapter;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talnodex.modelInfo.ReadModel;
import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.Enum.EGenderType;
import com.zc.szoomclass.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ReadListAdapter extends RecyclerView.Adapter<ReadListAdapter.ViewHolder> {
    /**
     * The same list object that ReadingMainActivity clears and fills before calling
     * notifyDataSetChanged, so the adapter always reads the activity's current items.
     */
    private List<ReadModel> readList;


    public ReadListAdapter(List<ReadModel> person_list) {
        this.readList = person_list;
    }

    @Override
    public int getItemCount() {
        return readList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.read_item,parent,false);
        return  new ViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ReadModel model = readList.get(position);
        holder.item_title.setText(model.getTitle());
        holder.item_username.setText(model.getUser_name());

        // Both branches set an image, so a recycled view never keeps a previous row's cover.
        if (!KMString.isNullOrEmpty(model.getCover_url())) {
            holder.item_image.setImageURI(model.getCover_url());
        }else {
            Uri uri = Uri.parse("res:///" + R.mipmap.noimage);
            holder.item_image.setImageURI(uri);
        }

        if(!KMString.isNullOrEmpty(model.getUser_avatar())) {
            holder.user_avatar.setImageURI(model.getUser_avatar());
        }
        else{
            // Any gender other than Male, including a null value, falls through to the girl
            // resource, because an enum compared with == to Male is false for null.
            if (model.user_gender == EGenderType.Male){
                Uri uri = Uri.parse("res:///" + R.mipmap.boy);
                holder.user_avatar.setImageURI(uri);
            }else {
                Uri uri = Uri.parse("res:///" + R.mipmap.girl);
                holder.user_avatar.setImageURI(uri);
            }

        }

        // Keeps only the date part of create_on, because parse(String) does not need to consume
        // the whole string. Text that does not start with yyyy-MM-dd throws ParseException, and
        // the date view is then cleared.
        SimpleDateFormat format =  new SimpleDateFormat( "yyyy-MM-dd" );
        String s = null;
        try {
            s = format.format(format.parse(model.getCreate_on()));
            holder.item_date.setText(s);
        } catch (ParseException e) {
            holder.item_date.setText("");
            // Only the date text is cleared and the trace logged; the rest of the row stays bound.
            e.printStackTrace();
        }

    }

    /**
     * Looks up the row's views once per inflated layout, so onBindViewHolder only sets values and
     * does not search the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public SimpleDraweeView item_image;
        public TextView item_title;
        public SimpleDraweeView user_avatar;
        public TextView item_username;
        public TextView item_date;
        public ViewHolder(View view){
            super(view);
            item_image = (SimpleDraweeView)view.findViewById(R.id.item_image);
            item_title = (TextView)view.findViewById(R.id.item_title);
            user_avatar=(SimpleDraweeView)view.findViewById(R.id.user_avatar);
            item_username=(TextView)view.findViewById(R.id.item_username);
            item_date=(TextView)view.findViewById(R.id.item_date);
        }
    }
}
