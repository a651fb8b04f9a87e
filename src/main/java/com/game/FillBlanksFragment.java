/*
 * Runs one fill-in-the-blank page. initParams splits the model's content into one text line per
 * newline and replaces each bracket with a padded bracket. It stacks the lines under the tips view
 * and lays out shuffled answer chips, made from the right and distractor answers. Chips are
 * dragged onto the lines through onTouch, and tapping a raised chip animates it back. On the pass
 * button, judgeRight groups the raised chips by the line their last finger position falls in,
 * orders each group left to right, and compares the joined text with the model answer. The outcome
 * is then recorded in the shared answer list, which is either submitted on the last page or
 * followed by moving to the next page.
 */
package com.game;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.game.view.PointXY;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Its setData may be called before or after the view exists, because onCreateView calls initParams
 * again once the views are found.
 */
public class FillBlanksFragment extends Fragment implements View.OnTouchListener {

    /**
     * One TextView per parsed content line, added straight to backgroundLayout. They are kept here
     * so the next initParams can remove them, since they do not live in layoutContainer.
     */
    private List<TextView> subjectViewList;
    private List<String> subjectStringList;
    /**
     * Chips the user has released at least once and not sent back down, in release order, without
     * duplicates.
     */
    private List<TextView> userAnswerViewList;
    /**
     * Rebuilt by judgeRight: the chips grouped by line in line order, each group sorted by
     * horizontal position.
     */
    private List<TextView> sortUserAnswerView;
    /**
     * Every chip label, distractor answers first and right answers after, then shuffled.
     */
    private List<String> questionList;
    private List<GameAnswer> answerList;

    private SimpleDraweeView backgroundImageView;
    private GameDetailModel model;
    private Button btnPass;
    private boolean isLastPage;
    private LinearLayout layoutContainer;
    private RelativeLayout backgroundLayout;
    /**
     * Number of closing brackets on each parsed line, index-aligned with subjectStringList and
     * subjectViewList.
     */
    private List<Integer> recordSpanBracketCount;

    private ObjectAnimator objectAnimatorX;
    private ObjectAnimator objectAnimatorY;
    private int soundId1 = 0;
    private int soundId2 = 0;
    private NextToPageListener nextToPageListener = null;
    /**
     * Count of closing brackets across all lines. A full-width or ASCII ')' each counts as one
     * blank.
     */
    private int totalBrackets = 0;
    private SoundPool soundPool;
    private Toast toast;
    private TextView tvTips;
    private SubmitListener submitListener = null;

    /**
     * Last answer string built by judgeRight, its parts joined with '|'. It keeps its old value
     * when judgeRight finds no sorted chips.
     */
    private String userAnswer;
    /**
     * Only value 2 triggers the right/wrong image, the sound, and the rule that a wrong answer
     * keeps the player on the page.
     */
    private int ansPattern = 0;
    private long startDoTime = 0;
    /**
     * True during the 4000 ms wait before moving on, so further pass-button presses are ignored.
     * setData clears it for the new page.
     */
    private boolean isAdvancing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fill_blank, container, false);
        backgroundLayout = view.findViewById(R.id.root_layout);
        backgroundImageView = view.findViewById(R.id.background_image_View);
        btnPass = view.findViewById(R.id.btn_pass);
        layoutContainer = view.findViewById(R.id.layoutContainer);
        tvTips = view.findViewById(R.id.tv_tips);
        initParams();
        // Above API 21 the builder is used with a legacy system stream type. Otherwise the older
        // constructor is used. Both allow at most two streams.
        if (Build.VERSION.SDK_INT > 21) {
            SoundPool.Builder mSound = new SoundPool.Builder();
            mSound.setMaxStreams(2);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
            mSound.setAudioAttributes(attrBuilder.build());
            soundPool = mSound.build();
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
        }
        // The ids returned here are what the pass-button handler plays: the first for an all-right
        // answer, the second for a wrong one.
        soundId1 = soundPool.load(getActivity(), R.raw.welldone, 1);
        soundId2 = soundPool.load(getActivity(), R.raw.tryagain, 1);
        // Spend time in addAnswer is measured from this moment, so it counts from view creation
        // rather than from setData.
        startDoTime = System.currentTimeMillis();
        return view;
    }

    /**
     * The answer list is kept by reference, so entries appended by addAnswer are visible to the
     * caller and are the same list handed to the submit listener.
     */
    public void setData(GameDetailModel gameDetailModel, boolean isLastPage, List<GameAnswer> answerList, int ansPattern) {
        this.model = gameDetailModel;
        this.isLastPage = isLastPage;
        this.ansPattern = ansPattern;
        this.answerList = answerList;
        isAdvancing = false;
        initParams();
    }

    /**
     * Resets all per-page state before rebuilding, so calling it again does not leave the previous
     * page's lines or chips on screen. With views still null, most steps are skipped, and the
     * rebuild happens again from onCreateView.
     */
    public void initParams() {
        userAnswerViewList = new ArrayList<>();
        subjectStringList = new ArrayList<>();
        recordSpanBracketCount = new ArrayList<>();
        questionList = new ArrayList<>();
        sortUserAnswerView = new ArrayList<>();
        totalBrackets = 0;
        if (backgroundLayout != null && subjectViewList != null) {
            for (TextView tv : subjectViewList) {
                backgroundLayout.removeView(tv);
            }
        }
        subjectViewList = new ArrayList<>();
        if (layoutContainer != null) {
            layoutContainer.removeAllViews();
        }
        // Without a model only the reset above happens, and the page stays empty.
        if (model == null) return;
        String bg_img = model.getBg_img();
        if (bg_img != null && backgroundImageView != null) {
            backgroundImageView.setImageURI(bg_img);
        } else if (backgroundLayout != null) {
            backgroundLayout.setBackgroundResource(R.mipmap.bg_bankedcloze);
        }
        if (model.getContent() != null) {
            if (getActivity() != null && backgroundLayout != null) {
                String content = model.getContent().toString();
                if (content == null || "".equals(content)) return;
                StringBuilder question = new StringBuilder();
                int count = 0;
                int secondBracketCount = 0;
                // Text outside brackets is copied as is. Each closing bracket adds one to the
                // count for the current line and to totalBrackets.
                for (int w = 0; w < content.length(); w++) {
                    char charIn = content.charAt(w);
                    if ('\n' != charIn && ')' != charIn && '(' != charIn && '（' != charIn && '）' != charIn) {
                        question.append(content.charAt(w));
                        continue;
                    }
                    if (charIn == '\n') {
                        subjectStringList.add(question.toString());
                        // Deleting up to capacity clears the builder, because capacity is never
                        // less than length and delete stops at the end.
                        question.delete(0, question.capacity());
                        recordSpanBracketCount.add(count);
                        count = 0;
                        // At a newline, if the rest of the text has no further newline, the rest
                        // is parsed here as the last line and the loop
                        // stops. Without a newline, nothing is pushed in the loop, and the block
                        // below handles the whole text.
                        if (w + 1 < content.length()) {
                            String content2 = content.substring(w + 1, content.length());
                            if (content2 != null) {
                                if (!content2.contains("\n")) {
                                    StringBuilder question2 = new StringBuilder();
                                    for (int charIndex = 0; charIndex < content2.length(); charIndex++) {
                                        char charIn2 = content2.charAt(charIndex);
                                        // Example: with content "A(x)\nB(y)(z)", the first line
                                        // becomes "A(  x )" with count 1. The rest becomes "B(   y
                                        // )(   z )" with count 2, and totalBrackets ends at 3.
                                        if ('(' == charIn2 || '（' == charIn2 || ')' == charIn2 || '）' == charIn2) {
                                            if ('(' == charIn2 || '（' == charIn2) {
                                                question2.append("(   ");
                                            }
                                            if (')' == charIn2 || '）' == charIn2) {
                                                question2.append(" )");
                                                secondBracketCount++;
                                                totalBrackets++;
                                            }
                                        } else {
                                            question2.append(charIn2);
                                        }
                                    }
                                    recordSpanBracketCount.add(secondBracketCount);
                                    subjectStringList.add(question2.toString());
                                    break;
                                }
                            }
                        }
                    }

                    if (charIn == ')' || charIn == '）') {
                        question.append(" )");
                        count++;
                        totalBrackets++;
                    }
                    if (charIn == '(' || charIn == '（') {
                        question.append("(  ");
                    }
                }
                // With no newline, the loop above has already counted every bracket into
                // totalBrackets but pushed nothing. The whole text is rebuilt here without
                // counting again. For example, "I (am) a (boy)" gives one line with count 2.
                if (!content.contains("\n")) {
                    StringBuilder question2 = new StringBuilder();
                    for (int charIndex = 0; charIndex < content.length(); charIndex++) {
                        char charIn2 = content.charAt(charIndex);
                        if ('(' == charIn2 || '（' == charIn2 || ')' == charIn2 || '）' == charIn2) {
                            if ('(' == charIn2 || '（' == charIn2) {
                                question2.append("(   ");
                            }
                            if (')' == charIn2 || '）' == charIn2) {
                                question2.append(" )");
                            }

                        } else {
                            question2.append(charIn2);
                        }
                    }
                    subjectStringList.add(question2.toString());
                    // A single line holds every blank, so its count is the total.
                    recordSpanBracketCount.add(totalBrackets);
                }
                //将question数组中的元素都显示在题目的背景视图上

                int subjectID = 0;
                // Ids are set to 1, 2, 3 and so on after adding, so each later line can be placed
                // BELOW the previous line's id.
                for (int i = 0; i < subjectStringList.size(); i++) {
                    TextView tv = new TextView(getActivity(), null);
                    tv.setText(subjectStringList.get(i));
                    RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (i == 0) {
                        rllp.addRule(RelativeLayout.BELOW, tvTips.getId());
                        rllp.topMargin = 50;
                    } else {
                        if (subjectID != 0) {
                            rllp.addRule(RelativeLayout.BELOW, subjectID);
                            rllp.topMargin = 30;
                        }
                    }
                    rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    tv.setPadding(0, 3, 0, 3);
                    tv.setTextSize(24);
                    tv.setTextColor(Color.BLACK);
                    backgroundLayout.addView(tv, rllp);
                    tv.setId(i + 1);
                    subjectID = tv.getId();
                    subjectViewList.add(tv);
                }
            }
            if (btnPass != null) {
                // Label is the submit text on the last page and the go-to-next-game text
                // otherwise.
                if (isLastPage) {
                    btnPass.setText("提交");
                } else
                    btnPass.setText("进入下一个游戏");
                btnPass.setBackgroundColor(getResources().getColor(R.color.Blue));
                btnPass.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // judgeRight runs first because it fills sortUserAnswerView and
                        // userAnswer, and the checks below depend on both.
                        if (model == null || isAdvancing) return;
                        boolean isAllRight = judgeRight();
                        final boolean finalIsAllRight = isAllRight;
                        String[] rightAnswerArray = model.getAnswer().split("\\|");
                        // Accepted only when the sorted chips match the number of '|' parts in the
                        // answer. judgeRight leaves fewer when the total chip count differs from
                        // totalBrackets or when a line's count is off.
                        if (sortUserAnswerView.size() == rightAnswerArray.length) {
                            if (userAnswer != null) {
                                // One entry is appended per accepted press, so each retry after a
                                // wrong answer in mode 2 adds another entry.
                                addAnswer();
                            }
                            if (isLastPage) {
                                if (submitListener != null) {
                                    submitListener.submitData(answerList);
                                }
                            } else {
                                if (ansPattern == 2) {
                                    ImageView iv = new ImageView(getActivity(), null);
                                    if (isAllRight) {
                                        Glide.with(getActivity()).load(R.mipmap.right).into(iv);
                                        showToast(iv);
                                        soundPool.play(soundId1, 1.0f, 1.0f, 1, 0, 1.0f);
                                    } else {
                                        Glide.with(getActivity()).load(R.mipmap.wrong).into(iv);
                                        showToast(iv);
                                        soundPool.play(soundId2, 1.0f, 1.0f, 1, 0, 1.0f);
                                        // judgeRight turned the button bright green, so a wrong
                                        // answer resets it to blue. A right answer leaves it
                                        // green.
                                        btnPass.setBackgroundColor(getResources().getColor(R.color.Blue));
                                    }
                                }
                                // After 4000 ms, modes 1 and 0 always move on. Mode 2 moves on
                                // only when every blank was right; otherwise the player stays on
                                // this page to retry.
                                isAdvancing = ansPattern != 2 || finalIsAllRight;
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        isAdvancing = false;
                                        if (ansPattern == 2) {
                                            if (finalIsAllRight) {
                                                nextToPageListener.nextToPage();
                                            }
                                        } else {
                                            nextToPageListener.nextToPage();
                                        }
                                    }
                                }, 4000);
                            }
                        } else {
                            // The message says the answer count is wrong and that extra chips in
                            // the brackets can be tapped to send them back down.
                            Toast.makeText(getActivity(), "答案数量不对,提交失败,括号里多余的答案点击飞下来", Toast.LENGTH_LONG).show();
                        }
                    }
                });


            }
            // Either field may be null independently. Only non-null ones add chips, and duplicate
            // labels stay as separate chips.
            if (model.getAnswer() != null || model.getDisturb_answer() != null) {
                if (model.getDisturb_answer() != null) {
                    String[] disturbAnswer = model.getDisturb_answer().split("\\|");
                    questionList.addAll(Arrays.asList(disturbAnswer));
                }
                if (model.getAnswer() != null) {
                    String[] rightAnswer = model.getAnswer().split("\\|");
                    questionList.addAll(Arrays.asList(rightAnswer));
                }
                Collections.shuffle(questionList);
            }

            if (getActivity() != null && layoutContainer != null) {
                for (String s : questionList) {
                    TextView textView = new TextView(getActivity(), null);
                    textView.setText(s);
                    textView.setBackground(getResources().getDrawable(R.drawable.background_sentence));
                    textView.setTextSize(20);
                    // onTouch returns false, so the view's own handling still runs and taps reach
                    // the click listener below.
                    textView.setOnTouchListener(this);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if ((int) view.getTag(R.id.isFlyUp) == 1) {
                                fallDown((TextView) view);
                            }
                        }
                    });
                    layoutContainer.addView(textView);
                    // The tag starts at 0 (resting). The click listener casts it to int, so every
                    // chip must carry it before it can be clicked.
                    textView.setTag(R.id.isFlyUp, 0);
                }
            }
            // Margins are set after all chips are added, when each child already has LinearLayout
            // params from addView.
            if (layoutContainer != null) {
                int wordCount = layoutContainer.getChildCount();
                for (int a = 0; a < wordCount; a++) {
                    TextView tv = (TextView) layoutContainer.getChildAt(a);
                    LinearLayout.LayoutParams rllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
                    int leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_10);
                    int bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_30);
                    rllp.leftMargin = leftMargin;
                    rllp.bottomMargin = bottomMargin;
                    tv.setLayoutParams(rllp);
                }
            }

        }
    }

    /**
     * Builds one record for this page. Ids, content and date are left null, and the answer is a
     * one-element list holding userAnswer.
     */
    private void addAnswer() {
        GameAnswer answer = new GameAnswer();
        answer.setAnsGid(null);
        answer.setAnsContent(null);
        answer.setCreateDate(null);
        answer.setPagerGid(model.getPaperGid());
        answer.setGameGid(model.getGid());
        answer.setUserGid(DataContainer.accountGid());
        answer.setGameType(model.getGameType());
        // Whole seconds since onCreateView, rounded down. For example, 95,400 ms gives 95.
        answer.setSpendTime((int) ((System.currentTimeMillis() - startDoTime) / 1000));
        List<String> list = new ArrayList<>();
        list.add(userAnswer);
        answer.setAnsContentList(list);
        answerList.add(answer);
    }

    /**
     * Shows the right/wrong image as a centered, long-duration toast.
     */
    private void showToast(ImageView iv) {
        toast = new Toast(getActivity());
        toast.setView(iv);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Returns true only when the chips, read line by line and left to right, join with '|' into
     * exactly the model answer. For example, chips "am" and "boy" on one line give "am|boy".
     */
    private boolean judgeRight() {
        btnPass.setBackgroundColor(getResources().getColor(R.color.colorBrightGreen));
        sortUserAnswerView.clear();
        // Grouping runs only when the number of raised chips equals the number of blanks.
        // Otherwise sortUserAnswerView stays empty and the result is false.
        if (totalBrackets == userAnswerViewList.size()) {  //新的每一行
            for (int i = 0; i < subjectViewList.size(); i++) {
                List<TextView> listTv = new ArrayList<>();
                TextView things = subjectViewList.get(i);
                int[] thingsOnScreen = new int[2];
                things.getLocationOnScreen(thingsOnScreen);
                for (TextView tv : userAnswerViewList) {
                    PointXY pointXY = (PointXY) tv.getTag(R.id.sentencePosition);
                    // A chip belongs to a line when its last recorded raw finger Y lies strictly
                    // between the line's top on screen and its bottom.
                    if (pointXY.top > thingsOnScreen[1] && pointXY.top < thingsOnScreen[1] + things.getHeight()) {
                        listTv.add(tv);
                    }
                }
                if (i < recordSpanBracketCount.size()) {
                    // A line whose chip count differs from its bracket count stops grouping. Later
                    // lines are not added, and the count check in the click handler then fails.
                    if (listTv.size() != recordSpanBracketCount.get(i)) break;
                }
                TextView firstTv = null;
                if (!listTv.isEmpty()) {
                    firstTv = listTv.get(0);
                }
                // Passes repeat, each swapping neighbours when the previous chip lies to the right
                // of the current one. At j = 0 the chip is compared with itself, so no swap
                // happens.
                for (int pass = 1; pass < listTv.size(); pass++) {
                    // Each pass is an adjacent-swap pass. For example, lefts 300, 100, 200 become
                    // 100, 300, 200 at j = 1 and then 100, 200, 300 at j = 2. Size minus one
                    // passes are enough to sort any group.
                    firstTv = listTv.get(0);
                    for (int j = 0; j < listTv.size(); j++) {
                        TextView secondTv = listTv.get(j);
                        PointXY firstPoint = (PointXY) firstTv.getTag(R.id.sentencePosition);
                        PointXY secondPoint = (PointXY) secondTv.getTag(R.id.sentencePosition);
                        if (firstPoint.left > secondPoint.left) {
                            listTv.remove(j - 1);
                            listTv.add(j - 1, secondTv);
                            listTv.remove(j);
                            listTv.add(j, firstTv);
                        }
                        firstTv = listTv.get(j);
                    }
                }
                // Groups are appended in line order, so the final sequence follows reading order.
                sortUserAnswerView.addAll(listTv);
            }
        }
        boolean isAllRight = false;
        if (!sortUserAnswerView.isEmpty()) {
            String answer = model.getAnswer();  //正确答案
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < sortUserAnswerView.size(); i++) {
                TextView tvword = sortUserAnswerView.get(i);
                if (tvword != null) {
                    stringBuilder.append(tvword.getText().toString());
                }
                if (i != sortUserAnswerView.size() - 1) {
                    stringBuilder.append("|");
                }
            }
            userAnswer = stringBuilder.toString();
            // Compared as exact strings, so spacing and case in the chip text must match the
            // answer.
            isAllRight = answer.equals(stringBuilder.toString());
        }
        return isAllRight;
    }

    /**
     * Sends a raised chip back. The single-value animators run from the current translation to 0
     * over 600 ms. The chip is then marked resting and dropped from the raised list, so it no
     * longer counts as an answer.
     */
    private void fallDown(TextView view) {

        objectAnimatorX = ObjectAnimator.ofFloat(view, "translationX", 0f);
        objectAnimatorX.setDuration(600);
        objectAnimatorX.setRepeatCount(0);
        objectAnimatorX.start();

        objectAnimatorY = ObjectAnimator.ofFloat(view, "translationY", 0f);
        objectAnimatorY.setDuration(600);
        objectAnimatorY.setRepeatCount(0);
        objectAnimatorY.start();

        view.setTag(R.id.isFlyUp, 0);

        if (userAnswerViewList.contains(view)) {
            userAnswerViewList.remove(view);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the loaded sounds. Nothing plays after this.
        if (soundPool != null) {
            soundPool.release();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            // getX/getY are relative to the view. They are mapped through its matrix and added to
            // the translation, which moves the chip by the finger's offset from its origin on each
            // move.
            case MotionEvent.ACTION_MOVE:
                float xMove = event.getX() - 0.0f;
                float yMove = event.getY() - 0.0f;
                float[] arrayOfFloat = {xMove, yMove};
                v.getMatrix().mapVectors(arrayOfFloat);
                v.setTranslationX(v.getTranslationX() + arrayOfFloat[0]);
                v.setTranslationY(v.getTranslationY() + arrayOfFloat[1]);
                PointXY pointFirst = new PointXY();
                // Raw screen coordinates of the finger are stored as the chip's position.
                // judgeRight compares these with getLocationOnScreen values, so both are in screen
                // space.
                pointFirst.left = event.getRawX();
                pointFirst.top = event.getRawY();
                v.setTag(R.id.sentencePosition, pointFirst);
                break;
            case MotionEvent.ACTION_UP:
                // Any release marks the chip raised and adds it once to the raised list, even when
                // it was not moved.
                v.setTag(R.id.isFlyUp, 1);
                if (!userAnswerViewList.contains((TextView) v)) {
                    userAnswerViewList.add((TextView) v);
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed.
        return false;
    }

    /**
     * Called after the 4000 ms delay when the page is not the last. In mode 2 it is called only if
     * every blank was right.
     */
    interface NextToPageListener {
        void nextToPage();
    }

    /**
     * Must be set before the first non-final page is passed, because the delayed call uses it
     * without a null check.
     */
    public void setNextToPageListener(NextToPageListener listener) {
        nextToPageListener = listener;
    }

    /**
     * Only used on the last page. If it is left null, that page's answers are recorded but not
     * sent.
     */
    public void setSubmitData(SubmitListener listener) {
        submitListener = listener;
    }

    /**
     * Receives the shared answer list, including the entry just added for the final page.
     */
    interface SubmitListener {
        void submitData(List<GameAnswer> answerList);
    }
}
