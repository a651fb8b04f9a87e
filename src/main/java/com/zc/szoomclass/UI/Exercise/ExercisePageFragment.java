/*
 * Shows one exercise page: the question text in a WebView, an optional image and audio bar, and
 * the answer controls that fit the exercise type. The exercise and its answer come in through the
 * two setters, which may run before or after onCreateView; the setters only redraw once the views
 * are bound, and otherwise initData does the work after inflation. Choice and judge controls write
 * each tap straight into curEAnswer. Blank answers live in HTML inputs: they are pushed into the
 * page with setAllBlankValue after it loads and read back by saveExerciseAnswer through
 * getAllBlankValue, joined by the separator "||*".
 */
package com.zc.szoomclass.UI.Exercise;

import android.app.Fragment;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.JsonToken;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.DataManager.DataModel.EAnswer;
import com.zc.szoomclass.DataManager.DataModel.EChoiceOption;
import com.zc.szoomclass.DataManager.DataModel.Exercise;
import com.zc.szoomclass.Enum.EExerciseType;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Exercise.Essay.ExEssayAnsFragment;
import com.zc.szoomclass.UI.ResPlayer.AudioPlayerBar;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

/**
 * 习题Fragment，用于显示习题详情内容
 */
public class ExercisePageFragment extends Fragment {

    private Exercise exercise;                          //本页对应的习题
    /**
     * Shared by the selection listeners, the update methods and saveExerciseAnswer, which all
     * change its lists and fields in place rather than copying them.
     */
    private EAnswer curEAnswer;                         //当前需要显示的习题回答信息

    private TextView typeTextView;
    private WebView webView;
    private SimpleDraweeView draweeView;                 //显示习题试题图片
    private AudioPlayerBar audioPlayerBar;              //显示习题试题音频
    private EChoiceOptionView choiceOptionView;         //显示选择题选项
    private EJudgeOptionView judgeOptionView;           //显示判断题选项
    private LinearLayout essayAnsView;                  //显示简答题答案主视图
    private ExEssayAnsFragment essayAnsFragment;        //显示简答题答案


    /**
     * --------------------------
     * Life Cycle
     * --------------------------
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment returns it and the
        // framework attaches it.
        View view = inflater.inflate(R.layout.fragment_exercise_page, container, false);

        this.typeTextView = (TextView)view.findViewById(R.id.exercise_page_type_textview);
        this.webView = (WebView)view.findViewById(R.id.exercise_page_contentview);
        this.draweeView = (SimpleDraweeView)view.findViewById(R.id.exercise_page_imageview);
        this.audioPlayerBar = (AudioPlayerBar)view.findViewById(R.id.exercise_page_audioplayerbar);
        this.choiceOptionView = (EChoiceOptionView)
                view.findViewById(R.id.exercise_page_choiceoptionview);
        this.judgeOptionView = (EJudgeOptionView)
                view.findViewById(R.id.exercise_page_judge_option_view);
        this.essayAnsView = (LinearLayout)view.findViewById(R.id.exercise_page_essay_ans_view);
        // The essay answer fragment is nested in this fragment's layout, so it is looked up
        // through the child fragment manager and not the activity's manager.
        this.essayAnsFragment = (ExEssayAnsFragment)this.getChildFragmentManager()
                .findFragmentById(R.id.exercise_page_essay_ans_fragment);

        this.webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // JavaScript must be on for the blank functions defined in the page HTML to run through
        // evaluateJavascript.
        this.webView.getSettings().setJavaScriptEnabled(true);

        // Runs only after every view field is bound; setters called earlier just stored their
        // values because the views were still null.
        this.initData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        // Without an exercise there is nothing to draw, and both later steps read exercise.type.
        if (this.exercise == null) {
            return;
        }

        this.initContent();
        this.loadExerciseAnswer();
    }

    /**
     * 加载习题内容
     */
    private void initContent() {
        // Every optional view is hidden first, so when setExercise redraws a bound page, controls
        // left over from the previous exercise type do not stay visible.
        this.draweeView.setVisibility(View.GONE);
        this.audioPlayerBar.setVisibility(View.GONE);
        this.choiceOptionView.setVisibility(View.GONE);
        this.judgeOptionView.setVisibility(View.GONE);
        this.essayAnsView.setVisibility(View.GONE);

        this.typeTextView.setText(this.exercise.typeName());
        this.initTitleContent();
        if (!KMString.isNullOrEmpty(this.exercise.imgUrl)) {
            this.draweeView.setVisibility(View.VISIBLE);
            this.draweeView.setImageURI(this.exercise.imgUrl);
        }

        if (!KMString.isNullOrEmpty(this.exercise.audioUrl)) {
            this.audioPlayerBar.setVisibility(View.VISIBLE);
            this.audioPlayerBar.setAudioPath(this.exercise.audioUrl);
        }

        // Both choice types share one option view and differ only in whether several options may
        // stay selected.
        if (this.exercise.type == EExerciseType.ChoiceSingleAns ||
                this.exercise.type == EExerciseType.ChoiceMultiAns ) {
            this.choiceOptionView.setChoiceOptionList(this.exercise.choiceOptionList);
            this.choiceOptionView.setVisibility(View.VISIBLE);
            if (this.exercise.type == EExerciseType.ChoiceSingleAns) {
                this.choiceOptionView.setMultiSelect(false);
            } else {
                this.choiceOptionView.setMultiSelect(true);
            }
            this.choiceOptionView.setOptionSelectListener(new EChoiceOptionView
                                                                  .EChoiceOptionSelectListener() {
                @Override
                public void didSelectedChoiceOption(EChoiceOption option) {
                    // The tap toggles the option gid in the answer list. Single choice: [A] with a
                    // tap on B is cleared, giving [B], and a second tap on B gives []. Multiple
                    // choice: [A] with a tap on B gives [A, B].
                    List<String> optionGidList = curEAnswer.ansOptionGidList;
                    if (!optionGidList.contains(option.gid)) {
                        if (exercise.type ==
                                EExerciseType.ChoiceSingleAns) {
                            optionGidList.clear();
                        }
                        optionGidList.add(option.gid);
                    } else {
                        optionGidList.remove(option.gid);
                    }
                }
            });
        } else if (this.exercise.type == EExerciseType.Judge) {
            this.judgeOptionView.setVisibility(View.VISIBLE);
            this.judgeOptionView.setJudgeOptionSelectListener(new EJudgeOptionView
                    .JudgeOptionSelectListener() {
                @Override
                public void didSelectedJudgeOption(boolean revise) {
                    // The answer stores the judge choice as an int: 1 for true and 0 for false.
                    curEAnswer.ansJudge = revise?1:0;
                }
            });
        } else if (this.exercise.type == EExerciseType.Essay) {
            // Only the container is shown here; the nested fragment fills in the saved essay text
            // in updateExerciseAnswerStateExceptBlank.
            this.essayAnsView.setVisibility(View.VISIBLE);


        }
    }

    /**
     * 加载答案
     */
    private void loadExerciseAnswer() {
        // Blank inputs exist only once the HTML has loaded, so restoring their values waits for
        // onPageFinished, while the other types are restored at once below.
        this.webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateBlankExerciseAnswerState(exercise);
            }
        });

        this.updateExerciseAnswerStateExceptBlank(this.exercise);
    }

    /**
     * 更新习题底边部分的选中状态（填空题部分在Web页面加载完成后，进行更新）
     */
    private void updateExerciseAnswerStateExceptBlank(Exercise exercise) {
        // Blank falls to default here because onPageFinished handles it. The choice, judge and
        // essay branches dereference curEAnswer, so an answer has to be set before this runs for
        // those types.
        switch (exercise.type) {
            case ChoiceSingleAns:
            case ChoiceMultiAns:
                this.choiceOptionView.updateSelectedOptionGids(this.curEAnswer.ansOptionGidList);
                break;
            case Judge:
                this.judgeOptionView.updateSelectJudgeOption(this.curEAnswer.ansJudge);
                break;
            case Essay:
                this.essayAnsFragment.updateCurEssayAns(this.curEAnswer);
                break;
            default:
                break;
        }
    }

    private void updateBlankExerciseAnswerState(Exercise exercise) {
        switch (exercise.type) {
            case Blank:
                // The blank answers are joined with "||*", the same separator setAllBlankValue
                // splits on; for example ["a", "b"] becomes "a||*b".
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < this.curEAnswer.ansBlankList.size(); i++) {
                    sb.append(this.curEAnswer.ansBlankList.get(i));
                    if (i < this.curEAnswer.ansBlankList.size() - 1) {
                        sb.append("||*");
                    }
                }
                // Nothing is sent when the list is empty or holds a single empty string, so the
                // inputs keep their empty default.
                if (sb.toString().length() > 0) {
                    // 转义后放入JS单引号字符串
                    String escaped = sb.toString().replace("\\", "\\\\").replace("'", "\\'");
                    String evaStr = String.format("javascript:setAllBlankValue('%s')",
                                                  escaped);
                    webView.evaluateJavascript(evaStr, null);
                }
                break;
        }
    }

    /**
     * 保存习题答案
     */
    public void saveExerciseAnswer() {
        // With no answer object there is nowhere to store values, so nothing is saved.
        if (this.curEAnswer == null) {
            return;
        }

        switch (this.exercise.type) {
            case Essay:
                this.essayAnsFragment.saveCurEssayAns(this.curEAnswer);
                break;
            case Blank:
                // The count passed to the script is the number of "()" markers in the title,
                // matching the inputs built in initTitleContent. For example "a()b()" splits with
                // limit -1 into ["a", "b", ""], giving 3 - 1 = 2.
                String evalStr = String.format("javascript:getAllBlankValue(%d)",
                                               this.exercise.title.split("\\(\\)", -1).length - 1);
                // The callback runs later, after the script returns, so ansBlankList is not yet
                // updated when saveExerciseAnswer itself returns.
                webView.evaluateJavascript(evalStr, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // evaluateJavascript hands back the script result encoded as JSON, so a
                        // string arrives wrapped in quotes with escapes. The lenient JsonReader
                        // unwraps it, and a JSON null yields null, which leaves the list as it
                        // was.
                        JsonReader reader = new JsonReader(new StringReader(value));
                        reader.setLenient(true);
                        try {
                            String allBlankValue = reader.peek() == JsonToken.NULL ? null
                                    : reader.nextString();
                            if (allBlankValue != null) {
                                // The pattern escapes both | and * so it matches the literal "||*"
                                // written by the page script. The limit -1 keeps trailing empty
                                // parts, so "a||*" yields two elements.
                                String[] vArr = allBlankValue.split("\\|\\|\\*", -1);
                                for (int i = 0; i < vArr.length; i++) {
                                    // Existing entries are overwritten by index, and values beyond
                                    // the current size are appended. Entries beyond the returned
                                    // values are removed afterwards.
                                    if (i < curEAnswer.ansBlankList.size()) {
                                        curEAnswer.ansBlankList.set(i, vArr[i]);
                                    } else {
                                        curEAnswer.ansBlankList.add(vArr[i]);
                                    }
                                }
                                // Example: the list [x, y, z] with returned values [a, b] becomes
                                // [a, b, z] after the loop, and this loop then removes z.
                                while (curEAnswer.ansBlankList.size() > vArr.length) {
                                    curEAnswer.ansBlankList.remove(
                                            curEAnswer.ansBlankList.size() - 1);
                                }
                            }
                        } catch (IOException e) {
                        } finally {
                            try {
                                reader.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * 初始化Web试题内容
     */
    private void initTitleContent() {
        // For blank exercises each "()" in the title is replaced by a text input with the id blank
        // followed by its index; the script functions find the inputs by these ids.
        if (this.exercise.type == EExerciseType.Blank) {
            // Limit -1 keeps a trailing empty piece, so a title that ends in "()" still gets its
            // last input: n markers always give n+1 pieces and n inputs.
            String[] titleArr = this.exercise.title.split("\\(\\)", -1);
            StringBuilder titleSb = new StringBuilder();
            for (int i = 0; i < titleArr.length; i++) {
                titleSb.append(titleArr[i]);
                if (i < titleArr.length - 1) {
                    titleSb.append(" ");
                    // Each input is sized to the longest accepted answer for its blank, where
                    // alternatives are separated by "|". For example "cat|horse" sizes for
                    // "horse". A blank with no entry in blankAns measures "" and gets only the 20
                    // px padding.
                    String maxBlankAnsStr = "";
                    if (i < this.exercise.blankAns.size()) {
                        String blankAnsStr = this.exercise.blankAns.get(i);
                        String[] blankAnsArr = blankAnsStr.split("\\|");
                        for (String ans : blankAnsArr) {
                            if (maxBlankAnsStr.length() < ans.length()) {
                                maxBlankAnsStr = ans;
                            }
                        }
                    }
                    Paint textPaint = new Paint();
                    // The answer is measured at 26 sp converted to pixels, then 20 is added as
                    // padding before the width is cast to int for the style.
                    textPaint.setTextSize(KMDisplayUtil.sp2px(getActivity(),26));
                    float width = textPaint.measureText(maxBlankAnsStr) + 20;
                    titleSb.append(String.format("<input type=\"text\" id=\"blank%d\" " +
                                                  "autocapitalize=\"off\" " +
                                                  "onfocus=\"saveFocusBlank(%d)\" " +
                                                  " style=\"width:%dpx;height:34px;" +
                                                  "text-align:center; vertical-align:middle;" +
                                                  "font-size:26px;padding:0;border: #737357 1px solid;\"/>",
                                                  i, i, (int)width));
                    titleSb.append(" ");
                }
            }
            // Besides get/setAllBlankValue, the script tracks the last focused input through
            // onfocus and saveFocusBlank. appendCharToBlank and deleteCharForBlank then edit that
            // input, and do nothing until an input has gained focus; preFocus focuses an input by
            // index.
            String content = String.format("<html><header><style type=\"text/css\">body " +
                                                   "{font-size:26;font-family:STHeiti,Helvetica " +
                                                   "Neue;margin:0;} " +
                                                   "p{margin:0}</style></header><body>%s</body>" +
                                                   "<script type=\"text/javaScript\">" +
                                                   "function getAllBlankValue(count) {" +
                                                   "var bValue = \"\";" +
                                                   "for (var i = 0; i < count; i++) {" +
                                                   "var blankId = \"blank\" + i;" +
                                                   "bValue = bValue + document" +
                                                   ".getElementById(blankId).value;" +
                                                   "if (i < count - 1) {" +
                                                   "bValue = bValue + '||*';}} return bValue;} " +
                                                   "function setAllBlankValue(bValues) " +
                                                   "{var bvArray = bValues.split(\"||*\"); " +
                                                   "for (var i = 0; i < bvArray.length; i++) " +
                                                   "{" +
                                                   "var blankId = \"blank\" + i;" +
                                                   "document.getElementById(blankId).value " +
                                                   "= bvArray[i];}} " +
                                                   "function preFocus(i) {" +
                                                   "var blankId = \"blank\" + i;" +
                                                   "document.getElementById(blankId).focus();} " +
                                                   "var focusBlankId = '';" +
                                                   "function saveFocusBlank(i) {" +
                                                   "focusBlankId = \"blank\" + i;} " +
                                                   "function appendCharToBlank(c) {" +
                                                   "if (focusBlankId != '') {" +
                                                   "var b = document.getElementById(focusBlankId);" +
                                                   "b.value = b.value + c;}} " +
                                                   "function deleteCharForBlank() {" +
                                                   "if (focusBlankId != '') {" +
                                                   "var b = document.getElementById(focusBlankId);" +
                                                   "b.value = b.value.substring(0, " +
                                                   "b.value.length - 1);}} " +
                                                   "</script></html>",
                                           titleSb.toString());
            // loadData reads the string as URL-encoded, so a literal % or # would be misread. % is
            // replaced first so that the %23 inserted for # is not escaped again.
            this.webView.loadData(content.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
        } else {
            // Other types show the title HTML as is, with the same styling and no script.
            String content = String.format("<html><header><style type=\"text/css\">body " +
                                                   "{font-size:26;font-family:STHeiti," +
                                                   "Helvetica Neue;margin:0} " +
                                                   "p{margin:0}</style></header><body>%s</body>" +
                                                   "</html>",
                                           this.exercise.title);
            this.webView.loadData(content.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
        }
    }

    /**
     * --------------------------
     * Properties
     * --------------------------
     */

    public void setExercise(Exercise exercise) {
        // Redraws only if onCreateView has already bound the views; otherwise initData draws the
        // content later. Only four of the views are checked here.
        this.exercise = exercise;
        if (this.typeTextView != null && this.webView != null &&
                this.draweeView != null && this.choiceOptionView != null) {
            this.initContent();
        }
    }

    public void setCurEAnswer(EAnswer eAnswer) {
        // Like setExercise, this reapplies the answer state right away when the views are bound
        // and leaves it to initData otherwise.
        this.curEAnswer = eAnswer;
        if (this.typeTextView != null && this.webView != null &&
                this.draweeView != null && this.choiceOptionView != null) {
            this.loadExerciseAnswer();
        }
    }

    /**
     * --------------------------
     * Interface Methods
     * --------------------------
     */

    /**
     * 停止播放习题音频
     */
    public void stopPlayExerciseAudio() {
        // The bar is visible only when the exercise has an audio URL, so playback is stopped only
        // in that case.
        if (this.audioPlayerBar.getVisibility() == View.VISIBLE) {
            this.audioPlayerBar.stopDownloadAndPlayAudio();
        }
    }
}
