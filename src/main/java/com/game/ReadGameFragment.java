/*
 * Runs one listening page: the learner plays a clip, picks one of two choices and passes on. The
 * model supplies a background, an audio URL, the correct answer and a distractor; initParam puts
 * the two answers into the two choices in random order. Both setData and onCreateView call
 * initParam and prepare the audio, so the two can run in either order. Tapping a choice stores its
 * text, and the pass button appends a GameAnswer to the caller's shared list. On the last page the
 * list is then submitted; on other pages the button may give feedback, and after 4 seconds it asks
 * the host to advance. onDestroy releases both the sound pool and the media player.
 */
package com.game;

import android.app.Fragment;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.game.data.GameAnswer;
import com.game.data.GameDetailModel;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReadGameFragment extends Fragment {

    private ImageView ivSound;
    /**
     * Created on demand in onCreateView or preparePlayAudio, reset for each new URL, and released
     * and set to null in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private RelativeLayout backgroundLayout;
    private SimpleDraweeView backgroundImageView;
    private TextView tvChoiceOne;
    private TextView tvChoiceTwo;
    private Button btnPass;
    private GameDetailModel model;
    private boolean isLastPage;
    private SoundPool soundPool;
    private int soundId1 = 0;
    private int soundId2 = 0;
    private Toast toast;
    private NextToPageListener nextToPageListener = null;
    private SubmitListener submitListener = null;
    private List<GameAnswer> userAnswerList = null;
    /**
     * The text of the last tapped choice, and null until a choice is tapped. It is both recorded
     * and compared with the model's answer.
     */
    private String userAnswer;
    private int ansPattern = 0;
    private long startDoTime = 0L;
    /**
     * True while a page change is pending in the 4-second delay, so extra taps on the pass button
     * are ignored.
     */
    private boolean isAdvancing = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_read_game,container,false);
        backgroundLayout = view.findViewById(R.id.root_layout);
        backgroundImageView = view.findViewById(R.id.background_image_View);
        btnPass = view.findViewById(R.id.btn_pass);
        tvChoiceOne = view.findViewById(R.id.tv_choice_one);
        tvChoiceTwo = view.findViewById(R.id.tv_choice_two);
        ivSound = view.findViewById(R.id.ivSound);
        // Only created when missing, since setData may already have created one through
        // preparePlayAudio.
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        // API levels above 21 use the builder, and 21 and below use the old constructor, with two
        // streams on the system stream.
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
        // model is null here when the view is created before setData, for example after the
        // activity is re-created; setData then prepares the audio.
        initParam();
        if (model != null && model.getAudio_url()!=null)
            preparePlayAudio(model.getAudio_url());
        startDoTime = System.currentTimeMillis();
        return view;
    }

    /**
     * Stores the page data and keeps the answer list by reference. It then refreshes the views
     * through initParam and, when the model has an audio URL, starts preparing it.
     */
    public void setData(GameDetailModel gameDetailModel,boolean isLastPage,List<GameAnswer> userAnswerList,int ansPattern){
        model = gameDetailModel;
        this.isLastPage = isLastPage;
        this.userAnswerList = userAnswerList;
        this.ansPattern = ansPattern;
        initParam();
        if (model.getAudio_url()!=null)
            preparePlayAudio(model.getAudio_url());
    }

    /**
     * Returns at once while no model is set. Each call draws the choice order again and resets
     * both choices to grey.
     */
    public void initParam(){
        if (model == null)
            return;
        String bgImgUrl = model.getBg_img();
        if (bgImgUrl!=null && backgroundImageView != null){
            backgroundImageView.setImageURI(bgImgUrl);
        }else if (backgroundLayout!=null){
            backgroundLayout.setBackgroundResource(R.mipmap.bg_listen);
        }
        String disturbAns= model.getDisturb_answer();
        String answer = model.getAnswer();
        if (disturbAns!=null || answer!=null){
            // Randomly decide which choice shows the correct answer
            int[] choiceOrders = {1,2};
            // Math.random is below 1, so i is 0 or 1; for example, 0.73 × 2 = 1.46 truncates to 1,
            // and the correct answer goes in the first choice.
            int i = (int) (Math.random()*choiceOrders.length);
            // Index 0 puts the distractor first and the correct answer second.
            if (choiceOrders[i]==choiceOrders[0]) {
                if (tvChoiceTwo!=null && tvChoiceOne!=null){
                    tvChoiceOne.setText(disturbAns);
                    tvChoiceTwo.setText(answer);
                }
            }else if (choiceOrders[i]==choiceOrders[1]){
                if (tvChoiceOne!=null && tvChoiceTwo!=null){
                    tvChoiceOne.setText(answer);
                    tvChoiceTwo.setText(disturbAns);
                }
            }
        }
        // Tapping a choice greys the other one, stores the tapped choice's displayed text and
        // marks it with a red border. The selection is therefore known only by its text.
        if (tvChoiceOne!=null && tvChoiceTwo != null) {
            tvChoiceOne.setBackgroundResource(R.drawable.background_gray_read);
            tvChoiceOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvChoiceTwo.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_gray_read,null));
                    userAnswer = tvChoiceOne.getText().toString();
                    tvChoiceOne.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rectange_border_red,null));
                }
            });
            tvChoiceTwo.setBackgroundResource(R.drawable.background_gray_read);
            tvChoiceTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvChoiceOne.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_gray_read,null));
                    userAnswer = tvChoiceTwo.getText().toString();
                    tvChoiceTwo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rectange_border_red,null));
                }
            });
        }
        if (btnPass!=null){
            if (isLastPage){
                btnPass.setText("提交");
            }else {
                btnPass.setText("进入下一个游戏");
            }
            btnPass.setBackgroundColor(getResources().getColor(R.color.Blue));
            btnPass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAdvancing)
                        return;
                    if (userAnswer != null) {
                        // The answer is appended before the branch, so the submitted list includes
                        // this page. A wrong answer in pattern 2 does not block the button, so
                        // each retry appends another entry.
                        addAnswer();
                        if (isLastPage){
                            if (submitListener!=null)
                                submitListener.submitData(userAnswerList);
                        }else {
                            // The button turns green on a non-last-page tap and goes back to blue
                            // only when pattern 2 finds a wrong answer.
                            btnPass.setBackgroundColor(getResources().getColor(R.color.colorBrightGreen));
                            // This is a plain text comparison: if the answer is "cat" and the
                            // tapped choice shows "cat", it counts as right. If both choices show
                            // the same text, either one counts.
                            final boolean finalIsAllRight = model.getAnswer().equals(userAnswer);
                            // Pattern 2 gives image and sound feedback and moves on only when
                            // correct. Patterns 1 and 0 always move on.
                            if (ansPattern==2){
                                ImageView imageView = new ImageView(getActivity(),null);
                                if (finalIsAllRight){
                                    Glide.with(getActivity()).load(R.mipmap.right).into(imageView);
                                    showToast(imageView);
                                    soundPool.play(soundId1,1,1,1,0,1);
                                }else {
                                    Glide.with(getActivity()).load(R.mipmap.wrong).into(imageView);
                                    showToast(imageView);
                                    soundPool.play(soundId2,1,1,1,0,1);
                                    btnPass.setBackgroundColor(getResources().getColor(R.color.Blue));
                                }
                            }
                            // A wrong answer in pattern 2 leaves the button open for another try.
                            // Any other case blocks taps until the runnable clears the flag.
                            isAdvancing = ansPattern != 2 || finalIsAllRight;
                            // After 4000 ms the runnable clears the flag and calls
                            // nextToPageListener, except when pattern 2 found a wrong answer.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isAdvancing = false;
                                    if (ansPattern == 2){
                                        if (finalIsAllRight)
                                            nextToPageListener.nextToPage();
                                    }else
                                        nextToPageListener.nextToPage();
                                }
                            },4000);
                        }
                    } else {
                        // Nothing is recorded until a choice has been tapped.
                        Toast.makeText(getActivity(),"请选择答案",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        // The sound icon toggles playback: start when not playing, otherwise pause. A paused
        // player resumes from the same position on the next start.
        if (ivSound!=null)
            ivSound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mediaPlayer.isPlaying())
                        mediaPlayer.start();
                    else {
                        mediaPlayer.pause();
                    }
                }
            });
    }

    /**
     * Builds one entry for this page: its ids, the signed-in account, the spend time in whole
     * seconds since startDoTime, and a one-element content list with the chosen text. It then
     * appends the entry to the shared list.
     */
    private void addAnswer(){
        GameAnswer answer = new GameAnswer();
        answer.setAnsGid(null);
        answer.setAnsContent(null);
        answer.setCreateDate(null);
        answer.setPagerGid(model.getPaperGid());
        answer.setGameGid(model.getGid());
        answer.setUserGid(DataContainer.accountGid());
        answer.setGameType(model.getGameType());
        answer.setSpendTime((int)((System.currentTimeMillis()-startDoTime)/1000));
        List<String> list = new ArrayList<>();
        list.add(userAnswer);
        answer.setAnsContentList(list);
        userAnswerList.add(answer);
    }

    /**
     * reset lets the same player take a new source. prepareAsync returns without waiting, and
     * playback starts only when the sound icon is tapped. Any of the three exceptions is printed
     * and swallowed, so the page stays usable without audio.
     */
    private void preparePlayAudio(String url){
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Stops only a player that is playing; a paused or idle player is left as it is.
     */
    public void stopPlayAudio(){
        if (mediaPlayer == null)
            return;
        if (mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
    }

    private void showToast(ImageView imageView){
        toast = new Toast(getActivity());
        toast.setView(imageView);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * After release the player is set to null, so a later preparePlayAudio builds a new one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (soundPool!=null)
            soundPool.release();
        stopPlayAudio();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The listener is called from the delayed runnable when the page should advance.
     */
    public void setNextToPageListener(NextToPageListener nextToPageListener){
        this.nextToPageListener = nextToPageListener;
    }

    public void setSubmitData(SubmitListener submitListener){
        this.submitListener = submitListener;
    }

    interface NextToPageListener{
        void nextToPage();
    }

    /**
     * Receives the whole accumulated answer list when the last page is passed.
     */
    interface SubmitListener{
        void submitData(List<GameAnswer> answerList);
    }
}
