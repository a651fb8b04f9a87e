/*
 * Runs one exam paper as a timed quiz. It builds the paper from the launching intent and shows a
 * preview fragment while fetching the paper's exercises and then the student's answer count. When
 * the preview reports a start tap, it switches to paged answering. Two exercise page fragments
 * take turns on screen, and the field ePageFragment1 is kept pointing at the visible one, so
 * saves, audio stops and permission hand-offs go through it. Answers collect in one EPaperAnswer
 * with an entry per visited exercise, a background timer charges each second to the paper total
 * and to the answer on screen, and submitting posts the answered entries as JSON with any image or
 * audio file attached.
 */
package com.zc.szoomclass.UI.Exercise;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zc.kmkit.KMAlertDialog;
import com.zc.kmkit.KMLoadingView;
import com.zc.kmkit.util.KMDate;
import com.zc.sweetdialog.SweetAlertDialog;
import com.zc.szoomclass.DataManager.DataModel.EAnswer;
import com.zc.szoomclass.DataManager.DataModel.EPaperAnswer;
import com.zc.szoomclass.DataManager.DataModel.ExamPaper;
import com.zc.szoomclass.DataManager.DataModel.Exercise;
import com.zc.szoomclass.DataManager.DataModel.TPPublish;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Exercise.Statistic.EPAnsResultActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the preview fragment's listener, so its close, start and answer-state taps come back
 * here.
 */
public class ExamPaperActivity extends Activity
implements ExPaperPreFragment.ExPaperPreListener{
    private RelativeLayout rootView;
    private Button closeBtn;
    private TextView timeTextView;
    private TextView indexTextView;
    private Button submitBtn;
    private Button historyBtn;
    private ImageButton prevExBtn;
    private ImageButton nextExBtn;

    private KMLoadingView loadingView;
    /**
     * The paper being answered, taken from the intent or rebuilt from tpPublish when one is
     * passed; loadExamPaperExercises fills its exerciseList in place, and that list's size bounds
     * curExIndex.
     */
    private ExamPaper examPaper;
    /**
     * When present, its gid is sent as publish_gid on submit.
     */
    private TPPublish tpPublish;
    private ExPaperPreFragment epPreFragment;
    /**
     * Page showing the current exercise; switchToExerciseForIndex swaps it with ePageFragment2
     * after each move, so this field names the page on screen.
     */
    private ExercisePageFragment ePageFragment1;
    /**
     * Spare page that receives the next exercise before the swap.
     */
    private ExercisePageFragment ePageFragment2;
    /**
     * Non-null only while counting; startTimer and stopTimer use null as the running flag.
     */
    private Timer timer;

    /**
     * Zero-based index into examPaper.exerciseList of the exercise on screen.
     */
    private int curExIndex;
    /**
     * Created when answering starts; its eAnsList gains an entry for an exercise only the first
     * time that exercise is shown.
     */
    private EPaperAnswer paperAnswer;
    /**
     * Answer of the exercise on screen; the timer task charges its seconds here, so reassigning it
     * on each page switch moves the count to the new exercise.
     */
    private EAnswer curEAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_paper);

        rootView=(RelativeLayout)this.findViewById(R.id.exam_paper_rootview);
        closeBtn=(Button)this.findViewById(R.id.exam_paper_close_btn);
        timeTextView=(TextView)this.findViewById(R.id.exam_paper_time_textview);
        indexTextView=(TextView)this.findViewById(R.id.exam_paper_index_textview);
        submitBtn=(Button)this.findViewById(R.id.exam_paper_submit_btn);
        historyBtn=(Button)this.findViewById(R.id.exam_paper_history_btn);

        prevExBtn=(ImageButton)this.findViewById(R.id.exam_paper_prev_ex_btn);
        nextExBtn=(ImageButton)this.findViewById(R.id.exam_paper_next_ex_btn);

        // Views must be bound first, since initData wires listeners and sets visibility on them.
        initData();
    }

    private void initData(){
        examPaper=getIntent().getParcelableExtra("exam_paper");
        tpPublish=getIntent().getParcelableExtra("tp_publish");
        curExIndex=0;

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExamPaperActivity.this.finish();
            }
        });
        //有tpPublish时用它构建试卷
        if(tpPublish!=null){
            // A new ExamPaper replaces any paper from the intent, carrying only gid, name, time
            // and maxAnsCount; its exercises come from the later fetch.
            examPaper=new ExamPaper();
            examPaper.gid=tpPublish.tpGid;
            examPaper.name=tpPublish.tpName;
            examPaper.time=tpPublish.tpTime;
            examPaper.maxAnsCount=tpPublish.tpMaxAnsCount;
        }

        epPreFragment =new ExPaperPreFragment();
        ePageFragment1=new ExercisePageFragment();
        ePageFragment2=new ExercisePageFragment();

        // The preview goes in first; answering pages are added only after its start tap.
        showExPaperPreView();
        loadingView=new KMLoadingView(this,null);
        initBtnEvent();
        // Runs before exercises arrive: if exerciseList is null it returns after hiding the
        // previous button, and if the list is empty size-1 is -1, so index 0 hides the next button
        // too.
        updateIndexViewState();

        // The preview shares this same ExamPaper object, so the later in-place refill of its list
        // reaches the preview as well.
        epPreFragment.ePaper=examPaper;
        epPreFragment.tpPublish=tpPublish;
        Handler handler=new Handler();
        // The fetch is posted on a main-thread Handler and starts 300 ms later, after onCreate has
        // returned and the preview transaction has been queued.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadExamPaperExercises();
            }
        },300);
    }

    private void showExPaperPreView(){
        FragmentManager fragmentManager=this.getFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        // Skips the replace when the preview is already attached.
        if(epPreFragment !=null && !epPreFragment.isAdded()){
            fragmentTransaction.replace(R.id.exam_paper_layout, epPreFragment);
            fragmentTransaction.commit();
        }
    }

    private void initBtnEvent(){
        historyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.putExtra("exam_paper",examPaper);
                intent.setClass(ExamPaperActivity.this,EPAnsResultActivity.class);
                ExamPaperActivity.this.startActivity(intent);
            }
        });
        prevExBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the first exercise, index 0 minus 1 gives -1, so the tap does nothing.
                if(curExIndex-1>=0){
                    curExIndex--;
                    updateIndexViewState();
                    switchToExerciseForIndex(curExIndex,false);
                }
            }
        });
        nextExBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the last exercise nothing moves; with 4 exercises, index 3 plus 1 is 4, which
                // is not below 4.
                if(curExIndex+1<examPaper.exerciseList.size()){
                    curExIndex++;
                    updateIndexViewState();
                    switchToExerciseForIndex(curExIndex,true);
                }
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the visible page first, so the answer being entered counts in the check
                // below.
                ePageFragment1.saveExerciseAnswer();
                List<EAnswer> answeredAnsList=new ArrayList<EAnswer>();
                for(EAnswer ans:paperAnswer.eAnsList){
                    if(ans.isAnswered()){
                        answeredAnsList.add(ans);
                    }
                }
                // Only visited exercises have entries. With 5 exercises of which 3 were visited
                // and answered, the count is 3 against 5, so the warning dialog opens instead of a
                // direct submit.
                if(answeredAnsList.size()==examPaper.exerciseList.size()){
                    submitExamPaperAnswer();
                }else if(answeredAnsList.size()==0){
                    SweetAlertDialog alertDialog=new SweetAlertDialog(ExamPaperActivity.this, SweetAlertDialog.ERROR_TYPE);
                    alertDialog.setTitleText("提交失败");
                    alertDialog.setContentText("你还没有作答,请继续作答");
                    alertDialog.setConfirmText("好的");
                    alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }else{
                    SweetAlertDialog alertDialog=new SweetAlertDialog(ExamPaperActivity.this, SweetAlertDialog.WARNING_TYPE);
                    alertDialog.setTitleText("确定要提交?");
                    alertDialog.setContentText("你还有几道题没有作答");
                    alertDialog.setConfirmText("坚持提交");
                    alertDialog.setCancelText("继续作答");
                    alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            submitExamPaperAnswer();
                        }
                    });
                    alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
        });
    }

    private void loadExamPaperExercises(){
        RequestParams params=new RequestParams();
        if(examPaper!=null){
            params.add("tp_gid",examPaper.gid);
        }
        loadingView.showInViewGroup(rootView,"正在获取试卷题目...");
        ZCRestClient.zcGet("Testpaper/ExerciseList", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement jsonElement, Gson gson) {
                // The response is a JSON array of exercises; filterAnswer runs on each one before
                // it is stored.
                List<Exercise> exerciseList=gson.fromJson(jsonElement,new TypeToken<List<Exercise>>(){}.getType());
                for(Exercise e:exerciseList){
                    e.filterAnswer();
                }
                // Clearing and refilling the existing list, rather than assigning a new one, keeps
                // the list object that the shared ExamPaper already holds.
                examPaper.exerciseList.clear();
                examPaper.exerciseList.addAll(exerciseList);
                updateIndexViewState();
                epPreFragment.updateEPaperExCount(examPaper.exerciseList.size());
                // Chained request: the loading view stays up with new text and is hidden when this
                // second request ends.
                loadStuAnsCount();
            }

            @Override
            public void onFailed(int errorCode, int systemCode, String message) {
                // On failure the chain stops here and the answer count is never requested.
                loadingView.hideInViewGroup(rootView);
            }
        });
    }

    private void loadStuAnsCount(){
        RequestParams params=new RequestParams();
        params.add("testpaper_gid",examPaper.gid);
        params.add("user_gid", DataContainer.accountGid());
        loadingView.updateText("正在获取学生是否做过该试卷...");
        ZCRestClient.zcGet("TestPaper/GetStuAnsCount", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement jsonElement, Gson gson) {
                loadingView.hideInViewGroup(rootView);
                // The reply is parsed as an ExamPaper, but only its ansCount is read, for the
                // preview.
                ExamPaper eP=gson.fromJson(jsonElement,new TypeToken<ExamPaper>(){}.getType());
                epPreFragment.updateEPaperAnsCount(eP.ansCount);
            }

            @Override
            public void onFailed(int errorCode, int systemCode, String message) {
                loadingView.hideInViewGroup(rootView);
            }
        });
    }

    //提交试卷答案
    private void submitExamPaperAnswer(){
        RequestParams params=new RequestParams();
        params.add("testpaper_gid",examPaper.gid);
        params.add("user_gid", DataContainer.accountGid());
        params.add("class_gid",DataContainer.zcClassGid());
        // Total seconds counted by the timer task.
        params.put("spend_time", paperAnswer.spendTime);
        if(tpPublish!=null){
            params.put("publish_gid",tpPublish.gid);
        }

        List<Object> ansDataList = new ArrayList<Object>();
        // Only answered entries are sent; unvisited exercises have no entry and are left out.
        for (EAnswer ans : paperAnswer.eAnsList) {
            if (ans.isAnswered()) {
                ansDataList.add(ans.serializeToDictionary());
                try {
                    // An image path wins over an audio path. Either file is attached under the
                    // exercise gid as its form key, and a path whose file does not exist is
                    // skipped without error.
                    if (ans.ansImgFile != null) {
                        File uploadImgFile = new File(ans.ansImgFile);
                        if (uploadImgFile.exists()) {
                            params.put(ans.exerciseGid, uploadImgFile);
                        }
                    } else if (ans.ansAudioFile != null) {
                        File uploadAudioFile = new File(ans.ansAudioFile);
                        if (uploadAudioFile.exists()) {
                            params.put(ans.exerciseGid, uploadAudioFile);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Gson gson = new Gson();
        // The answered entries travel as one JSON array in the data field, alongside the file
        // parts.
        String ansJson = gson.toJson(ansDataList);
        params.add("data", ansJson);
        loadingView.showInViewGroup(rootView,"正在提交答题...");
        ZCRestClient.zcPost("Testpaper/SubmitAnswer", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement jsonElement, Gson gson) {
                loadingView.hideInViewGroup(rootView);
                // After a successful submit the clock stops and the button is disabled, so it
                // cannot be tapped again.
                stopTimer();
                submitBtn.setEnabled(false);
                submitBtn.setText("已经提交");
            }

            @Override
            public void onFailed(int errorCode, int systemCode, String message) {
                loadingView.hideInViewGroup(rootView);
                new KMAlertDialog().showSweetErrorDialog(ExamPaperActivity.this,"提交失败",null,1000);
            }
        });
    }

    private void updateIndexViewState(){
        // The previous button is hidden on the first exercise.
        if(curExIndex<1){
            prevExBtn.setVisibility(View.INVISIBLE);
        }else{
            prevExBtn.setVisibility(View.VISIBLE);
        }
        if(examPaper==null || examPaper.exerciseList==null){
            return;
        }
        // With 3 exercises, index 2 reaches size-1, which hides the next button and shows 2+1 = 3
        // of 3.
        if(curExIndex>=examPaper.exerciseList.size()-1){
            nextExBtn.setVisibility(View.INVISIBLE);
        }else{
            nextExBtn.setVisibility(View.VISIBLE);
        }
        indexTextView.setText("第 "+(curExIndex+1)+" 题 / 共 "+examPaper.exerciseList.size()+" 题");
    }

    private void startAnswerExercise(){
        // Created once, so a later pass through this method keeps earlier answers.
        if(paperAnswer==null){
            paperAnswer=new EPaperAnswer();
            paperAnswer.paperGid=examPaper.gid;
        }
        // With no exercises loaded the guard fails, so no page appears and the timer does not
        // start.
        if(curExIndex<examPaper.exerciseList.size()){
            Exercise curEx=examPaper.exerciseList.get(curExIndex);
            ePageFragment1.setExercise(curEx);
            curEAnswer=getExerciseAnswer(curEx);
            ePageFragment1.setCurEAnswer(curEAnswer);

            FragmentManager fragmentManager=this.getFragmentManager();
            FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
            // The spare page is hidden if it is attached, leaving ePageFragment1 as the only
            // visible page.
            if(ePageFragment2!=null && ePageFragment2.isAdded()){
                fragmentTransaction.hide(ePageFragment2);
            }
            if(!ePageFragment1.isAdded()){
                fragmentTransaction.add(R.id.exam_paper_page_layout,ePageFragment1);
            }else{
                fragmentTransaction.show(ePageFragment1);
            }
            fragmentTransaction.commit();
            // The clock starts only once a page is on screen.
            startTimer();
        }
    }

    //如果是下一页:isNext=true,否则isNext=false
    private void switchToExerciseForIndex(int index,boolean isNext){
        // The outgoing page saves its input and stops its audio before it is hidden.
        ePageFragment1.saveExerciseAnswer();
        ePageFragment1.stopPlayExerciseAudio();
        // Only an index within the list moves the page; otherwise only the save and audio stop
        // above take effect.
        if(index<examPaper.exerciseList.size() && index>-1){
            FragmentManager fragmentManager=this.getFragmentManager();
            FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            if(ePageFragment1!=null && ePageFragment1.isAdded()){
                fragmentTransaction.hide(ePageFragment1);
            }
            if(!ePageFragment2.isAdded()){
                fragmentTransaction.add(R.id.exam_paper_page_layout,ePageFragment2);
            }else{
                fragmentTransaction.show(ePageFragment2);
            }
            fragmentTransaction.commit();
            Exercise curEx=examPaper.exerciseList.get(index);
            ePageFragment2.setExercise(curEx);
            curEAnswer=getExerciseAnswer(curEx);
            ePageFragment2.setCurEAnswer(curEAnswer);
            //交换Fragment
            ExercisePageFragment tempFragment=ePageFragment1;
            ePageFragment1=ePageFragment2;
            ePageFragment2=tempFragment;
        }
    }

    private EAnswer getExerciseAnswer(Exercise exercise){
        EAnswer ans=null;
        // Matches on both exercise gid and paper gid, so a returning visit gets back the same
        // object with its saved input and spent time.
        for(EAnswer eAns:paperAnswer.eAnsList){
            if(eAns.exerciseGid.equals(exercise.gid) && eAns.examPaperGid.equals(examPaper.gid)){
                ans=eAns;
                break;
            }
        }
        // On a first visit a new answer is seeded from the exercise's own answer fields and added
        // to the list, so this method adds at most one entry per exercise.
        if(ans==null){
            ans=new EAnswer();
            ans.isNewAnswer=true;
            ans.examPaperGid=examPaper.gid;
            ans.exerciseGid=exercise.gid;
            ans.exerciseType=exercise.type;
            ans.choiceAnsOptionGids=exercise.choiceAnsOptionGids;
            ans.blankAns=exercise.blankAns;
            ans.essayAns=exercise.essayAns;
            ans.judgeAns=exercise.judgeAns;
            ans.createDate= KMDate.curDateString();
            paperAnswer.eAnsList.add(ans);
        }
        return ans;
    }

    private void startTimer(){
        if(timer==null){
            timer=new Timer();
            // The first tick comes after 500 ms and then one every 1000 ms, on the Timer's own
            // thread.
            timer.schedule(mTimerTask, 500, 1000);
        }
    }

    private void stopTimer(){
        if(timer!=null){
            // cancel discards scheduled ticks; the field is nulled so a second stopTimer call does
            // nothing.
            timer.cancel();
            timer=null;
        }
    }

    /**
     * One task instance runs on the timer thread: counters change there, while the view update is
     * posted through runOnUiThread.
     */
    TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            if(paperAnswer!=null){
                // The paper total goes up by one per tick; for example, 75 formats as 01:15 (75/60
                // = 1, 75%60 = 15).
                paperAnswer.spendTime++;
                ExamPaperActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeTextView.setText(String.format("%02d:%02d", paperAnswer.spendTime/60, paperAnswer.spendTime%60));
                    }
                });
            }
            // The same tick is also charged to the answer now on screen.
            if(curEAnswer!=null){
                curEAnswer.spendTime++;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Ends the background ticks before the activity goes away, so they stop touching its views
        // and answers.
        stopTimer();
        // Only the visible page needs stopping here, because every switch stops the outgoing
        // page's audio.
        if(ePageFragment1!=null && ePageFragment1.isAdded()){
            ePageFragment1.stopPlayExerciseAudio();
        }
        super.onDestroy();
    }

    /**
     * KMPermission asks through this activity, so the answer is handed on to the essay answer
     * area of the page on screen, which then opens the gallery or camera it was asked for.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Relies on ePageFragment1 being the visible page and on that page holding the essay
        // answer child fragment under this id.
        ePageFragment1.getChildFragmentManager().findFragmentById(R.id.exercise_page_essay_ans_fragment)
                .onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void didTapCloseEPaperFromExPaperPreFragment() {
        // Close from the preview ends the activity, as the close button does.
        this.finish();
    }

    @Override
    public void didTapStartAnsEPaperFromExPaperPreFragment() {
        FragmentManager fragmentManager=this.getFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        // The preview is removed before startAnswerExercise adds the first page into its own
        // layout.
        fragmentTransaction.remove(epPreFragment);
        fragmentTransaction.commit();
        startAnswerExercise();
    }

    @Override
    public void didTapAnsStateFromExPaperPreFragment() {
        Intent intent=new Intent();
        // Opens the same results screen as the history button, for the current paper.
        intent.putExtra("exam_paper",examPaper);
        intent.setClass(this,EPAnsResultActivity.class);
        this.startActivity(intent);
    }
}
