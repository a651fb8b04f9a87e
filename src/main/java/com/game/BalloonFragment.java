/*
 * A two-balloon quiz page. setData stores the question model, the shared answer list and the
 * answer pattern, then initParams fills the views and puts the correct answer and the distractor
 * into the two balloons in random order. Tapping a balloon plays its frame animation, stores its
 * text in chooseAnswer, and judgeResult plays the right or wrong sound. The pass button adds a
 * GameAnswer to the shared list. On the last page it hands the list to SubmitListener; on other
 * pages it calls NextToPage after one second. chooseAnswer, isAllRight and isAdvancing carry state
 * between these click handlers.
 */
package com.game;

import android.app.Fragment;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.game.data.GameAnswer;
import com.game.data.GameDetailModel;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 爆气泡游戏
 */

public class BalloonFragment extends Fragment {

    private TextView tvPass;
    private TextView tvAnswerOne;//选项1
    private TextView tvAnswerTwo;//选项2
    private TextView tvTitle; //游戏标题
    private TextView tvQuestion; //游戏题目
    private SimpleDraweeView backgroundImage; //游戏背景

    private RelativeLayout relativeLayout; // 父布局

    private AnimationDrawable anim1; //帧动画1
    private AnimationDrawable anim2; //帧动画2

    private LinearLayout answerOneLayout;//选项1布局
    private LinearLayout answerTwoLayout;//选项2布局

    private String chooseAnswer;      //用户选择的答案
    private SoundPool soundPool;
    /**
     * Sound IDs returned by SoundPool.load: the first is played for a correct choice and the
     * second for a wrong one in judgeResult.
     */
    private int soundId1 = 0;
    private int soundId2 = 0;
    private Toast toast;
    /**
     * Set through setNextToPageListener and called only from the pass button's delayed runnable.
     */
    private NextToPage nextToPageListener = null;
    private GameDetailModel gameDetailModel; //页面数据
    /**
     * Written by judgeResult on each balloon tap, so it reflects only the most recently tapped
     * balloon when the pass button is pressed.
     */
    private boolean isAllRight = false;
    private boolean isLastPage = false; //是否是最后一个页面

    private SubmitListener submitListener = null;
    /**
     * The list passed in by setData, not a copy: addAnswer appends to it, and the same object is
     * given to SubmitListener on the last page.
     */
    private List<GameAnswer> userAnswerList = null; //用户回答列表
    private int ansPattern = 0;  //答题模式:0:既可以单选也可以多选，1：单选，2：多选
    private long startDoTime = 0; //开始答题时间
    /**
     * True while a page advance is scheduled, so repeated pass taps during the one-second delay
     * are ignored; the runnable and setData clear it.
     */
    private boolean isAdvancing = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_balloon_game, container, false);
        relativeLayout = view.findViewById(R.id.relativeLayout);
        backgroundImage = view.findViewById(R.id.backgroundImage);
        tvPass = view.findViewById(R.id.tv_pass);
        tvQuestion = view.findViewById(R.id.tv_question);
        tvAnswerOne = view.findViewById(R.id.tv_answer_one);
        tvAnswerTwo = view.findViewById(R.id.tv_answer_two);
        answerOneLayout = view.findViewById(R.id.answerOneLayout);
        answerTwoLayout = view.findViewById(R.id.answerTwoLayout);
        tvTitle = view.findViewById(R.id.tv_title);   //游戏标题
        // The casts need each balloon layout's background to be an AnimationDrawable; any other
        // drawable makes them throw ClassCastException.
        anim1 = (AnimationDrawable) answerOneLayout.getBackground();
        anim2 = (AnimationDrawable) answerTwoLayout.getBackground();

        // Fills the views if setData already ran before the view existed; if it has not,
        // initParams returns at its null-model check and setData fills them later.
        initParams();
        // API 22 and above use SoundPool.Builder; API 21 and below use the older constructor with
        // the same two-stream limit and system stream type.
        if (Build.VERSION.SDK_INT > 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入音频数量
            builder.setMaxStreams(2);
            //AudioAttributes是一个封装音频各种属性的类
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
            //加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            /**
             * 第一个参数：int maxStreams：SoundPool对象的最大并发流数
             * 第二个参数：int streamType：AudioManager中描述的音频流类型
             *第三个参数：int srcQuality：采样率转换器的质量。 目前没有效果。 使用0作为默认值。
             */
            soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
        }
        // Priority 1 is passed for both sounds; the returned IDs are kept for soundPool.play.
        soundId1 = soundPool.load(getActivity(), R.raw.circle_right, 1);
        soundId2 = soundPool.load(getActivity(), R.raw.circle_wrong, 1);

        answerOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The background is set back to anim1 before starting because the delayed runnable
                // below replaces it with the static balloon image.
                answerOneLayout.setBackground(anim1);
                anim1.start();
                chooseAnswer = tvAnswerOne.getText().toString();
                judgeResult();
                // The Handler is created inside onClick on the UI thread, so the restore runs on
                // the main thread 1500 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        anim1.stop();
                        answerOneLayout.setBackgroundResource(R.mipmap.balloon);
                    }
                }, 1500);
            }
        });
        answerTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the first balloon, but the static image comes back after 1100 ms
                // instead of 1500 ms.
                answerTwoLayout.setBackground(anim2);
                anim2.start();
                chooseAnswer = tvAnswerTwo.getText().toString();
                judgeResult();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        anim2.stop();
                        answerTwoLayout.setBackgroundResource(R.mipmap.balloon);
                    }
                }, 1100);
            }
        });
        // The button starts blue, judgeResult sets it back to blue after a wrong choice, and it
        // turns bright green when a page advance is scheduled.
        tvPass.setBackgroundColor(getResources().getColor(R.color.Blue));
        tvPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdvancing) return;
                // This stays null until a balloon is tapped. It is cleared once the answer is
                // recorded, so each answer needs a new balloon tap.
                if (chooseAnswer == null) {
                    Toast.makeText(getActivity(), "请选择答案", Toast.LENGTH_LONG).show();
                    return;
                }
                // Every accepted press records an entry, so in pattern 2 a wrong attempt followed
                // by a correct one leaves two entries in the list.
                addAnswer();
                chooseAnswer = null;
                if (isLastPage) { //最后一页，提交数据
                    if (submitListener != null) {
                        submitListener.submitData(userAnswerList);
                    }
                } else {
                    // Copies isAllRight at press time, so balloon taps made during the delay
                    // cannot change whether this press advances.
                    final boolean finalIsAllRight = isAllRight;
                    tvPass.setBackgroundColor(getResources().getColor(R.color.colorBrightGreen));
                    // Example: pattern 2 with a wrong choice gives false, so the user can choose
                    // again and press again; pattern 1 or 0 gives true and blocks further presses
                    // until the runnable runs.
                    isAdvancing = ansPattern != 2 || finalIsAllRight;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isAdvancing = false;
                            // Pattern 2 advances only on a correct choice; patterns 1 and 0
                            // always advance.
                            if (ansPattern == 2) { //多项选择
                                if (finalIsAllRight) {
                                    nextToPageListener.nextToPage();
                                }
                            } else { //单选
                                nextToPageListener.nextToPage(); //跳转到下一页
                            }
                        }
                    }, 1000);
                }
            }
        });
        // Spend time in addAnswer is measured from this moment.
        startDoTime = System.currentTimeMillis();
        return view;
    }

    /**
     * Needs setData to have supplied the model and the answer list. The spend time is whole
     * seconds, truncated: 2999 ms gives 2. The chosen text goes into a one-element content list,
     * and the GID, content and date fields are left null.
     */
    private void addAnswer() {
        GameAnswer answer = new GameAnswer();
        answer.setAnsGid(null);                   //答案GID，
        answer.setAnsContent(null);               //回答内容
        answer.setCreateDate(null);
        answer.setPagerGid(gameDetailModel.getPaperGid()); //试卷GID
        answer.setGameGid(gameDetailModel.getGid()); //游戏GID
        answer.setUserGid(DataContainer.accountGid()); //用户GID
        answer.setGameType(gameDetailModel.getGameType()); //游戏类型
        int mSpendTime = (int) ((System.currentTimeMillis() - startDoTime) / 1000);
        answer.setSpendTime(mSpendTime);
        List<String> ansList = new ArrayList<>();
        ansList.add(chooseAnswer);
        answer.setAnsContentList(ansList);
        userAnswerList.add(answer);
    }

    /**
     * 初始化赋值
     */
    private void initParams() {
        // Without a model there is nothing to show, so the views keep their layout defaults.
        if (gameDetailModel == null) {
            return;
        }
        String bgUrl = gameDetailModel.getBg_img(); //背景图
        // A URL loads into the drawee view; otherwise the parent layout gets a fallback image.
        // Neither branch runs before the view is created.
        if (bgUrl != null && backgroundImage != null) {
            backgroundImage.setImageURI(bgUrl);
        } else if (backgroundImage != null) {
            relativeLayout.setBackgroundResource(R.mipmap.bg_circle);
        }
        String title = gameDetailModel.getTitle();
        if (title != null && tvTitle != null) {
            tvTitle.setText(title);
        }
        if (tvPass != null) {
            // The last page shows a submit label, matching the pass handler's branch that calls
            // SubmitListener instead of advancing.
            if (isLastPage)
                tvPass.setText("提交");
            else
                tvPass.setText("进入下一个游戏");

        }
        if (tvQuestion != null) { //游戏题目
            tvQuestion.setText(gameDetailModel.getContent());
        }

        // Stops both balloon animations so that reloading data does not leave a balloon
        // mid-animation.
        if (anim1 != null && anim2 != null) {
            anim1.stop();
            anim2.stop();
        }
        if (gameDetailModel != null) {
            String dist_answer = gameDetailModel.getDisturb_answer();
            String answer = gameDetailModel.getAnswer();
            if (dist_answer != null || answer != null) {
                //答案和干扰项随机放在两个框
                final int[] location = {1, 2};
                // Math.random() is in [0,1), so times 2 and truncated gives 0 or 1. For example,
                // 0.73 gives 1.46, which truncates to 1 and puts the answer in the first balloon;
                // 0 puts the distractor first.
                int num = (int) (Math.random() * location.length);
                if (location[num] == location[0]) {
                    //创建者令干扰项和答案随机放在两个选择框
                    if (tvAnswerOne != null && tvAnswerTwo != null) {
                        tvAnswerOne.setText(dist_answer);
                        tvAnswerTwo.setText(answer);
                    }
                } else if (location[num] == location[1]) {
                    if (tvAnswerOne != null && tvAnswerTwo != null) {
                        tvAnswerOne.setText(answer);
                        tvAnswerTwo.setText(dist_answer);
                    }
                }
            }

        }
    }

    /**
     * @param gameDetailModel 游戏数据
     * @param isLastPage      是否是最后一页
     * @param userAnswerList  用户回答问题的列表
     * @param ansPattern      //答题模式:0:既可以单选也可以多选，1：单选，2：多选
     */
    public void setData(GameDetailModel gameDetailModel, boolean isLastPage, List<GameAnswer> userAnswerList, int ansPattern) {
        // A null model is ignored, and the previous page's data stays in place.
        if (gameDetailModel == null)
            return;
        this.gameDetailModel = gameDetailModel;
        this.isLastPage = isLastPage;
        this.ansPattern = ansPattern;
        this.userAnswerList = userAnswerList;
        // Reset so that a new page accepts the pass button even if an advance from the previous
        // page was still pending.
        isAdvancing = false;
        initParams();
    }


    /**
     * 判断用户回答结果
     */
    private void judgeResult() {
        // The check is an exact string match against the model's answer. Because the balloon text
        // came from that field or from the distractor, only the balloon holding the answer
        // matches.
        if (chooseAnswer != null) { //判断结果
            if (chooseAnswer.equals(gameDetailModel.getAnswer()))
                isAllRight = true;
            else {
                isAllRight = false;
                tvPass.setBackgroundColor(getResources().getColor(R.color.Blue));
            }
        }
        // The sound is chosen from isAllRight, so each tap plays either the right sound or the
        // wrong sound.
        if (isAllRight) {
            soundPool.play(soundId1, 1f, 1f, 1, 0, 1f);
        } else {
            soundPool.play(soundId2, 1f, 1f, 1, 0, 1f);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After release the pool and its loaded sound IDs can no longer be played.
        if (soundPool != null) {
            soundPool.release();  //soundPool泄露
        }
        //帧动画停止
        if (anim1 != null) {
            anim1.stop();
        }
        if (anim2 != null) {
            anim2.stop();
        }
    }

    public void setNextToPageListener(NextToPage listener) {
        this.nextToPageListener = listener;
    }

    /*回调接口,跳转到下一页*/
    interface NextToPage {
        void nextToPage();
    }

    public void setSubmitData(SubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    /**
     * Receives the whole shared answer list once the pass button is pressed on the last page.
     */
    interface SubmitListener { //提交答案
        void submitData(List<GameAnswer> userAnswerList);
    }
}
