/*
 * Lays out one page of a book as a RelativeLayout. A page model supplies a background colour and a
 * list of attachments, and each attachment becomes a child view (image, text, audio bar, video bar
 * or web link) sized and positioned from dp values in the model. Callers set the book folder name
 * with setBookPath, then pass the page to setPageData, which resets the player lists and builds
 * the children. Audio and video bars are kept in lists so stopPlayers can halt them later; images,
 * text and links are not tracked.
 */
package com.talnodex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.talnodex.modelInfo.AttachType;
import com.talnodex.modelInfo.AttachViewModel;
import com.talnodex.modelInfo.PageAttachModel;
import com.talnodex.view.PageImageView;
import com.talnodex.view.PageLinkPlayerView;
import com.talnodex.view.PageSpeakPlayerView;
import com.talnodex.view.PageTextView;
import com.zc.gsyvideoplayer.GSYVideoBar;
import com.zc.kmkit.file.KMFolderManager;
import com.zc.kmkit.util.KMDisplayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * page view
 */
public class PageView extends RelativeLayout {

    private Context context;
    private PageAttachModel pageAttachModel;
    /**
     * Folder name under the book root, joined into each image, audio and video path; if it is
     * unset when drawing runs, the string "null" ends up in the path.
     */
    private String bookFileName;
    private PageSpeakPlayerView speakBar;
    /**
     * Audio bars created by the latest setPageData, read by stopPlayers.
     */
    private List<PageSpeakPlayerView> speakPlayerViews;
    private GSYVideoBar videoBar;
    /**
     * Video bars created by the latest setPageData; null until setPageData first runs.
     */
    private List<GSYVideoBar> videoBarList;

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // An empty model, and drawView is not called here, so the view stays blank until
        // setPageData.
        pageAttachModel = new PageAttachModel();
    }

    /**
     * New lists replace the old ones, so stopPlayers only reaches players from this page. Existing
     * children are not removed, so each call appends a fresh set of views.
     */
    public void setPageData(PageAttachModel pageAttachModel) {
        this.pageAttachModel = pageAttachModel;
        speakPlayerViews = new ArrayList<>();
        videoBarList = new ArrayList<>();
        drawView();
    }

    /**
     * Returns without drawing for a null model. Otherwise it sets the background, then walks the
     * accessory list, which must be non-null, adding one child per item in list order, so later
     * items are drawn above earlier ones.
     */
    public void drawView() {
        if (pageAttachModel==null) {
            return;
        }
        // Colours are stored as hex digits without "#", e.g. "ff0000" becomes "#ff0000"; text that
        // Color.parseColor cannot read throws IllegalArgumentException. A null value falls back to
        // white.
        if (pageAttachModel.getBg_color() != null) {
            setBackgroundColor(Color.parseColor("#" + pageAttachModel.getBg_color()));
        } else {
            setBackgroundColor(Color.parseColor("#" + "ffffff"));
        }

        List<AttachViewModel> accessoryList = pageAttachModel.getAccessoryList();
        for (int i = 0; i < accessoryList.size(); i++) {
            AttachViewModel attachViewModel = accessoryList.get(i);
            // An item matches either by its enum attach type or by its numeric type (2 image, 1
            // text, 3 audio, 4 video, 5 web). The first matching branch wins, and an item matching
            // none adds no view.
            if (attachViewModel.getAttachType() == AttachType.Image||attachViewModel.getType() == 2) {//图片
                PageImageView pageImageView = new PageImageView(getContext(), null);
                String imageUrl = "";
                if (context!=null) {
                    imageUrl = KMFolderManager.bookFolderPath(context) + File.separator + bookFileName + File.separator + attachViewModel.getImgName();
                }
                // Model sizes are in dp and become pixels for the layout params.
                int w = KMDisplayUtil.dp2px(getContext(), attachViewModel.getWidth());
                int h = KMDisplayUtil.dp2px(getContext(), attachViewModel.getHeight());
                LayoutParams layoutParams = new LayoutParams(w, h);
                pageImageView.setLayoutParams(layoutParams);
                pageImageView.setImageURI("file://" + imageUrl);
                addView(pageImageView);
                // 设置View的位置
                pageImageView.setTranslationX(KMDisplayUtil.dp2px(getContext(), attachViewModel.getCenterPX() - attachViewModel.getWidth() / 2f));
                pageImageView.setTranslationY(KMDisplayUtil.dp2px(getContext(), attachViewModel.getCenterPY() - attachViewModel.getHeight() / 2f));
                // 设置View的位移
                pageImageView.setTranslationX(pageImageView.getTranslationX() + KMDisplayUtil.dp2px(getContext(), attachViewModel.getTx()));
                pageImageView.setTranslationY(pageImageView.getTranslationY() + KMDisplayUtil.dp2px(getContext(), attachViewModel.getTy()));
                // a and d serve as horizontal and vertical scale factors; a View scales around its
                // pivot, which defaults to its centre.
                pageImageView.setScaleX(attachViewModel.getA());
                pageImageView.setScaleY(attachViewModel.getD());
                double rotation = Math.atan2(attachViewModel.getC(), attachViewModel.getA());
            } else if (attachViewModel.getAttachType() == AttachType.Text||attachViewModel.getType() == 1) {//文字
                int w = KMDisplayUtil.dp2px(getContext(), attachViewModel.getWidth());
                int h = KMDisplayUtil.dp2px(getContext(), attachViewModel.getHeight());
                PageTextView pageText = new PageTextView(getContext(), null);
                pageText.setText(attachViewModel.getText());
                pageText.setTextSize(attachViewModel.getTextFontSize());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
                pageText.setLayoutParams(layoutParams);
                TextPaint tp = pageText.getPaint();
                // Bold 加粗
                tp.setFakeBoldText(attachViewModel.isBold);
                // Italic 斜体
                if (attachViewModel.isItalic) {
                    pageText.setTypeface(null, Typeface.ITALIC);
                }
                // Underline 下划线
                if (attachViewModel.isUnderline) {
                    // OR keeps the flags already on the paint and adds underline.
                    tp.setFlags(tp.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }
                // text color
                if (attachViewModel.getText_color() != null) {
                    pageText.setTextColor(Color.parseColor("#" + attachViewModel.getText_color()));
                }
                // text background color
                if (attachViewModel.getBg_color() != null) {
                    pageText.setBackgroundColor(Color.parseColor("#" + attachViewModel.getBg_color()));
                }
                addView(pageText);
                // 设置View的位置
                pageText.setTranslationX(KMDisplayUtil.dp2px(getContext(), attachViewModel.getCenterPX()) - w / 2);
                pageText.setTranslationY(KMDisplayUtil.dp2px(getContext(), attachViewModel.getCenterPY()) - h / 2);
                // 设置View的位移
                pageText.setTranslationX(pageText.getTranslationX() + KMDisplayUtil.dp2px(getContext(), attachViewModel.getTx()));
                pageText.setTranslationY(pageText.getTranslationY() + KMDisplayUtil.dp2px(getContext(), attachViewModel.getTy()));
                // 设置View的缩放
                pageText.setScaleX(attachViewModel.getA());
                pageText.setScaleY(attachViewModel.getD());
            } else if (attachViewModel.getAttachType() == AttachType.Audio||attachViewModel.getType() == 3) {// 音频
                String audioUrl = "file://" + KMFolderManager.bookFolderPath(context) + File.separator + bookFileName + File.separator + attachViewModel.getAudio_name();
                int w = KMDisplayUtil.dp2px(getContext(), attachViewModel.getWidth());
                int h = KMDisplayUtil.dp2px(getContext(), attachViewModel.getHeight());
                speakBar = new PageSpeakPlayerView(getContext(), null);
                speakBar.setAudioPath(audioUrl);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
                speakBar.setLayoutParams(layoutParams);
                addView(speakBar);
                // Registered so stopPlayers can stop it; the speakBar field itself only holds the
                // last bar created.
                speakPlayerViews.add(speakBar);
                // 设置View的位置
                speakBar.setTranslationX(KMDisplayUtil.dp2px(getContext(), attachViewModel.getCenterPX() - attachViewModel.getWidth() / 2f));
                speakBar.setTranslationY(KMDisplayUtil.dp2px(getContext(), attachViewModel.getCenterPY() - attachViewModel.getHeight() / 2f));
                // 设置View的位移
                speakBar.setTranslationX(speakBar.getTranslationX() + KMDisplayUtil.dp2px(getContext(), attachViewModel.getTx()));
                speakBar.setTranslationY(speakBar.getTranslationY() + KMDisplayUtil.dp2px(getContext(), attachViewModel.getTy()));
                speakBar.setScaleX(attachViewModel.getA());
                speakBar.setScaleY(attachViewModel.getD());
                double rotation = Math.atan2(attachViewModel.getC(), attachViewModel.getA());
            } else if (attachViewModel.getAttachType() == AttachType.Video||attachViewModel.getType() == 4) {// 视频
                String videoUrl = "file://" + KMFolderManager.bookFolderPath(context) + File.separator + bookFileName + File.separator + attachViewModel.getVideo_name();
                int w = KMDisplayUtil.dp2px(getContext(), attachViewModel.getWidth());
                int h = KMDisplayUtil.dp2px(getContext(), attachViewModel.getHeight());
                // The size goes into the constructor here instead of into layout params.
                videoBar = new GSYVideoBar(getContext(), null, videoUrl, w, h);
                addView(videoBar);
                // Registered, as the audio bars are, for stopPlayers.
                videoBarList.add(videoBar);
                // 设置View的位置
                videoBar.setTranslationX(KMDisplayUtil.dp2px(getContext(), attachViewModel.getCenterPX() - attachViewModel.getWidth() / 2f));
                videoBar.setTranslationY(KMDisplayUtil.dp2px(getContext(), attachViewModel.getCenterPY() - attachViewModel.getHeight() / 2f));
                // 设置View的位移
                videoBar.setTranslationX(videoBar.getTranslationX() + KMDisplayUtil.dp2px(getContext(), attachViewModel.getTx()));
                videoBar.setTranslationY(videoBar.getTranslationY() + KMDisplayUtil.dp2px(getContext(), attachViewModel.getTy()));
                videoBar.setScaleX(attachViewModel.getA());
                videoBar.setScaleY(attachViewModel.getD());
                double rotation = Math.atan2(attachViewModel.getC(), attachViewModel.getA());
            } else if (attachViewModel.getAttachType() == AttachType.WebSite||attachViewModel.getType()==5) {//网页
                // The link uses the web URL as given, with no book folder path.
                String url = attachViewModel.getWeb_url();
                int w = KMDisplayUtil.dp2px(getContext(), attachViewModel.getWidth());
                int h = KMDisplayUtil.dp2px(getContext(), attachViewModel.getHeight());
                PageLinkPlayerView pagelink = new PageLinkPlayerView(getContext(), null);
                LayoutParams layoutParams = new LayoutParams(w, h);
                pagelink.setLayoutParams(layoutParams);
                pagelink.setUrl(url);
                addView(pagelink);
                // 设置View的位置
                pagelink.setTranslationX(KMDisplayUtil.dp2px(getContext(), attachViewModel.getCenterPX() - attachViewModel.getWidth() / 2f));
                pagelink.setTranslationY(KMDisplayUtil.dp2px(getContext(), attachViewModel.getCenterPY() - attachViewModel.getHeight() / 2f));
                // 设置View的位移
                pagelink.setTranslationX(pagelink.getTranslationX() + KMDisplayUtil.dp2px(getContext(), attachViewModel.getTx()));
                pagelink.setTranslationY(pagelink.getTranslationY() + KMDisplayUtil.dp2px(getContext(), attachViewModel.getTy()));
                pagelink.setScaleX(attachViewModel.getA());
                pagelink.setScaleY(attachViewModel.getD());
                double rotation = Math.atan2(attachViewModel.getC(), attachViewModel.getA());
            }
        }
    }

    /**
     * Must be called before setPageData, since drawView reads this name while building media
     * paths.
     */
    public void setBookPath(String fileName) {
        this.bookFileName = fileName;
    }

    /**
     * Stops each registered audio bar, then each video bar. The lists are created by setPageData,
     * so calling this before any page is set throws NullPointerException.
     */
    public void stopPlayers() {
        if (!speakPlayerViews.isEmpty()) {
            for(int j = 0;j<speakPlayerViews.size(); j++) {
                speakPlayerViews.get(j).stopPlayAudio();
            }
        }
        if (!videoBarList.isEmpty()) {
            for (int i = 0; i < videoBarList.size(); i++) {
                GSYVideoBar videoBar = videoBarList.get(i);
                videoBar.stopVideo();
            }
        }
    }
}
