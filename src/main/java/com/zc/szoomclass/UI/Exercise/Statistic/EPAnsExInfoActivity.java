/*
 * Shows one exercise from a student's answer record in a window sized like a dialog: the question,
 * the student's answer and, once fetched, the analysis and whether an analysis video exists. The
 * exercise, the answer and a zero-based index arrive in the launching Intent. The question renders
 * at once from that exercise. Then Exercise/Detail is requested, and its extra fields are copied
 * onto the same Exercise object before the analysis view and video button update. Question and
 * analysis HTML are built as strings and loaded into WebViews with JavaScript disabled.
 */
package com.zc.szoomclass.UI.Exercise.Statistic;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zc.kmkit.KMButton;
import com.zc.kmkit.KMLoadingView;
import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.DataManager.DataModel.EAnswer;
import com.zc.szoomclass.DataManager.DataModel.Exercise;
import com.zc.szoomclass.Enum.EExerciseType;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Exercise.EChoiceOptionView;
import com.zc.szoomclass.UI.Exercise.EJudgeOptionView;
import com.zc.szoomclass.UI.ResPlayer.AudioPlayerBar;

public class EPAnsExInfoActivity extends Activity {
    private LinearLayout rootView;
    private Button backBtn;
    private TextView titleTextView;
    private TextView ansTextView;
    private TextView typeTextView;

    private WebView webView;
    private Button videoBtn;
    private SimpleDraweeView imgView;
    private AudioPlayerBar audioPlayerBar;
    private EChoiceOptionView choiceOptionView;
    private WebView analysisWebView;
    private EJudgeOptionView judgeOptionView;

    /**
     * Comes from the Intent and is enriched in place by the detail response.
     */
    private Exercise exercise;
    /**
     * Null means the student gave no answer.
     */
    private EAnswer eAns;
    private int eIndex;
    private KMLoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ep_ans_ex_info);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is 70% of display width and 80% of height. For example, a 1920x1200 display
        // gives a 1344x960 window.
        params.width = (int)(size.x * 0.7);
        params.height = (int)(size.y * 0.8);
        getWindow().setAttributes(params);

        this.rootView = (LinearLayout)findViewById(R.id.ep_ans_ex_info_root);
        this.backBtn = (Button)findViewById(R.id.ep_ans_ex_info_back);
        this.titleTextView = (TextView)findViewById(R.id.ep_ans_ex_info_bar_title);
        this.videoBtn = (Button)findViewById(R.id.ep_ans_ex_info_video);
        this.ansTextView = (TextView)findViewById(R.id.ep_ans_ex_info_ans_content);
        this.typeTextView = (TextView)findViewById(R.id.ep_ans_ex_info_type);
        this.webView = (WebView)findViewById(R.id.ep_ans_ex_info_content);
        this.imgView = (SimpleDraweeView)findViewById(R.id.ep_ans_ex_info_image);
        this.audioPlayerBar = (AudioPlayerBar)findViewById(R.id.ep_ans_ex_info_audio);
        this.choiceOptionView = (EChoiceOptionView)findViewById(R.id.ep_ans_ex_info_choice_option);
        this.analysisWebView = (WebView)findViewById(R.id.ep_ans_ex_info_analysis);
        this.judgeOptionView = (EJudgeOptionView)findViewById(R.id.ep_ans_ex_info_judge_option);

        KMButton.setPressTextColorState(this.videoBtn, R.color.colorBrightBlue, R.color.colorLightWhiteBlue);

        // Both views only display HTML built in this class. The UTF-8 default matches the charset
        // passed to loadData.
        this.webView.getSettings().setDefaultTextEncodingName("UTF-8");
        this.webView.getSettings().setJavaScriptEnabled(false);
        this.analysisWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        this.analysisWebView.getSettings().setJavaScriptEnabled(false);

        initData();
    }

    private void initData() {
        exercise = getIntent().getParcelableExtra("exercise");
        eAns = getIntent().getParcelableExtra("e_ans");
        // Defaults to 0 when absent and is shown one-based, so index 4 is titled as question 5.
        eIndex = getIntent().getIntExtra("e_index",0);

        loadingView = new KMLoadingView(this, null);

        initBtnAction();

        this.titleTextView.setText("第 "+(eIndex+1)+" 题");
        // A missing answer gets placeholder text in the no-answer colour. Otherwise the answer is
        // rendered as a styled span built from the answer and the exercise.
        if (this.eAns==null) {
            this.ansTextView.setText("未作答");
            this.ansTextView.setTextColor(getResources().getColor(R.color.colorEAnsNone));
        }
        else {
            //设置答案
            this.ansTextView.setText(eAns.spanStringForAnsContentWithExercise(exercise,this));
        }

        //加载习题
        updateExerciseInfo();

        //获取习题详细
        loadExerciseDetail();
    }

    private void initBtnAction() {
        this.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EPAnsExInfoActivity.this.finish();
            }
        });
    }

    private void loadExerciseDetail(){
        final RequestParams params = new RequestParams();
        // Requires a non-null exercise from the Intent, since its gid is read directly.
        params.add("exercise_gid", exercise.gid);

        loadingView.showInViewGroup(rootView, "正在获取习题详情...");
        ZCRestClient.zcGet("Exercise/Detail", params, new ZCHttpResponseHandler(){
            @Override
            public void onSuccess(JsonElement response, Gson gson){
                loadingView.hideInViewGroup(rootView);

                // Only the detail fields are copied, and the question, options and answers from
                // the Intent stay unchanged, so the question already rendered needs no redraw.
                Exercise detailEx = gson.fromJson(response, new TypeToken<Exercise>(){}.getType());
                exercise.analysis = detailEx.analysis;
                exercise.parseVideo = detailEx.parseVideo;
                exercise.kCourse = detailEx.kCourse;
                exercise.kcNode = detailEx.kcNode;
                exercise.kcPoint = detailEx.kcPoint;
                exercise.grade = detailEx.grade;
                exercise.subject = detailEx.subject;

                updateAnalysisWebView();
                updateAnalysisVideoBtn();
            }

            @Override
            public void onFailed(int errCode, int statusCode, String message) {
                // On failure the analysis view and video button keep whatever state the layout
                // gives them.
                loadingView.hideInViewGroup(rootView);
            }
        });
    }

    //-------------------------------更新习题内容------------------------------------
    private void updateExerciseInfo() {
        if (exercise==null)
            return;

        //设置不可见
        this.imgView.setVisibility(View.GONE);
        this.audioPlayerBar.setVisibility(View.GONE);
        this.choiceOptionView.setVisibility(View.GONE);
        this.judgeOptionView.setVisibility(View.GONE);

        //设置类型
        this.typeTextView.setText(exercise.typeName());
        //设置标题
        updateTitleContent();
        //设置图片
        if (!KMString.isNullOrEmpty(exercise.imgUrl)) {
            this.imgView.setVisibility(View.VISIBLE);
            this.imgView.setImageURI(exercise.imgUrl);
        }
        //设置音频
        if (!KMString.isNullOrEmpty(exercise.audioUrl)) {
            this.audioPlayerBar.setVisibility(View.VISIBLE);
            this.audioPlayerBar.setAudioPath(exercise.audioUrl);
        }

        // Choice types show their options read-only with the correct answer visible, judge
        // questions show their answer, and other types show neither.
        if (exercise.type== EExerciseType.ChoiceMultiAns || exercise.type== EExerciseType.ChoiceSingleAns) {
            this.choiceOptionView.setVisibility(View.VISIBLE);

            this.choiceOptionView.setChoiceOptionList(exercise.choiceOptionList);
            this.choiceOptionView.setDisableSelect(true);
            this.choiceOptionView.setAnsVisible(true);
        }
        //判断题
        else if (exercise.type==EExerciseType.Judge) {
            this.judgeOptionView.setVisibility(View.VISIBLE);

            this.judgeOptionView.showAns(exercise.judgeAns);
        }
    }

    //设置标题
    private void updateTitleContent() {
        String htmlStr;

        //填空填写内容
        if (exercise.type==EExerciseType.Blank) {
            // A limit of -1 keeps trailing empty pieces, so N blanks always give N+1 pieces. For
            // example, A()B() splits into A, B and an empty string, and two answer spans are
            // inserted.
            String[] fitStrArr = exercise.title.split("\\(\\)", -1);

            StringBuilder bsb = new StringBuilder();
            for (int i=0;i<fitStrArr.length;i++) {
                bsb.append(fitStrArr[i]);

                if (i<fitStrArr.length-1) {
                    bsb.append(" ");

                    String blankFillStr;
                    // Blanks beyond the answer list get an empty span, so the underline still
                    // marks the gap.
                    if (i < exercise.blankAns.size()) {
                        blankFillStr = exercise.blankAns.get(i);
                    }
                    else
                        blankFillStr = "";

                    // Each filled answer is green text with a blue underline.
                    String ansContent = String.format("<span style=\"color:#008B00;border-bottom: 1px solid #006EF6;\">%s</span>",blankFillStr);
                    bsb.append(ansContent);

                    bsb.append(" ");
                }
            }

            htmlStr = bsb.toString();
        }
        else {
            htmlStr = exercise.title;
        }

        htmlStr = String.format("<html><header><style type=\"text/css\">body {font-size:26;font-family:STHeiti,Helvetica Neue;margin:0} p{margin:0}</style></header><body>%s</body></html>",
                htmlStr);
        // loadData treats the string as URL-encoded, so % and # are escaped. % must be replaced
        // first, otherwise the %23 produced for # would become %2523.
        this.webView.loadData(htmlStr.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
    }

    //设置分析
    private void updateAnalysisWebView() {
        // A null analysis shows a placeholder instead of an empty body.
        String analysisHtml = exercise.analysis==null? "无" : exercise.analysis;
        String htmlStr = String.format("<html><body><style type=\"text/css\">body {font-size:22;font-family:STHeiti,Helvetica Neue;margin:0} p{margin:0}</style>%s</body></html>", analysisHtml);
        this.analysisWebView.loadData(htmlStr.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
    }

    //设置分析视频
    private void updateAnalysisVideoBtn() {
        if (exercise.parseVideo==null) {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            this.videoBtn.setVisibility(View.INVISIBLE);
        }
        else {
            this.videoBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
