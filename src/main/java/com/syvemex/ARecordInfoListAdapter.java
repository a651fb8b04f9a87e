/*
 * Shows a list of audio recordings in which tapping a row selects it, and rebinding then shows
 * that row's playback and share/delete panels and prepares its file. Selection lives in the
 * adapter as one AudioRecordInfo reference. Each bind of the selected row calls preparePlayAudio,
 * and each bind of any other row calls stopPlayAudio. Each holder runs a background Timer that
 * posts to its Handler, which moves the seek bar and time labels. Share and delete taps are passed
 * to the listener with the row's current adapter position, and releasePlayers must be called when
 * the list is no longer shown.
 */
package com.syvemex;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zc.kmkit.util.KMDate;
import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Selection is by reference, so a row counts as selected only while its list element is the same
 * object that was tapped.
 */
public class ARecordInfoListAdapter extends RecyclerView.Adapter<ARecordInfoListAdapter.ViewHolder> {
    private List<AudioRecordInfo> arInfoList;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private AudioRecordInfo selectedARecordInfo = null;
    /**
     * Every holder made, so releasePlayers also reaches the ones the list has dropped.
     */
    private List<ViewHolder> holders = new ArrayList<>();

    /**
     * Each holder owns its own MediaPlayer and progress timer, and keeps them across rebinds until
     * releasePlayers.
     */
    static public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout infoLayout;
        public TextView titleTextView;
        public TextView timeTextView;
        public TextView durationTextView;
        public RelativeLayout playLayout;
        private SeekBar seekBar;
        private ImageButton playBtn;
        private TextView startTimeTextView;
        private TextView endTimeTextView;
        public RelativeLayout operateLayout;
        public Button shareBtn;
        public Button deleteBtn;
        private MediaPlayer mediaPlayer;
        private Timer timer;
        private TimerTask timerTask;

        /**
         * The no-arg Handler binds to the Looper of the thread that builds the holder, so these
         * view updates run there rather than on the Timer thread. For example, with max 100,
         * position 15000 and duration 60000, the progress is 100*15000/60000 = 25.
         */
        Handler handleProgress = new Handler(){
            public void handleMessage(Message msg){
                int iPosition = mediaPlayer.getCurrentPosition();
                int iDuration = mediaPlayer.getDuration();
                // A duration of zero or less skips the progress update so there is no division by
                // zero, but the time labels are still refreshed.
                if ( iDuration > 0 ) {
                    long pos = seekBar.getMax() * iPosition / iDuration;
                    seekBar.setProgress((int) pos);
                }
                updateTimeTextView(iPosition, iDuration);
            }
        };

        public ViewHolder(View itemView) {
            super(itemView);

            // 获取界面元素
            infoLayout = (RelativeLayout)itemView.findViewById(R.id.audio_record_info_item_info_layout);
            titleTextView = (TextView) itemView.findViewById(R.id.audio_record_info_item_title);
            timeTextView = (TextView) itemView.findViewById(R.id.audio_record_info_item_time);
            durationTextView = (TextView) itemView.findViewById(R.id.audio_record_info_item_duration);
            playLayout = (RelativeLayout)itemView.findViewById(R.id.audio_record_info_item_play_layout);
            seekBar = (SeekBar)itemView.findViewById(R.id.audio_record_info_item_play_seek_bar);
            playBtn = (ImageButton)itemView.findViewById(R.id.audio_record_info_item_play_play_btn);
            startTimeTextView = (TextView) itemView.findViewById(R.id.audio_record_info_item_play_start_time);
            endTimeTextView = (TextView) itemView.findViewById(R.id.audio_record_info_item_play_end_time);
            operateLayout = (RelativeLayout)itemView.findViewById(R.id.audio_record_info_item_operate_layout);
            shareBtn = (Button) itemView.findViewById(R.id.audio_record_info_item_share_btn);
            deleteBtn = (Button)itemView.findViewById(R.id.audio_record_info_item_delete_btn);

            mediaPlayer = new MediaPlayer();

            // 拖动进度条后跳转播放位置
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int iProgress = seekBar.getProgress();
                    int iDuration = mediaPlayer.getDuration();
                    int iMax = seekBar.getMax();
                    int per = iDuration * iProgress;
                    int pos =  per / iMax;
                    mediaPlayer.seekTo(pos);
                    updateTimeTextView(mediaPlayer.getCurrentPosition(), iDuration);
                }
            });

            // 播放按钮单击事件
            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A paused player resumes from its position. After completion, start plays the
                    // file again from the beginning.
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        playBtn.setImageResource(R.mipmap.bt_audio_pause);
                    } else {
                        mediaPlayer.pause();
                        playBtn.setImageResource(R.mipmap.bt_audio_play);
                    }
                }
            });

            // 播放完成
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    playBtn.setImageResource(R.mipmap.bt_audio_play);
                    seekBar.setProgress(0);
                }
            });
        }

        /**
         * Does nothing if a timer already runs, so repeated binds of the selected row keep a
         * single timer. The first tick comes after 200 ms and then every 200 ms.
         */
        private void startTimer() {
            if ( timer == null ) {
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (mediaPlayer == null) return;
                        // Ticks are skipped while paused or while the user holds the seek bar, so
                        // a drag is not overwritten by the playing position.
                        if (mediaPlayer.isPlaying() && !seekBar.isPressed()) {
                            handleProgress.sendEmptyMessage(0);
                        }
                    }
                };
                timer.schedule(timerTask, 200, 200);
            }
        }
        /**
         * Both the timer and its task are dropped, so the next startTimer builds fresh ones.
         */
        private void stopTimer() {
            if ( timer != null ) {
                timer.cancel();
                timer.purge();
                timerTask.cancel();
                timer = null;
                timerTask = null;
            }
        }

        /**
         * reset returns the player to its idle state before a new source is set, so a rebind of
         * the selected row restarts from the start of the file. Any caught failure leaves prepared
         * false.
         */
        public void preparePlayAudio(String filePath) {
            FileInputStream fis = null;
            boolean prepared = false;
            try {
                File file = new File(filePath);
                fis = new FileInputStream(file);
                mediaPlayer.reset();
                mediaPlayer.setDataSource(fis.getFD());
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepare();
                prepared = true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed on every path, once prepare has returned or failed.
                if ( fis != null ) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A file that could not be opened or prepared hides the playback panel. The timer
            // still starts, but it posts nothing because the player never plays.
            if ( !prepared ) {
                playLayout.setVisibility(View.GONE);
            }
            startTimer();
        }
        private void stopPlayAudio() {
            // A paused player is not stopped, so it keeps its position and the bar keeps its
            // progress. The timer is stopped in both cases.
            if ( mediaPlayer.isPlaying() ) {
                mediaPlayer.stop();
                seekBar.setProgress(0);
                playBtn.setImageResource(R.mipmap.bt_audio_play);
            }
            stopTimer();
        }

        private void updateTimeTextView(int iPosition, int iDuration) {
            startTimeTextView.setText(KMString.formatProgressTime(iPosition,true));
            // The end label shows the time remaining: position 15000 of 60000 shows 45000.
            endTimeTextView.setText(KMString.formatProgressTime(iDuration - iPosition, false));
        }
    }

    @Override
    public int getItemCount() {
        return arInfoList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item view is not attached to the parent here; RecyclerView attaches it itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_record_info_item, parent, false);
        final ViewHolder vh = new ViewHolder(itemView);
        holders.add(vh);

        // 设置单击事件
        vh.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioRecordInfo arInfo = (AudioRecordInfo)view.getTag();
                // Tapping the row that is already selected does nothing, and no tap clears the
                // selection.
                if ( arInfo != null && arInfo != selectedARecordInfo ) {
                    // Rebinding the previous selection hides its panels and stops its playback; a
                    // holder that only animates out stops it in onViewRecycled.
                    if ( selectedARecordInfo != null ) {
                        int index = arInfoList.indexOf(selectedARecordInfo);
                        // indexOf gives -1 when the old selection is no longer in the list, and
                        // then no row is rebound.
                        if ( index > -1 ) {
                            notifyItemChanged(index);
                        }
                    }
                    selectedARecordInfo = arInfo;
                    int index = arInfoList.indexOf(arInfo);
                    if ( index > -1 ) {
                        notifyItemChanged(index);
                    }
                }
            }
        });

        // 设置单击事件
        vh.shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's current adapter position. Both bounds are checked before the
                // list is read.
                int iPosition = vh.getAdapterPosition();
                if ( iPosition >= 0 && iPosition < arInfoList.size() && mOnItemClickListener != null ) {
                    mOnItemClickListener.onShareBtnClick(iPosition, arInfoList.get(iPosition));
                }
            }
        });
        vh.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int iPosition = vh.getAdapterPosition();
                if ( iPosition >= 0 && iPosition < arInfoList.size() && mOnItemClickListener != null ) {
                    mOnItemClickListener.onDeleteBtnClick(iPosition, arInfoList.get(iPosition));
                }
            }
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The info layout's tag is what the click handler reads back, so the tapped row is
        // resolved to its current record rather than to the record of its first bind.
        final AudioRecordInfo audioRecordInfo = arInfoList.get(position);

        // 设置Tag
        holder.infoLayout.setTag(audioRecordInfo);
        holder.shareBtn.setTag(position);
        holder.deleteBtn.setTag(position);

        // 显示信息
        holder.titleTextView.setText(audioRecordInfo.title);
        try {
            // If the date conversion throws, the view keeps the text from its previous bind.
            holder.timeTextView.setText(KMDate.adaptDateString(KMDate.convertToDate(audioRecordInfo.recTime)));
        } catch ( Exception ex ) {
        }
        // The cast applies to duration alone before the multiply, so a duration of 65 gives 65000
        // ms for the formatter.
        holder.durationTextView.setText(KMString.formatProgressTime((int)audioRecordInfo.duration * 1000, true));

        // 是否选中
        if ( selectedARecordInfo != null && selectedARecordInfo == audioRecordInfo ) {
            holder.playLayout.setVisibility(View.VISIBLE);
            holder.operateLayout.setVisibility(View.VISIBLE);

            // 播放
            if ( !KMString.isNullOrEmpty(audioRecordInfo.filePath)) {
                holder.preparePlayAudio(audioRecordInfo.filePath);
            }
        } else {
            holder.playLayout.setVisibility(View.GONE);
            holder.operateLayout.setVisibility(View.GONE);

            holder.stopPlayAudio();
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // A holder going into the pool must not keep playing, and its timer must not keep posting
        // ticks.
        super.onViewRecycled(holder);
        holder.stopPlayAudio();
    }

    public ARecordInfoListAdapter(List<AudioRecordInfo> arInfoList) {
        this.arInfoList = arInfoList;
    }

    /**
     * Stops every holder's progress timer and releases its player; for when the screen closes.
     */
    public void releasePlayers() {
        for (ViewHolder holder : holders) {
            holder.stopPlayAudio();
            holder.handleProgress.removeMessages(0);
            // After release the holders' players are not reused by this adapter; the holders list
            // is kept, not cleared.
            holder.mediaPlayer.release();
        }
    }

    /* 设置监听器*/
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        // May be null, in which case share and delete taps are ignored.
        mOnItemClickListener = listener;
    }

    /* 自定义适配器的点击事件*/
    public interface OnRecyclerViewItemClickListener {
        /**
         * The position is the adapter position at tap time, and arInfo is the list element at that
         * position.
         */
        void onShareBtnClick(int position, AudioRecordInfo arInfo);
        void onDeleteBtnClick(int position, AudioRecordInfo data);
    }

}
