package com.zc.szoomclass.Adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.DataManager.DataModel.Course;
import com.zc.szoomclass.Enum.EGenderType;
import com.zc.szoomclass.R;

import java.util.List;

public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.ViewHolder> {

    /**
     * Kept by reference; getItemCount and binding read it directly, so changes show only after the
     * adapter is notified.
     */
    private List<Course> courseList;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView coverImgView;
        public TextView titleTextView;
        public SimpleDraweeView avatarImgView;
        public TextView nameTextView;
        public TextView dateTextView;

        public ViewHolder(View view){
            super(view);
            this.coverImgView = (SimpleDraweeView)view.findViewById(R.id.course_item_image);
            this.titleTextView = (TextView)view.findViewById(R.id.course_item_title);
            this.avatarImgView = (SimpleDraweeView)view.findViewById(R.id.course_item_avatar);
            this.nameTextView = (TextView)view.findViewById(R.id.course_item_username);
            this.dateTextView = (TextView)view.findViewById(R.id.course_item_date);
        }

    }

    public CourseListAdapter(List<Course> courseList){
        this.courseList = courseList;
    }

    @Override
    public int getItemCount() {
        return this.courseList.size();
    }



    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {


        Course course = courseList.get(position);
        holder.itemView.setTag(course);
        holder.titleTextView.setText(course.title);
        holder.nameTextView.setText(course.teaName);
        holder.dateTextView.setText(course.formatPublishDate);

        if (!KMString.isNullOrEmpty(course.coverImg)){
           holder.coverImgView.setImageURI(course.coverImg);
        }else{
          Uri uri = Uri.parse("res:///" + R.mipmap.bg_coursecover);
           holder.coverImgView.setImageURI(uri);
        }
        if (!KMString.isNullOrEmpty(course.teaAvatar)){
            holder.avatarImgView.setImageURI(course.teaAvatar);
        }else{
           // With no avatar URL, the placeholder follows teaGender: Male gets the male image and
           // every other value gets the female one. The initial assignment is always overwritten
           // by one of the two branches.
           int resId = R.mipmap.bg_user_male;
           if (course.teaGender ==  EGenderType.Male) {
               resId = R.mipmap.bg_user_male;
           } else {
               resId = R.mipmap.bg_user_female;
           }
            Uri uri = Uri.parse("res:///" + resId);
            holder.avatarImgView.setImageURI(uri);
        }

    }

}
