/*
 * Runs one page of a node-connecting game and records what the learner does on it. The host calls
 * setData with the page model, a flag for the last page, a shared answer list and an answer
 * pattern. setData and onCreateView can run in either order, because both call initParams, which
 * fills in whatever views and data exist so far. A tap on the pass button judges the connections
 * in LineOptionView and appends one GameAnswer to the shared list. On the last page it then
 * submits the list; on other pages it may show feedback, waits 4 seconds and asks the host to
 * advance.
 */
package com.game;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.game.data.GameAnswer;
import com.game.data.GameDetailModel;
import com.game.data.Node;
import com.game.view.LineOptionView;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.R;

import java.util.ArrayList;
import java.util.List;

public class NodeLineGameFragment extends Fragment {

    private LineOptionView lineOptionView;
    private RelativeLayout relativeLayout;
    private SimpleDraweeView backgroundImage;
    private TextView tvPass;
    private TextView tvTitle;
    /**
     * Copy of the model's node list made in setData. It is null before setData; when it is empty,
     * the pass button returns before anything is judged or recorded.
     */
    private List<Node> nodeDataList;
    private GameDetailModel gameDetailModel;
    private SoundPool soundPool;
    /**
     * soundId1 is the "well done" clip and soundId2 the "try again" clip, both loaded into
     * soundPool in onCreateView.
     */
    private int soundId1 = 0;
    private int soundId2 = 0;
    private Toast toast;
    private boolean isLastPage;
    private NextToPage nextToPageListener = null;
    /**
     * The caller's list, kept by reference and shared across pages. Each answered tap appends to
     * it, and on the last page the whole list goes to submitListener.
     */
    private List<GameAnswer> pagesAnswerList = null;
    private SubmitListener submitListener = null;
    /**
     * A value of 2 gives right or wrong feedback and advances only on a right answer. Any other
     * value advances with no feedback.
     */
    private int ansPattern;
    /**
     * Set at the end of onCreateView; the answer's spend time is counted in seconds from this
     * moment.
     */
    private long startDoTime;
    /**
     * True while a page change is pending in the 4-second delay. It stops further taps from
     * appending duplicate answers and scheduling extra page changes.
     */
    private boolean isWaitingPageChange = false;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_line_game,container,false);
        lineOptionView = view.findViewById(R.id.lineOptionView);
        tvPass = view.findViewById(R.id.tv_pass);
        relativeLayout = view.findViewById(R.id.relativeLayout);
        backgroundImage = view.findViewById(R.id.backgroundImage);
        tvTitle = view.findViewById(R.id.tv_title);
        // Applies the data here in case setData ran before the view existed.
        initParams();
        // API levels above 21 use the builder, and 21 and below use the old constructor. Both
        // paths allow two streams on the system stream.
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
        soundId1 = soundPool.load(getActivity(), R.raw.welldone, 1);
        soundId2 = soundPool.load(getActivity(), R.raw.tryagain, 1);
        tvPass.setBackgroundColor(getResources().getColor(R.color.Blue));
        tvPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWaitingPageChange)
                    return;

                // The button turns green on every tap and goes back to blue only when pattern 2
                // finds a wrong answer.
                tvPass.setBackgroundColor(getResources().getColor(R.color.colorBrightGreen));
                if (nodeDataList.size()==0){
                    return;
                }
                // Judged before the answer is read, and made final so the delayed runnable can use
                // it.
                final boolean isAllRight = lineOptionView.judgeResult();
                boolean isAnswered = true;
                // A null answer means nothing has been connected, so the learner sees a toast and
                // nothing is recorded.
                if (lineOptionView.getUserAnswer()!=null) {
                    GameAnswer answer = new GameAnswer();
                    answer.setAnsGid(null);
                    answer.setAnsContent(null);
                    answer.setCreateDate(null);
                    answer.setPagerGid(gameDetailModel.getPaperGid());
                    answer.setGameGid(gameDetailModel.getGid());
                    answer.setUserGid(DataContainer.accountGid());
                    answer.setGameType(gameDetailModel.getGameType());
                    // Integer division truncates: if the view was created at 1,000 ms and the tap
                    // comes at 73,500 ms, this stores 72 seconds.
                    answer.setSpendTime((int) ((System.currentTimeMillis() - startDoTime) / 1000));
                    List<String> list = new ArrayList<>();
                    list.add(lineOptionView.getUserAnswer());
                    answer.setAnsContentList(list);
                    // An entry is appended on every answered tap, so each retry after a wrong
                    // pattern-2 answer adds another entry for the same game.
                    pagesAnswerList.add(answer);
                }else {
                    isAnswered = false;
                    Toast.makeText(getActivity(),"请至少填一个答案!",Toast.LENGTH_LONG).show();
                }
                if (isAnswered){
                    if (!isLastPage){
                        // Pattern 2 shows a right or wrong image and sound, then moves on only
                        // when everything is right. Patterns 1 and 0 always move on with no
                        // feedback.
                        if (ansPattern ==2){
                            ImageView imageView = new ImageView(getActivity(),null);
                            if (isAllRight) {
                                Glide.with(getActivity()).load(R.mipmap.right).into(imageView);
                                showToast(imageView);
                                soundPool.play(soundId1,1,1,1,0,1);
                            }else {
                                Glide.with(getActivity()).load(R.mipmap.wrong).into(imageView);
                                showToast(imageView);
                                soundPool.play(soundId2,1,1,1,0,1);
                                tvPass.setBackgroundColor(getResources().getColor(R.color.Blue));
                            }
                        }
                        // For example, a wrong answer in pattern 2 leaves this false so the
                        // learner can try again at once. Patterns 0 and 1, or a right answer, set
                        // it true until the delay ends.
                        isWaitingPageChange = ansPattern != 2 || isAllRight;
                        // The handler is built on the main thread. After 4000 ms the runnable
                        // clears the flag and, unless pattern 2 found a wrong answer, calls
                        // nextToPageListener.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isWaitingPageChange = false;
                                if (ansPattern==2) {
                                    if (isAllRight)
                                        nextToPageListener.nextToPage();
                                }else {
                                    nextToPageListener.nextToPage();
                                }
                            }
                        },4000);

                    }else {
                        // On the last page the list is submitted right after the append, with no
                        // feedback and no delay. Without a listener, nothing further happens.
                        if (submitListener!=null)
                            submitListener.submitData(pagesAnswerList);
                    }
                }
            }
        });
        startDoTime = System.currentTimeMillis();
        return view;
    }

    /**
     * Builds a new centred, long toast that shows only the given image; the field keeps the most
     * recent one.
     */
    private void showToast(ImageView imageView){
        toast = new Toast(getActivity());
        toast.setView(imageView);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * A null model is ignored and the earlier data stays. The node list is copied, while the
     * answer list is kept by reference. Calling initParams applies the data at once if the view
     * already exists.
     */
    public void setData(GameDetailModel gameDetailModel,boolean isLasePage,List<GameAnswer> pagesAnswerList,int ansPattern){
        if (gameDetailModel== null)
            return;
        this.gameDetailModel = gameDetailModel;
        this.ansPattern = ansPattern;
        nodeDataList = new ArrayList<>();
        nodeDataList.addAll(this.gameDetailModel.getNode_list());
        isLastPage = isLasePage;
        this.pagesAnswerList = pagesAnswerList;
        initParams();
    }

    /**
     * Every step checks its view and data for null, so the method does its part before or after
     * onCreateView. Whichever of setData and onCreateView runs second completes the screen.
     */
    private void initParams(){
        if (nodeDataList!=null && !nodeDataList.isEmpty() && lineOptionView!=null){
            lineOptionView.setData(nodeDataList);
        }
        String title = gameDetailModel!=null ? gameDetailModel.getTitle() : null;
        if (title!=null && tvTitle!=null){
            tvTitle.setText(title);
        }
        if (tvPass!=null){
            // The label reads "submit" on the last page and "go to the next game" otherwise.
            if (isLastPage){
                tvPass.setText("提交");
            }else {
                tvPass.setText("进入下一个游戏");
            }
        }
        if (gameDetailModel!=null){
            String bgImg = gameDetailModel.getBg_img();
            // The model's background URL is used only when the image view exists. If either is
            // missing, the layout gets the default link background.
            if (bgImg != null && backgroundImage!=null) {
                backgroundImage.setImageURI(bgImg);
            }
            else {
                if (relativeLayout!=null)
                    relativeLayout.setBackgroundResource(R.mipmap.bg_link);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the sound pool; soundId1 and soundId2 cannot be played after this.
        if (soundPool!=null)
            soundPool.release();
    }

    public void setNextToPageListener(NextToPage nextToPageListener){
        this.nextToPageListener = nextToPageListener;
    }

    public void setSubmitData(SubmitListener submitListener){
        this.submitListener = submitListener;
    }

    /**
     * Receives the whole accumulated answer list when the last page is passed.
     */
    interface SubmitListener{
        void submitData(List<GameAnswer> answerList);
    }

    /**
     * Called from the delayed runnable to move the host to the next page.
     */
    interface NextToPage{
        void nextToPage();
    }
}
