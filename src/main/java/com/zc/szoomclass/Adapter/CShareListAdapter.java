/*
 * Binds a list of shared resources to RecyclerView cards showing the sharer's name, avatar and
 * share-type icon, rating widgets, likes, comments and one content area. When the current account
 * is the sender, the card also shows grading and revision state. Click listeners are attached once
 * per holder in onCreateViewHolder. Each bind stores the item's position as a tag on the clickable
 * views, and the listeners read it back to find the item before forwarding to
 * OnShareListItemClickListener or RevisingListener. One selected position tints a row's
 * background. The listRevise and fileRes fields are overwritten on every bind, so they only ever
 * describe the item bound last.
 */
package com.zc.szoomclass.Adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.DataManager.DataModel.FileRes;
import com.zc.szoomclass.DataManager.DataModel.ReviseInShare;
import com.zc.szoomclass.DataManager.DataModel.ShareResEvaluate;
import com.zc.szoomclass.DataManager.DataModel.SharedRes;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.Enum.EAccountType;
import com.zc.szoomclass.Enum.EGenderType;
import com.zc.szoomclass.Enum.EResourceType;
import com.zc.szoomclass.Enum.ScoreAndGrade;
import com.zc.szoomclass.Include.ZCConst;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Share.CSResCommentView;
import com.zc.szoomclass.UI.Course.Share.ReviseButtonView;
import com.zc.szoomclass.UI.ResPlayer.AudioPlayerBar;

import java.util.ArrayList;
import java.util.List;

public class CShareListAdapter extends RecyclerView.Adapter<CShareListAdapter.ViewHolder>{
    /**
     * Kept by reference as passed in. getItemCount and every click handler read this same list, so
     * after the caller changes it the adapter must be notified before rows agree with it.
     */
    private List<SharedRes> sharedResList;
    private OnShareListItemClickListener shareListItemClickListener  =null;
    /**
     * Scratch field, reassigned in each onBindViewHolder to the bound item's revise_res_list. It
     * may be null, and between binds it reflects whichever row was bound last.
     */
    List<ReviseInShare> listRevise =null;
    /**
     * Scratch field set during each bind to the file whose type decides the content area. It is
     * either built from the first revision or taken from the resource, and it may be null.
     */
    private FileRes fileRes = null;
    /**
     * -1 means no row is selected; any value above -1 is the adapter position drawn with the
     * highlight colour.
     */
    private int selectItemPosition = -1;
    /**
     * Handed to every revise history view at bind time, so a change only reaches rows bound
     * afterwards.
     */
    ReviseButtonView.OnClickShowListener OnClickShowListener =null;
    private RevisingListener revisingListener =null;


    /**
     * No copy or null check is made; a null list fails at the first getItemCount call.
     */
    public CShareListAdapter(List<SharedRes> sharedResList) {
        super();
        this.sharedResList = sharedResList;
    }



    @Override
    public int getItemCount() {
        return sharedResList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; the parent is
        // passed only so the layout params from the item XML are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cshare_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);


        // Listeners are created once per holder and reused as it is recycled, so the item is found
        // through the position tag written in onBindViewHolder. The size check skips a tag that
        // points past the end after the list has shrunk.
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The tag must be the Integer set during binding; the cast relies on
                // onBindViewHolder having run for this holder first.
                int position = (int) v.getTag();
                if (shareListItemClickListener != null && position < sharedResList.size()) {
                    shareListItemClickListener.onDeleteBtnClick(v, position, sharedResList.get(position));
                }
            }
        });
        holder.commentBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (shareListItemClickListener != null && position < sharedResList.size()) {
                    shareListItemClickListener.onCommentBtnClick(v, position, sharedResList.get(position));
                }
            }
        });
        holder.likeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (shareListItemClickListener != null && position < sharedResList.size()) {
                    shareListItemClickListener.onLikeBtnClick(v, position, sharedResList.get(position));
                }
            }
        });
        // Long presses on a single comment reach the adapter through CSResCommentView's own
        // callback, and the comment view itself carries the position tag.
        holder.commentView.setCommentSelectListener(new CSResCommentView.CSResCommentSelectListener() {
            public void didLongPressComment(CSResCommentView commentView, View longPressView, ShareResEvaluate evaluate) {
                int position = (int) commentView.getTag();
                if (shareListItemClickListener != null && position < sharedResList.size()) {
                    shareListItemClickListener.onLongPressCommentItem(commentView, position, longPressView, evaluate, sharedResList.get(position));
                }
            }
        });

        // The image, book cover, text and generic title views all report the same content click,
        // because a bind makes only one content area visible at a time.
        holder.resImageImgView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (shareListItemClickListener != null && position < sharedResList.size()) {
                    shareListItemClickListener.onItemContentClick(position, sharedResList.get(position));
                }
            }
        });
        holder.resImageBook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (shareListItemClickListener != null && position < sharedResList.size()) {
                    shareListItemClickListener.onItemContentClick(position, sharedResList.get(position));
                }
            }
        });
        holder.resTextTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (shareListItemClickListener != null && position < sharedResList.size()) {
                    shareListItemClickListener.onItemContentClick(position, sharedResList.get(position));
                }
            }
        });
        holder.resLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (shareListItemClickListener != null && position < sharedResList.size()) {
                    shareListItemClickListener.onItemContentClick(position, sharedResList.get(position));
                }
            }
        });

        // The tap is passed on only when a revising listener is set and the shared resource has a
        // file and that file is an image; otherwise nothing happens.
        holder.tvRevising.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                if ( position < sharedResList.size() && sharedResList.get(position).res !=null &&sharedResList.get(position).res.fileForRes() !=null ) {
                    if (revisingListener != null && sharedResList.get(position).res.fileForRes().isImageFile() )
                        revisingListener.revising(position, (TextView) v);
                }



            }
        });


        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Views are recycled, so every visibility and text below is set explicitly on each branch;
        // a value left unset keeps whatever the previous item used.
        SharedRes sharedRes = this.sharedResList.get(position);



        // Hidden by default and shown again only by the book, track and paint board branches that
        // set a label.
        holder.tv_type.setVisibility(View.GONE);

        // Stops any audio download or playback left over from the item this holder showed before.
        holder.stopDownloadAndPlayFile();//停止下载

        // The root view carries the SharedRes object, while the clickable children carry the int
        // position that the listeners cast back.
        holder.itemView.setTag(sharedRes);
        holder.deleteBtn.setTag(position);
        holder.commentBtn.setTag(position);
        holder.likeBtn.setTag(position);
        holder.commentView.setTag(position);
        holder.resLayout.setTag(position);
        holder.resImageImgView.setTag(position);
        holder.resTextTextView.setTag(position);
        holder.resImageBook.setTag(position);
        holder.tvRevising.setTag(position);

        // sharedRes.member must be non-null; it is read again for the avatar and the delete-button
        // check.
        holder.nameTextView.setText(sharedRes.member.realName);
        holder.timeTextView.setText(sharedRes.formatShareTime);

        // 设置分享类型图片
        int shareTypeImgId = 0;
        switch (sharedRes.shareType) {
            case SingleUser:
                shareTypeImgId = R.mipmap.bt_shareres_user;
                break;
            case Class:
                shareTypeImgId = R.mipmap.bt_shareres_class;
                break;
            case Group:
                shareTypeImgId = R.mipmap.bt_shareres_group;
                break;
            case Teacher:
                shareTypeImgId = R.mipmap.bt_shareres_tea;
                break;
        }
        Uri uri  = Uri.parse("res:///"+shareTypeImgId);
        holder.shareTypeImgView.setImageURI(uri);


        // The review label shows only on the account's own shares. isChecked 0 hides it; 1, 2 and
        // 3 choose the three labels. Any other non-zero value makes it visible without setting new
        // text.
        if ( DataContainer.accountGid()!=null && sharedRes.sendUserGid  !=null){
            if (DataContainer.accountGid().equals(sharedRes.sendUserGid)) {
                if (sharedRes.isChecked != 0) {
                    holder.tvIsRevise.setVisibility(View.VISIBLE);
                    if (sharedRes.isChecked == 1)
                        holder.tvIsRevise.setText("已批");
                    else if (sharedRes.isChecked == 2)
                        holder.tvIsRevise.setText("需订正");
                    else if (sharedRes.isChecked == 3)
                        holder.tvIsRevise.setText("已订正");
                } else {
                    holder.tvIsRevise.setVisibility(View.GONE);
                }
            }
            else {
                holder.tvIsRevise.setVisibility(View.GONE);
            }
        } else {
            holder.tvIsRevise.setVisibility(View.GONE);
        }




        // A grade letter appears only on the account's own share with a non-zero score, converted
        // by ScoreAndGrade.scoreToGrade. With no account gid this block leaves the label's
        // visibility as it was.
        if ( DataContainer.accountGid()!=null ){
            if (DataContainer.accountGid().equals(sharedRes.sendUserGid)){
                if (sharedRes.score!=0 ){
                    String grade =  ScoreAndGrade.scoreToGrade(sharedRes.score);
                    holder.tvGrade.setText(grade);
                    holder.tvGrade.setVisibility(View.VISIBLE);
                }else {
                    holder.tvGrade.setVisibility(View.GONE);
                }
            }
            else {
                holder.tvGrade.setVisibility(View.GONE);
            }
        }


        //评价-品质
        if (sharedRes.quality !=0){
            holder.ratingQuality.setVisibility(View.VISIBLE);
            float  quality = sharedRes.quality;
            holder.ratingQuality.setRating(quality);
        }else {
            holder.ratingQuality.setVisibility(View.GONE);
        }
        //评价-精华
        if (sharedRes.isEssence){
            holder.essenceBtn.setVisibility(View.VISIBLE);
            holder.essenceBtn.setImageResource(R.mipmap.bt_res_essence_yellow);
        }else
            holder.essenceBtn.setVisibility(View.GONE);

        //评价-态度
        if (sharedRes.attitude !=0 ){
            holder.layoutAttitude.setVisibility(View.VISIBLE);
            holder.ivAttitude.setImageResource(R.mipmap.bt_heart);
        }else {
            holder.layoutAttitude.setVisibility(View.GONE);
        }

        //评价-进步
        if (sharedRes.improve !=0 ){
            holder.layoutImprove.setVisibility(View.VISIBLE);
            float  improve = (float) sharedRes.improve;
            holder.ratingBarImprove.setRating(improve);
        }else {
            holder.layoutImprove.setVisibility(View.GONE);
        }

        // The empty list is replaced at once by the item's own list, so listRevise ends up null
        // whenever revise_res_list is null.
        this.listRevise = new ArrayList<>();
        this.listRevise = sharedRes.revise_res_list;
        
        //订正历史

        if ( DataContainer.accountGid()!=null ){
            if (DataContainer.accountGid().equals(sharedRes.sendUserGid)){
                if (listRevise != null && !listRevise.isEmpty()){
                    holder.reviseHistoryView.setReviseList(sharedRes);
                    holder.reviseHistoryView.setVisibility(View.VISIBLE);
                    holder.reviseHistoryView.setListener(OnClickShowListener);  // 点击每个
                }else
                    holder.reviseHistoryView.setVisibility(View.GONE);
            }else {
                holder.reviseHistoryView.setVisibility(View.GONE);
            }
        }

        // The revising action is visible only on the sender's own share in state 2, the same state
        // the review label marks as needing revision. The click handler then also requires an
        // image file.
        if ( DataContainer.accountGid()!=null &&sharedRes.sendUserGid!=null ){
            if (DataContainer.accountGid().equals(sharedRes.sendUserGid)) {
                if (sharedRes.isChecked ==2)
                    holder.tvRevising.setVisibility(View.VISIBLE);
                else
                    holder.tvRevising.setVisibility(View.GONE);
            }
            else { holder.tvRevising.setVisibility(View.GONE); }
        } else {
            holder.tvRevising.setVisibility(View.GONE);
        }
        //头像

        EGenderType genderType = sharedRes.member.gender;
        // Any gender other than Male, including null, gets the female placeholder.
        int imgId = (genderType == EGenderType.Male ? R.mipmap.bg_user_male : R.mipmap.bg_user_female);
        holder.avatarImgView.getHierarchy().setPlaceholderImage(imgId);
        // With no avatar URL the placeholder resource is loaded as the image itself, so a recycled
        // view does not keep the previous person's avatar.
        if (!KMString.isNullOrEmpty(sharedRes.member.avatarUrl))
            {
                holder.avatarImgView.setImageURI(sharedRes.member.avatarUrl);
            }
        else  {
            uri  = Uri.parse("res:///"+(sharedRes.member.gender  == EGenderType.Male? R.mipmap.bg_user_male:R.mipmap.bg_user_female));
            holder.avatarImgView.setImageURI(uri);
        }

        // When revisions exist, the first one in the list is displayed as a synthetic FileRes. The
        // sender sees its check_image if present, otherwise img_path. Other viewers see img_path.
        // If either gid is null the path stays unset.
        if (listRevise != null && !listRevise.isEmpty() ) {
            this.fileRes = new FileRes();
            if ( DataContainer.accountGid()!=null &&sharedRes.sendUserGid!=null ) {

                if (DataContainer.accountGid().equals(sharedRes.sendUserGid)) {
                    if (listRevise.get(0).getCheck_image() != null)
                        this.fileRes.path = listRevise.get(0).getCheck_image();
                    else
                        this.fileRes.path = listRevise.get(0).getImg_path();
                } else {
                    this.fileRes.path = listRevise.get(0).getImg_path();
                }
            }
            this.fileRes.gid= listRevise.get(0).getGid();
            this.fileRes.formatCreateDate = listRevise.get(0).getCreate_on();
            this.fileRes.name = listRevise.get(0).getTitle();
            // The extension is fixed to jpg whatever the revision's actual file is.
            this.fileRes.ext  ="jpg";

        }else {
            // fileForRes() can return null, for example on text-only resources. sharedRes.res must
            // be non-null here.
            this.fileRes = sharedRes.res.fileForRes();
            if (DataContainer.accountGid()!=null && sharedRes.sendUserGid!=null && DataContainer.accountGid().equals(sharedRes.sendUserGid)) {
                // For the sender's own share in state 1 or 2 with a check image, the path is
                // swapped to check_image. The grader's marked copy is then shown instead of the
                // upload, on the object returned by fileForRes.
                if  ((sharedRes.isChecked ==1 || sharedRes.isChecked ==2 )&& sharedRes.check_image!=null ){
                    if (this.fileRes!=null)
                        this.fileRes.path = sharedRes.check_image;
                }
            }
        }


        // Branch order decides the content area: image file, then ZoomBook, audio file, text with
        // no file, screen-record track, paint board, and finally the generic icon-and-title row.
        // For example, a Text resource with no file reaches the fourth branch.
        if (this.fileRes != null && this.fileRes.isImageFile()) {

            holder.resLayout.setVisibility(View.GONE);
            holder.resImageImgView.setVisibility(View.VISIBLE);
            holder.audioPlayerBar.setVisibility(View.GONE);
            holder.resTextTextView.setVisibility(View.GONE);
            holder.res_book_content_layout.setVisibility(View.GONE);

            // 设置资源图片
            holder.resImageImgView.setImageURI(fileRes.path);
        }
        else if( sharedRes.res.type == EResourceType.ZoomBook){
            holder.resLayout.setVisibility(View.GONE);
            holder.resImageImgView.setVisibility(View.GONE);
            holder.audioPlayerBar.setVisibility(View.GONE);
            holder.resTextTextView.setVisibility(View.GONE);
            holder.resImageImgView.setVisibility(View.GONE);
            holder.res_book_content_layout.setVisibility(View.VISIBLE);
            // Without a zoom_book the book container is still shown, but with no cover and no
            // label.
            if (sharedRes.res.zoom_book != null) {
                holder.tv_type.setVisibility(View.VISIBLE);
                holder.tv_type.setText("图书");
                String url =  sharedRes.res.zoom_book.cover_url;
                // The cover goes through the ZCConst Fresco helper with explicit size arguments,
                // unlike the track branch, which sets the URI directly.
                ZCConst.frescoShowImage(holder.resImageBook,url,110,120);



            }

        }
        else if (this.fileRes != null && this.fileRes.isAudioFile()) {
            holder.resLayout.setVisibility(View.GONE);
            holder.resImageImgView.setVisibility(View.GONE);
            holder.audioPlayerBar.setVisibility(View.VISIBLE);
            holder.resTextTextView.setVisibility(View.GONE);
            holder.res_book_content_layout.setVisibility(View.GONE);

            // 设置音频文件
            holder.audioPlayerBar.setAudioPath(fileRes.path);
        }
        else if (this.fileRes == null && sharedRes.res.type == EResourceType.Text) {
            holder.resLayout.setVisibility(View.GONE);
            holder.resImageImgView.setVisibility(View.GONE);
            holder.audioPlayerBar.setVisibility(View.GONE);
            holder.resTextTextView.setVisibility(View.VISIBLE);
            holder.res_book_content_layout.setVisibility(View.GONE);

            // 设置文本资源
            if (!KMString.isNullOrEmpty(sharedRes.res.text))
                holder.resTextTextView.setText(sharedRes.res.text);
            else
                holder.resTextTextView.setText("");
        }
        else if (this.fileRes == null && ( sharedRes.res !=null) && (sharedRes.res.trackInfo !=null) ) {
            holder.resLayout.setVisibility(View.GONE);
            holder.resImageImgView.setVisibility(View.GONE);
            holder.audioPlayerBar.setVisibility(View.GONE);
            holder.resTextTextView.setVisibility(View.GONE);
            holder.res_book_content_layout.setVisibility(View.VISIBLE);
            String url =  sharedRes.res.trackInfo.thumbnailUrl;
            if (url!=null){
                holder.resImageBook.setImageURI(url);
                holder.tv_type.setVisibility(View.VISIBLE);
                holder.tv_type.setText("录屏");


            }

        }
        else if ((sharedRes.res !=null)&& (sharedRes.res.type == EResourceType.PaintBoard)){
            holder.resLayout.setVisibility(View.GONE);
            holder.resImageImgView.setVisibility(View.GONE);
            holder.audioPlayerBar.setVisibility(View.GONE);
            holder.resTextTextView.setVisibility(View.GONE);
            holder.resImageImgView.setVisibility(View.GONE);
            holder.res_book_content_layout.setVisibility(View.VISIBLE);
            if ( (sharedRes.res.paintInfo !=null ) ) {
                String url =  sharedRes.res.paintInfo.coverUrl;
                holder.tv_type.setVisibility(View.VISIBLE);
                holder.tv_type.setText("画板");
                ZCConst.frescoShowImage(holder.resImageBook,url,250,160);



            }

        }
        else {
            holder.resLayout.setVisibility(View.VISIBLE);
            holder.resImageImgView.setVisibility(View.GONE);
            holder.audioPlayerBar.setVisibility(View.GONE);
            holder.resTextTextView.setVisibility(View.GONE);
            holder.res_book_content_layout.setVisibility(View.GONE);

            // 设置资源类型图片
            holder.resTypeImgView.setImageResource(sharedRes.res.resTypeImage());

            // 设置资源标题文本
            if (!KMString.isNullOrEmpty(sharedRes.res.title))
                holder.resTitleTextView.setText(sharedRes.res.title);
        }

        // 删除按钮 仅自己分享的资源可以删除
        if (sharedRes.member.gid.equals(DataContainer.accountGid()))
            holder.deleteBtn.setVisibility(View.VISIBLE);
        else
            holder.deleteBtn.setVisibility(View.GONE);

        // 点赞按钮 是否有当前用户点赞
        boolean isStuLike = false;
        // degreeList must be non-null. Only evaluations made by students count as likes, and
        // userGid must be non-null for any student entry reached before a match.
        for (ShareResEvaluate evaluate : sharedRes.degreeList) {
            if ( (evaluate.userType == EAccountType.Student) && evaluate.userGid.equals(DataContainer.accountGid())) {
                isStuLike = true;
                break;
            }
        }
        if (isStuLike)
            holder.likeBtn.setImageResource(R.mipmap.bt_res_like_yellow);
        else
            holder.likeBtn.setImageResource(R.mipmap.bt_res_like);

        // 是否显示点赞人员
        StringBuilder likeNameSB = new StringBuilder();
        int likeCount = 0;
        for (ShareResEvaluate evaluate : sharedRes.degreeList) {
            if (evaluate.userType == EAccountType.Student) {
                likeNameSB.append(evaluate.userName);
                likeNameSB.append(", ");
                ++likeCount;
            }
        }
        // With no student likes the whole like row is hidden, so the count and names keep stale
        // text only while invisible.
        if (likeCount == 0){
            holder.likeLayout.setVisibility(View.GONE);
        }else {
            holder.likeLayout.setVisibility(View.VISIBLE);

            // 点赞数
            holder.likeCountTextView.setText(String.format("(%d)", likeCount));

            // 点赞人员姓名
            if (likeNameSB.length() > 0) {
                String likeNames = likeNameSB.toString();
                holder.likeNameTextView.setText(likeNames.substring(0,likeNames.length() - 2));
            }
        }

        // 评论
        if (sharedRes.commentList.size()  >0  ) {
            holder.commentView.setVisibility(View.VISIBLE);
            holder.commentView.setEvaluateList(sharedRes.commentList);
        }
        else {
            holder.commentView.setVisibility(View.GONE);
        }
        // Only the selected position gets the highlight; every other row is reset to white,
        // because recycled holders may carry the old background.
        if (selectItemPosition > -1 && selectItemPosition == position) {
            holder.rootLayout.setBackgroundResource(R.color.colorGhostWhite);
        } else {
            holder.rootLayout.setBackgroundResource(R.color.White);
        }





    }

    public void setShareListItemClickListener(OnShareListItemClickListener shareListItemClickListener) {
        this.shareListItemClickListener = shareListItemClickListener;
    }

    public int getSelectItemPosition() {
        return selectItemPosition;
    }

    /**
     * Both the old and the new positions are rebound, so the previous row loses its highlight as
     * the new one gains it. Moving from 2 to 5 refreshes rows 2 and 5; passing -1 only clears the
     * old row.
     */
    public void setSelectItemPosition(int selectItemPosition) {
        int preItemPosition = this.selectItemPosition;
        this.selectItemPosition = selectItemPosition;
        if (preItemPosition > -1)
            notifyItemChanged(preItemPosition);
        if (selectItemPosition > -1)
            notifyItemChanged(selectItemPosition);
    }
    /**
     * No notify happens here, so a highlighted row keeps its background until it is bound again.
     */
    public void clearSelectItemPosition(){ selectItemPosition = -1;}
   /**
    * Stores the listener that later binds pass to each revise history view; rows already on screen
    * keep the one they were bound with.
    */
   public void setImageHistoryContent(ReviseButtonView.OnClickShowListener onClickShowListener ){
       this.OnClickShowListener  = onClickShowListener ;

   }
   /**
    * The revising listener is optional; with none set, taps on the revising label do nothing.
    */
   public  void setRevisingListener(RevisingListener onRevisingListener){
        this.revisingListener = onRevisingListener;

   }



    /////////////////////////////// 视图嵌套类 ///////////////////////////////

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Fields are resolved once in the constructor and reused across binds. Public fields are
         * written directly by the adapter rather than through setters.
         */
        public RelativeLayout rootLayout;
        public SimpleDraweeView avatarImgView, shareTypeImgView;
        public TextView nameTextView;
        public LinearLayout resLayout;
        public ImageView resTypeImgView;
        public TextView resTitleTextView;
        public SimpleDraweeView resImageImgView;
        public AudioPlayerBar audioPlayerBar;
        public TextView resTextTextView, timeTextView;
        public TextView tv_type;
        public SimpleDraweeView resImageBook;
        /**
         * One container shared by the book, screen-record track and paint board branches; each
         * fills resImageBook and tv_type inside it.
         */
        private FrameLayout res_book_content_layout;
        public ImageButton deleteBtn, commentBtn, likeBtn,essenceBtn;
        public LinearLayout likeLayout,layoutAttitude,layoutImprove;
        public TextView likeCountTextView, likeNameTextView;
        public CSResCommentView commentView;
        public TextView tvGrade, tvIsRevise,tvRevising;

        public RatingBar ratingQuality;

        public ImageView ivAttitude;

        public RatingBar ratingBarImprove;
        public ReviseButtonView reviseHistoryView;
        public RelativeLayout rsRevise;




        /**
         * Every id must exist in cshare_list_item with the view type used in its cast; a mismatch
         * fails here when the holder is created.
         */
        public ViewHolder(View view) {
            super(view);
            this.rootLayout = (RelativeLayout) view.findViewById(R.id.cshare_list_item_root);
            this.avatarImgView = (SimpleDraweeView) view.findViewById(R.id.cshare_list_item_avatar);
            this.nameTextView = (TextView) view.findViewById(R.id.cshare_list_item_name);
            this.shareTypeImgView = (SimpleDraweeView) view.findViewById(R.id.cshare_list_item_share_type_img);
            this.resLayout = (LinearLayout) view.findViewById(R.id.cshare_list_item_res_layout);
            this.resTypeImgView = (ImageView) view.findViewById(R.id.cshare_list_item_res_type_img);
            this.resTitleTextView = (TextView) view.findViewById(R.id.cshare_list_item_res_name);
            this.resImageImgView = (SimpleDraweeView) view.findViewById(R.id.cshare_list_item_res_image);
            this.audioPlayerBar = (AudioPlayerBar) view.findViewById(R.id.cshare_list_item_audio_player_bar);
            this.resTextTextView = (TextView) view.findViewById(R.id.cshare_list_item_res_text);
            this.timeTextView = (TextView) view.findViewById(R.id.cshare_list_item_time);
            this.tv_type = (TextView) view.findViewById(R.id.tv_type);
            this.resImageBook = (SimpleDraweeView)view.findViewById(R.id.cshare_list_item_res_book);
            this.res_book_content_layout = (FrameLayout) view.findViewById(R.id.res_book_content_layout);
            this.deleteBtn = (ImageButton) view.findViewById(R.id.cshare_list_item_delete_btn);
            this.commentBtn = (ImageButton) view.findViewById(R.id.cshare_list_item_comment_btn);
            this.likeBtn = (ImageButton) view.findViewById(R.id.cshare_list_item_like_btn);
            this.likeLayout = (LinearLayout) view.findViewById(R.id.cshare_list_item_like_layout);
            this.likeCountTextView = (TextView) view.findViewById(R.id.cshare_list_item_like_count);
            this.likeNameTextView = (TextView) view.findViewById(R.id.cshare_list_item_like_name);
            this.commentView = (CSResCommentView) view.findViewById(R.id.cshare_list_item_comment_view);
            this.layoutAttitude =(LinearLayout) view.findViewById(R.id.layout_attitude);
            this.layoutImprove =(LinearLayout) view.findViewById(R.id.layout_improve);
            this.tvGrade = (TextView) view.findViewById(R.id.tv_grade);
            this.tvIsRevise = (TextView) view.findViewById(R.id.tv_is_revise);
            this.ratingQuality = (RatingBar)view.findViewById(R.id.rating_quality);
            this.ratingBarImprove = (RatingBar)view.findViewById(R.id.rating_improve);
            this.rsRevise = (RelativeLayout)view.findViewById(R.id.rs_revise);
            this.ivAttitude = (ImageView) view.findViewById(R.id.iv_attitude);
            this.essenceBtn = (ImageButton) view.findViewById(R.id.cshare_list_item_essence_btn);
            this.tvRevising =(TextView)view.findViewById(R.id.tv_revising);
            this.reviseHistoryView = (ReviseButtonView)view.findViewById(R.id.reviseHistoryView);
        }

        /**
         * Called at the start of each bind so that audio from a previous item stops before the
         * holder shows new content.
         */
        public void stopDownloadAndPlayFile() {
            this.audioPlayerBar.stopDownloadAndPlayAudio();
        }
    }

    /**
     * All callbacks get the position read from the view tag together with the SharedRes at that
     * position at click time.
     */
    public interface OnShareListItemClickListener {
        void onDeleteBtnClick(View v, int position, SharedRes sharedRes);
        void onItemContentClick(int position, SharedRes sharedRes);
        void onCommentBtnClick(View v, int position, SharedRes sharedRes);
        void onLikeBtnClick(View v, int position, SharedRes sharedRes);
        /**
         * parentLayout is the comment view that owns the pressed row, and v is the pressed row
         * itself.
         */
        void onLongPressCommentItem(View parentLayout, int position, View v, ShareResEvaluate evaluate, SharedRes sharedRes);
    }

    public interface OnClickShowListener{
        void onClickShowHistory(String string);
    }
    /**
     * Receives the tapped label, so the host can change its text or state while the revision is
     * being prepared.
     */
    public interface RevisingListener{
        void revising(int position ,TextView revisingBtn);
    }
}
