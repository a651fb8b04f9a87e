/*
 * Runs one page of a sentence-building word game. Word tiles made from the model's correct words
 * and distractor words are shuffled into a flow layout, and tapping a tile animates it up into a
 * three-row sentence area or back down to the pool. The host calls setData with the page model,
 * the shared answer list and an answer pattern, and initParams fills the title, background, button
 * and tiles; initParams is called again from onCreateView, so each view it touches is
 * null-checked. Selected tiles are kept in selectedViews in tap order, with each tile's state and
 * slot stored in view tags, and linearLayoutContainerWidth tracks how far the sentence rows are
 * filled. Pressing the pass button joins the chosen words with "|", records a GameAnswer, and then
 * either moves on through NextToPageListener after a delay or, on the last page, hands every
 * collected answer to SubmitListener.
 */
package com.game;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.game.data.GameAnswer;
import com.game.data.GameDetailModel;
import com.game.view.FlowLayout;
import com.game.view.PointXY;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MakeSentenceFragment extends Fragment{

    /**
     * Page data set by setData; initParams does nothing while it is null.
     */
    private GameDetailModel model;
    private TextView tvTitle;
    private TextView tvPass;
    private SimpleDraweeView backgroundImageView;
    /**
     * Correct words in their stored order, split from the model content.
     */
    private List<String> rightAnswerList;
    /**
     * List owned by the host and shared across pages; each press with a non-empty answer appends
     * one entry, and the whole list goes to submitListener on the last page.
     */
    private List<GameAnswer> pagesAnswerList;
    /**
     * Selected words joined with "|", rebuilt on each press; it is the empty string when no tile
     * is selected.
     */
    private String userAnswer = null;
    private Toast toast;
    /**
     * Correct words plus distractor words in shuffled order; one tile is built per entry.
     */
    private List<String> questionList;
    private LinearLayout layoutMakeSenOne;
    private LinearLayout layoutMakeSenTwo;
    private LinearLayout layoutMakeSenThree;
    private FlowLayout layoutWord;
    private LinearLayout layoutContainer;
    private ObjectAnimator objectAnimatorX;
    private ObjectAnimator objectAnimatorY;
    /**
     * Running pixel width taken by placed tiles, each adding its width plus a 10dp gap; dividing
     * it by a row width gives the row the next tile lands in.
     */
    private float linearLayoutContainerWidth = 0;
    /**
     * Tiles now in the sentence area, in tap order; each tile's sortPosition tag equals its index
     * here. It is created in setData, so taps need setData to have run first.
     */
    private List<TextView> selectedViews;
    /**
     * Next sortPosition to hand out; it rises on fly-up and falls on fall-down, so it tracks the
     * size of selectedViews.
     */
    private int sortIndex = 0;
    private SoundPool soundPool;
    /**
     * Sample id of the "well done" sound, played for a correct answer in pattern 2.
     */
    private int soundId1 =0;
    /**
     * Sample id of the "try again" sound, played for a wrong answer in pattern 2.
     */
    private int soundId2 = 0;
    private RelativeLayout backgroundLayout;
    private NextToPageListener nextToPageListener = null;
    private boolean isLastPage = false;
    private SubmitListener submitListener = null;
    /**
     * With 2 the press shows a right or wrong icon and moves on only when correct; any other value
     * moves on without feedback.
     */
    private int ansPattern = 0;
    /**
     * Set when the view is created; addAnswer measures the time spent from here.
     */
    private long startDoTime;
    /**
     * True while a delayed page change is pending, so further presses are ignored; it stays false
     * after a wrong answer in pattern 2 so the player can retry.
     */
    private boolean isAdvancing = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_make_sentence,container,false);
        backgroundLayout = (RelativeLayout)view.findViewById(R.id.root_layout);
        layoutMakeSenOne = (LinearLayout) view.findViewById(R.id.layout_sentence_one);
        layoutMakeSenTwo = (LinearLayout) view.findViewById(R.id.layout_sentence_two);
        layoutMakeSenThree = (LinearLayout) view.findViewById(R.id.layout_sentence_three);
        layoutWord = (FlowLayout) view.findViewById(R.id.layout_words);
        layoutContainer = (LinearLayout) view.findViewById(R.id.layout_container);
        backgroundImageView = (SimpleDraweeView)view.findViewById(R.id.background_image_View);
        tvTitle = (TextView)view.findViewById(R.id.tv_title);
        tvPass = (TextView)view.findViewById(R.id.tv_pass);
        // Fills the newly found views from a model that setData may have stored before the view
        // existed.
        initParams();
        // Both branches give a pool of 2 simultaneous streams on the system audio stream; the
        // builder is used above API 21, the legacy constructor otherwise.
        if (Build.VERSION.SDK_INT > 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(2);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
        }
        // Loading is asynchronous; the returned ids are only used later, when an answer is
        // checked.
        soundId1 = soundPool.load(getActivity(),R.raw.welldone,1);
        soundId2 = soundPool.load(getActivity(),R.raw.tryagain,1);
        startDoTime = System.currentTimeMillis();
        return view;
    }

    /**
     * Stores the page data and resets all selection state so the fragment starts with an empty
     * sentence area before tiles are rebuilt.
     */
    public void setData(GameDetailModel gameDetailModel, boolean isLastPage, List<GameAnswer> pagesAnswerList,int ansPattern){
        this.model = gameDetailModel;
        this.isLastPage = isLastPage;
        this.pagesAnswerList = pagesAnswerList;
        this.ansPattern = ansPattern;
        selectedViews = new ArrayList<>();
        sortIndex = 0;
        isAdvancing = false;
        linearLayoutContainerWidth = 0;
        initParams();
    }

    public void initParams() {
        if (model != null) {
            String bg_img = model.getBg_img();
            // Uses the remote background image when the model gives one, otherwise the bundled
            // default background.
            if (bg_img != null && backgroundImageView != null) {
                backgroundImageView.setImageURI(bg_img);
            }else if (backgroundLayout!=null) {
                backgroundLayout.setBackgroundResource(R.mipmap.bg_makesentence);
            }
            if (tvTitle != null) {
                tvTitle.setText(model.getTitle());
            }
            if (tvPass != null) {
                if (isLastPage) {
                    tvPass.setText("提交");
                }else {
                    tvPass.setText("进入下一个游戏");
                }
                // On the last page, the press submits every collected answer with no feedback.
                // Otherwise the answer is recorded and, after a delay, patterns 1 and 0 always
                // advance, while pattern 2 shows a right or wrong icon with a sound and advances
                // only when the answer is correct.
                tvPass.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(model==null || isAdvancing){
                            return;
                        }
                        boolean isAllright = false;
                        // Builds userAnswer from the currently selected tiles before it is
                        // checked.
                        judgeIsAllRight();
                        if (userAnswer != null && !userAnswer.isEmpty()) {
                            addAnswer();
                            if (!isLastPage) {
                                // Compares against the raw "|"-separated content, so order
                                // matters: content "I|like|apples" matches only tiles chosen in
                                // exactly that order.
                                if (model.getContent()!=null && model.getContent().equals(userAnswer)) {
                                    isAllright = true ;
                                }else {
                                    isAllright = false;
                                }
                                if (ansPattern == 2) {
                                    ImageView imageView = new ImageView(getActivity(), null);
                                    if (isAllright) {
                                        Glide.with(getActivity()).load(R.mipmap.right).into(imageView);
                                        showToast(imageView);
                                        soundPool.play(soundId1, 1, 1, 1, 0, 1);
                                    } else {
                                        Glide.with(getActivity()).load(R.mipmap.wrong).into(imageView);
                                        showToast(imageView);
                                        soundPool.play(soundId2, 1, 1, 1, 0, 1);
                                    }
                                }
                                final boolean finalIsAllRight = isAllright;
                                // For example pattern 0 gives true and locks the button until the
                                // page moves; pattern 2 with a wrong answer gives false, leaving
                                // the button usable.
                                isAdvancing = ansPattern != 2 || finalIsAllRight;
                                // The 4000 ms delay leaves time for the icon toast and sound
                                // before the page changes.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clears the lock before asking the host to move on.
                                        isAdvancing = false;
                                        if (ansPattern == 2) {
                                            if (finalIsAllRight) {
                                                nextToPageListener.nextToPage();
                                            }
                                        }else {
                                            nextToPageListener.nextToPage();
                                        }
                                    }
                                }, 4000);
                            }else {
                                if(submitListener!=null) {
                                    submitListener.submitData(pagesAnswerList);
                                }
                            }
                        }else {
                            // Shown when no tile is selected, since userAnswer is then empty.
                            Toast.makeText(getActivity(),"请选择答案",Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            // Clears tiles from any earlier call so repeated initParams does not duplicate them.
            if (layoutWord != null) {
                layoutWord.removeAllViews();
            }
            if (model.getContent()!=null || model.getDisturb_content()!=null) {
                questionList = new ArrayList<>();
                rightAnswerList = new ArrayList<>();
                if (model.getContent()!=null) {
                    // The "|" is escaped because split takes a regular expression; content "a|b"
                    // and distractors "c" give tiles a, b and c in random order.
                    String[] contents = model.getContent().split("\\|");
                    rightAnswerList.addAll(Arrays.asList(contents));
                    questionList.addAll(Arrays.asList(contents));
                }
                if (model.getDisturb_content()!=null) {
                    String[] disturbWords = model.getDisturb_content().split("\\|");
                    questionList.addAll(Arrays.asList(disturbWords));
                }
                // Shuffling puts correct and distractor words in random positions so the pool
                // order gives no hint.
                Collections.shuffle(questionList);
            }
            if (getActivity() != null && layoutWord != null && questionList!=null) {
                for (String word : questionList) {
                    TextView textView = new TextView(getActivity(), null);
                    textView.setText(word);
                    textView.setBackground(getResources().getDrawable(R.drawable.background_sentence));
                    textView.setTextSize(20);
                    textView.setGravity(Gravity.BOTTOM);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tag 0 means the tile sits in the word pool, 1 means it is in the
                            // sentence area.
                            int isFlyUp = (Integer) v.getTag(R.id.isFlyUp);
                            if (isFlyUp == 0) {
                                flyUp((TextView) v);
                            }else if(isFlyUp == 1){
                                fallDown((TextView) v);
                            }
                        }
                    });
                    layoutWord.addView(textView);
                    // Every tile starts in the pool; the click listener reads this tag, so it must
                    // be set for each tile added.
                    textView.setTag(R.id.isFlyUp,0);
                }

            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (layoutWord!=null) {
            // Puts the word pool below the sentence area: the container's top plus 180dp plus a
            // 30dp margin.
            int X = getResources().getDimensionPixelSize(R.dimen.dp_180);
            int height = getResources().getDimensionPixelSize(R.dimen.dp_25);
            int margin = getResources().getDimensionPixelSize(R.dimen.dp_30);
            layoutWord.setPosY((int) (layoutContainer.getY()+X+margin));
            int childCount = layoutWord.getChildCount();
            for (int i = 0; i < childCount; i++) {
                TextView tv = (TextView) layoutWord.getChildAt(i);
                // Gives every tile the large text style and a fixed 25dp height, centred, each
                // time the fragment resumes.
                tv.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
                tv.setLayoutParams(layoutParams);
                tv.setGravity(Gravity.CENTER);
            }
        }

    }

    /**
     * 添加作答内容
     */
    private void addAnswer() {
        // Answer id, content and creation date stay null; only the list form of the answer is
        // filled.
        GameAnswer gameAnswer = new GameAnswer();
        gameAnswer.setAnsGid(null);
        gameAnswer.setAnsContent(null);
        gameAnswer.setCreateDate(null);
        gameAnswer.setPagerGid(model.getPaperGid());//课次id
        gameAnswer.setGameGid(model.getGid());//游戏id
        // Identifies the signed-in user the answer belongs to.
        gameAnswer.setUserGid(DataContainer.accountGid());
        gameAnswer.setGameType(model.getGameType());
        // Whole seconds, truncated: 12.9 s since view creation gives 12.
        int spendTime = (int)((System.currentTimeMillis() - startDoTime)/1000);
        gameAnswer.setSpendTime(spendTime);
        List<String> ansList = new ArrayList<>();
        // The list holds the single joined answer string.
        ansList.add(userAnswer);
        gameAnswer.setAnsContentList(ansList);
        pagesAnswerList.add(gameAnswer);
    }

    private void flyUp(TextView v){
        // On the first fly-up the tile's pool position is recorded; fallDown later works out row
        // moves relative to this home spot.
        PointXY sentencePosition = (PointXY) v.getTag(R.id.sentencePosition);
        if (sentencePosition==null){
            PointXY pointXY = new PointXY();
            pointXY.left = v.getX();
            pointXY.top = v.getY();
            v.setTag(R.id.sentencePosition,pointXY);
        }
        // Row index for the new tile; with a 600px row, 500px filled, an 80px tile and a 20px gap,
        // (500+80+20)/600 = 1, so it goes to the second row.
        int lineNum = ((int)linearLayoutContainerWidth+v.getWidth()+ KMDisplayUtil.dp2px(getActivity(),10))/layoutMakeSenOne.getWidth();
        int space = KMDisplayUtil.dp2px(getActivity(),10);
        float xDiff = 0;
        float yDiff = 0;
        // For a row index above 2 no branch runs, so both offsets stay 0 and the width counter is
        // not advanced.
        if (lineNum == 0) {
            // The offsets move the tile from its layout spot to the next free x in the first row
            // at the container's top.
            xDiff = layoutContainer.getX() + linearLayoutContainerWidth - v.getX();
            yDiff = layoutContainer.getY() - v.getY();
            linearLayoutContainerWidth += v.getWidth()+space;
        }else if(lineNum==1){
            // Subtracts one full row width from the filled width to get the x position inside the
            // second row.
            xDiff = layoutContainer.getX() + (linearLayoutContainerWidth -lineNum*layoutMakeSenOne.getWidth()) -v.getX();
            yDiff = layoutContainer.getY() + layoutMakeSenTwo.getY()+space - v.getY();
            linearLayoutContainerWidth += v.getWidth()+space;
        }else if(lineNum==2){
            // Subtracts two row widths for the third row, placing the tile under the third row's
            // top.
            xDiff = layoutContainer.getX() + (linearLayoutContainerWidth -lineNum*layoutMakeSenTwo.getWidth()) - v.getX();
            yDiff = layoutContainer.getY() + layoutMakeSenThree.getY()+space - v.getY();
            linearLayoutContainerWidth += v.getWidth()+space;
        }
        // Both axes animate together over 700 ms, from no translation to the computed offset.
        objectAnimatorX = ObjectAnimator.ofFloat(v, "translationX", 0, xDiff);
        objectAnimatorX.setDuration(700);
        objectAnimatorX.setRepeatCount(0);
        objectAnimatorX.start();
        objectAnimatorY = ObjectAnimator.ofFloat(v, "translationY", 0, yDiff);
        objectAnimatorY.setDuration(700);
        objectAnimatorY.setRepeatCount(0);
        objectAnimatorY.start();
        // Records the tile's slot in selection order, which fallDown uses to shift later tiles.
        v.setTag(R.id.sortPosition,sortIndex);
        selectedViews.add(v);
        sortIndex++;
        v.setTag(R.id.isFlyUp,1);
    }


    private void fallDown(TextView v){
        // Animating translation back to 0 returns the tile to its layout spot in the pool.
        objectAnimatorX = ObjectAnimator.ofFloat(v, "translationX", 0);
        objectAnimatorX.setDuration(700);
        objectAnimatorX.setRepeatCount(0);
        objectAnimatorX.start();
        objectAnimatorY = ObjectAnimator.ofFloat(v, "translationY", 0);
        objectAnimatorY.setDuration(700);
        objectAnimatorY.setRepeatCount(0);
        objectAnimatorY.start();
        float textWidth = v.getWidth();
        // Index of this tile in selectedViews, read before it is changed.
        int removeId = (Integer) v.getTag(R.id.sortPosition);
        // Each later tile's slot drops by one to fill the gap, and the removed tile's slot becomes
        // -1.
        for (int i = removeId; i < selectedViews.size(); i++) {
            if (i!=removeId) {
                int tagIndex = (Integer) selectedViews.get(i).getTag(R.id.sortPosition);
                tagIndex--;
                selectedViews.get(i).setTag(R.id.sortPosition,tagIndex);
            }else {
                v.setTag(R.id.sortPosition,-1);
            }
        }
        // After removal, the tiles that followed the removed one now start at removeId.
        selectedViews.remove(v);
        if (removeId != -1) {
            for (int i = removeId; i < selectedViews.size(); i++) {
                float lastTextWidth = selectedViews.get(i).getWidth();
                float distance = 0;
                float distanceX = 0;
                float distanceY = 0;
                // Where a following tile would land if moved left by the removed width and a 10dp
                // gap, measured from the container's left edge.
                distance = selectedViews.get(i).getX() -layoutContainer.getX() -textWidth - KMDisplayUtil.dp2px(getActivity(),10);
                // Non-negative means the tile still fits on its row, so only its x translation
                // changes, computed against its recorded home left.
                if (distance >= 0 ) {
                    PointXY sentencePosition = (PointXY) selectedViews.get(i).getTag(R.id.sentencePosition);
                    distanceX = distance + layoutContainer.getX() - sentencePosition.left;
                    ObjectAnimator animatorTraX = ObjectAnimator.ofFloat(selectedViews.get(i), "translationX",distanceX );
                    animatorTraX.setDuration(1000);
                    animatorTraX.setRepeatCount(0);
                    animatorTraX.start();
                } else if(distance < 0 && lastTextWidth - textWidth <= 0){
                    PointXY sentencePosition = (PointXY) selectedViews.get(i).getTag(R.id.sentencePosition);
                    distanceX = layoutContainer.getRight()-selectedViews.get(i).getRight() - sentencePosition.left;
                    objectAnimatorX = ObjectAnimator.ofFloat(selectedViews.get(i), "translationX",distanceX);
                    objectAnimatorX.setDuration(1000);
                    objectAnimatorX.setRepeatCount(0);
                    objectAnimatorX.start();
                    distanceY = selectedViews.get(i).getTop() - layoutMakeSenOne.getHeight() - sentencePosition.top;
                    objectAnimatorY = ObjectAnimator.ofFloat(selectedViews.get(i), "translationY",distanceY);
                    objectAnimatorY.setDuration(1000);
                    objectAnimatorY.setRepeatCount(0);
                    objectAnimatorY.start();
                }
            }
            // Frees the removed tile's width and gap so the next fly-up fills the vacated space.
            linearLayoutContainerWidth -= textWidth + KMDisplayUtil.dp2px(getActivity(),10);
            sortIndex--;
        }
        // Marks the tile as back in the pool so the next tap flies it up again.
        v.setTag(R.id.isFlyUp,0);
    }

    /**
     * Despite the name it does not check the answer; it only joins the selected tile texts in tap
     * order with "|", the same separator the content uses, and stores the result in userAnswer.
     */
    public void judgeIsAllRight(){
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < selectedViews.size(); i++) {
            TextView textView = selectedViews.get(i);
            if (textView.getText() != null) {
                builder.append(textView.getText());
                if(i<(selectedViews.size()-1)){
                    builder.append("|");
                }
            }
        }
        userAnswer = builder.toString();
    }

    /**
     * Shows the given image as a centred long toast; the field keeps the latest toast.
     */
    private void showToast(ImageView imageView){
        toast = new Toast(getActivity());
        toast.setView(imageView);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the loaded sounds when the fragment is destroyed; the pool cannot play afterwards.
        if(soundPool!=null){
            soundPool.release();
        }
    }

    /**
     * Called after a press on a non-last page, once the 4 second delay ends.
     */
    public void setNextToPageListener(NextToPageListener nextToPageListener) {
        this.nextToPageListener = nextToPageListener;
    }

    /**
     * Receives the shared answer list when the last page is submitted.
     */
    public void setSubmitData(SubmitListener submit) {
        this.submitListener = submit;
    }

    /**
     * Implemented by the host to send all collected page answers.
     */
    interface SubmitListener{
        void submitData(List<GameAnswer> gameAnswerList);
    }

    /**
     * Implemented by the host to show the next game page.
     */
    interface NextToPageListener{
        void nextToPage();
    }
}
