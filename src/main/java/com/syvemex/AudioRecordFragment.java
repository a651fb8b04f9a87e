/*
 * Records microphone audio into one temporary AAC file, lets the user play it back or re-record
 * it, and on save moves it into the audio folder and adds an entry at the top of a list kept on
 * disk as JSON. Button handlers switch visibility and enabled state, then call startRecord,
 * stopRecord, startPlayAudio or stopPlayAudio, which share the isRecording and isPlaying flags. A
 * background thread and a one-second Timer post messages to two Handlers, which redraw the volume
 * line and advance the elapsed-time text. The list is loaded from disk once when the view is built
 * and rewritten in full after each add or delete.
 */
package com.syvemex;

import android.app.Fragment;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zc.kmkit.KMRecyclerDivider;
import com.zc.kmkit.util.KMDate;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.kmkit.util.KMPermission;
import com.zc.kmkit.util.KMString;
import com.zc.sweetdialog.SweetAlertDialog;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.Enum.EResShareCategory;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Share.CResShareActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class AudioRecordFragment extends Fragment {
	
	/**
	 * Callback supplied by the host through setAudioRecordClickListener; the back button calls it
	 * only when one is set.
	 */
	public interface OnAudioRecordClickListener {
		void onBackBtnClick();
	}
	
	private Button backBtn;
	private TextView timeTextView;
	private VoiceLineView voiceLineView;
	private Button startRecordBtn;
	private Button stopBtn;
	private Button reRecordBtn;
	private Button playBtn;
	private Button stopPlayBtn;
	private Button saveBtn;
	private RecyclerView recyclerView;
	
	private MediaRecorder mediaRecorder;
	private MediaPlayer mediaPlayer;
	private List<AudioRecordInfo> arInfoList;
	private ARecordInfoListAdapter recordInfoListAdapter;
	/**
	 * Temp folder path ending in a separator; joined with fileName it gives the working recording
	 * path.
	 */
	private String dirPath; //录音存放目录
	/**
	 * A fixed name, so each new take overwrites the previous unsaved one.
	 */
	private String fileName; //录音文件名
	/**
	 * Set after mediaRecorder.start and cleared by stopRecord; the polling thread's loop, the
	 * timer task and both handlers read it.
	 */
	private boolean isRecording; //是否正在录制
	private boolean isPlaying; //是否在播放
	/**
	 * Raised once per timer tick by handleProgress and stored as the saved entry's duration, in
	 * seconds.
	 */
	private int recorderSecondsElapsed; //录制第几秒了
	private int playerSecondsElapsed; //播放第几秒了
	
	/**
	 * One timer serves both recording and playback; null means no ticker is running, and
	 * startTimer checks this so it never creates a second one.
	 */
	private Timer timer;
    private TimerTask timerTask;
    
    private OnAudioRecordClickListener listener;
    
    public void setAudioRecordClickListener(OnAudioRecordClickListener listener) {
    	this.listener = listener;
    }

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_audio_record, container, false);
		backBtn = view.findViewById(R.id.audio_record_back_btn);
		timeTextView = view.findViewById(R.id.audio_record_time_text);
		voiceLineView = view.findViewById(R.id.audio_record_voice_line);
		startRecordBtn = view.findViewById(R.id.audio_record_start_btn);
		stopBtn = view.findViewById(R.id.audio_record_stop_btn);
		reRecordBtn = view.findViewById(R.id.audio_record_rerecord_btn);
		playBtn = view.findViewById(R.id.audio_record_play_btn);
		stopPlayBtn = view.findViewById(R.id.audio_record_stop_play_btn);
		saveBtn = view.findViewById(R.id.audio_record_done_btn);
		recyclerView = view.findViewById(R.id.audio_record_recycler);
		
		// The volume line stays hidden until a recording starts.
		voiceLineView.setVisibility(View.INVISIBLE);
		
		initData();
		
		if (Build.VERSION.SDK_INT >= 23) { //M is 23
			ArrayList<String> descs = new ArrayList<>();
			descs.add("存储数据");
			descs.add("访问数据");
			descs.add("使用麦克风");
			descs.add("使用相机");
			ArrayList<String> permissions = new ArrayList<String>();
			permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
			permissions.add(android.Manifest.permission.RECORD_AUDIO);
			permissions.add(android.Manifest.permission.CAMERA);
			if (getActivity() != null) {
				KMPermission.getInstance(descs, permissions).requestPermission(getActivity());
			}
		}
		
		return view;
	}
	
	/**
	 * Order matters: the list must exist before initRecyclerView gives it to the adapter, and the
	 * disk load runs last, filling that same list.
	 */
	private void initData() {
		arInfoList = new ArrayList<>();
		dirPath = FileFolderManager.tmpFolderPath(getActivity()) + File.separator;
		fileName = "test.aac";
		
		mediaRecorder = new MediaRecorder();
		mediaPlayer = new MediaPlayer();
		
		initRecyclerView();
		initBtnAction();
		getAudioRecordInfoDataFromDisk();
	}
	
	private void initRecyclerView() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());  //线性布局
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(false);  //item大小会改变
		
		//初始化列表分割线样式
		KMRecyclerDivider divider = new KMRecyclerDivider(1);
		divider.setSize(KMDisplayUtil.dp2px(getActivity(), 0.5f));
		divider.setColor(ContextCompat.getColor(getActivity(), R.color.colorBarLineGray));
		divider.setPadLeft(KMDisplayUtil.dp2px(getActivity(), 10f));
		recyclerView.addItemDecoration(divider);
		
		// The adapter gets arInfoList itself; later adds and removes change this list and then
		// notify the adapter of the affected position.
		recordInfoListAdapter = new ARecordInfoListAdapter(arInfoList);
		recyclerView.setAdapter(recordInfoListAdapter);
		//列表项点击事件监听
		recordInfoListAdapter.setOnItemClickListener(new ARecordInfoListAdapter.OnRecyclerViewItemClickListener() {
			@Override
			public void onShareBtnClick(final int position, final AudioRecordInfo info) {
				Intent intent = new Intent();
				intent.putExtra("share_res_category", EResShareCategory.Audio.getValue());
				intent.putExtra("audio_path", info.filePath);
				intent.setClass(getActivity(), CResShareActivity.class);
				startActivity(intent);
			}
			
			@Override
			public void onDeleteBtnClick(final int position, final AudioRecordInfo info) {
				showDeleteAudioRecordAlertDialog(position, info);
			}
		});
	}
	
	private void initBtnAction() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onBackBtnClick();
				}
			}
		});
		
		// Start hides itself and shows stop; play and save are greyed out and disabled, so neither
		// can act on a file that is still being written.
		startRecordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voiceLineView.setVisibility(View.VISIBLE);
				startRecordBtn.setVisibility(View.GONE);
				stopBtn.setVisibility(View.VISIBLE);
				reRecordBtn.setVisibility(View.GONE);
				playBtn.setBackground(getResources().getDrawable(R.drawable.audiorecord_pause_disable_bg));
				saveBtn.setTextColor(getResources().getColor(R.color.Gray));
				playBtn.setEnabled(false);
				saveBtn.setEnabled(false);
				startRecord();
			}
		});
		
		stopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopRecord();
			}
		});
		
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playBtn.setVisibility(View.GONE);
				stopPlayBtn.setVisibility(View.VISIBLE);
				reRecordBtn.setBackground(getResources().getDrawable(R.drawable.audiorecord_start_disable_bg));
				reRecordBtn.setEnabled(false);
				startPlayAudio();
			}
		});
		
		// Same as start, except that it leaves startRecordBtn alone, since stopRecord has already
		// hidden it.
		reRecordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voiceLineView.setVisibility(View.VISIBLE);
				stopBtn.setVisibility(View.VISIBLE);
				reRecordBtn.setVisibility(View.GONE);
				playBtn.setBackground(getResources().getDrawable(R.drawable.audiorecord_pause_disable_bg));
				saveBtn.setTextColor(getResources().getColor(R.color.Gray));
				playBtn.setEnabled(false);
				saveBtn.setEnabled(false);
				startRecord();
			}
		});
		
		stopPlayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopPlayAudio();
			}
		});
		
		// Returns the controls to the idle layout and the clock to 00:00, then moves the take into
		// the list; play is disabled because the temp file is renamed away.
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voiceLineView.setVisibility(View.INVISIBLE);
				startRecordBtn.setVisibility(View.VISIBLE);
				reRecordBtn.setVisibility(View.GONE);
				playBtn.setVisibility(View.VISIBLE);
				saveBtn.setVisibility(View.VISIBLE);
				playBtn.setBackground(getResources().getDrawable(R.drawable.audiorecord_pause_bg));
				saveBtn.setTextColor(getResources().getColor(R.color.Gray));
				playBtn.setEnabled(false);
				saveBtn.setEnabled(false);
				timeTextView.setText("00:00");
				addAudioRecordInfoAndUpdate();
			}
		});
	}
	
	/**
	 * reset puts the recorder back into its idle state so it can be configured again after an
	 * earlier take; source, then format, then encoder is the setter order MediaRecorder requires.
	 */
	private void startRecord() {
		mediaRecorder.reset();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); //麦克风
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mediaRecorder.setAudioChannels(1); //单声道
		mediaRecorder.setAudioSamplingRate(8000);
		
		// Deleting and recreating the temp file discards the earlier unsaved take; a failed
		// createNewFile is only logged, and setup goes on.
		File dirFile = new File(dirPath + fileName);
		if(dirFile.exists()){
			dirFile.delete();
		}
		
		try {
			dirFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaRecorder.setOutputFile(dirFile.getAbsolutePath());
		// 10 * 60 * 1000 = 600000 ms, which caps one take at ten minutes.
		mediaRecorder.setMaxDuration(10 * 60 * 1000); //十分钟
		try {
			// If prepare fails, the method returns before start, so isRecording stays false and no
			// polling thread or timer is started.
			mediaRecorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			voiceLineView.setVisibility(View.INVISIBLE);
			stopBtn.setVisibility(View.GONE);
			startRecordBtn.setVisibility(View.VISIBLE);
			return;
		}
		mediaRecorder.start();
		
		// isRecording must be true before startUpdateVoiceState, because its loop would exit at
		// once otherwise.
		isRecording = true;
		recorderSecondsElapsed = 0;
		startUpdateVoiceState(); //开始更新声音状态
		startTimer();
	}
	
	/**
	 * The early return makes this safe to call when idle, as stopRecordAndPlay and onDestroy do; a
	 * RuntimeException from stop is logged and the UI still moves to the stopped layout.
	 */
	private void stopRecord() {
		if (!isRecording) { //没开始录制
			return;
		}
		
		// Clearing the flag first ends the polling thread's loop and stops timer ticks from
		// posting for recording.
		isRecording = false;
		
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		stopTimer();
		
		voiceLineView.setVisibility(View.INVISIBLE); //停止录音后声波条下去
		startRecordBtn.setVisibility(View.GONE);
		stopBtn.setVisibility(View.GONE);
		reRecordBtn.setVisibility(View.VISIBLE);
		reRecordBtn.setBackground(getResources().getDrawable(R.drawable.audiorecord_start_bg));
		saveBtn.setTextColor(getResources().getColor(R.color.colorDarkGreen));
		playBtn.setEnabled(true);
		saveBtn.setEnabled(true);
	}
	
	//开启线程不断读取声音，更新声波条
	private void startUpdateVoiceState() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(isRecording) {
					handler.sendEmptyMessage(0);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so
	 * handleMessage touches the view on that thread, not on the polling thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mediaRecorder == null) {
				return;
			}
			//获取响度(分贝) (maxAmplitude>1).
			double ratio = (double)mediaRecorder.getMaxAmplitude() / 100;
			double db = 0; //分贝
			if (ratio > 1)
				db = 20 * Math.log10(ratio);
			voiceLineView.setVolume((int) db);
		}
	};
	
	/**
	 * Does nothing if a timer already exists. The first tick fires at once (delay 0) and then
	 * every 1000 ms, so the counter reads 1 right after start and n+1 after n full seconds; the
	 * task posts only while recording or playing.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					if (isRecording) {
						handleProgress.sendEmptyMessage(0);
					} else if (isPlaying) {
						handleProgress.sendEmptyMessage(0);
					}
				}
			};
			
			timer.schedule(timerTask, 0, 1000);
		}
	}
	
	/**
	 * A cancelled Timer cannot schedule again, so both fields are nulled and the next startTimer
	 * builds a fresh one.
	 */
	private void stopTimer() {
		if(timer != null) {
			timer.cancel();  //将原任务从队列中移除
			timer.purge(); //将所有已取消的任务从队列中删除
			timerTask.cancel(); //将自己从任务队列中移除
			timer = null;
			timerTask = null;
		}
	}
	
	/**
	 * Recording takes precedence if both flags are set; the seconds count is turned into
	 * milliseconds for formatting, so 75 becomes 75000.
	 */
	private Handler handleProgress = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(isRecording) {
				recorderSecondsElapsed++;
				timeTextView.setText(KMString.formatProgressTime(recorderSecondsElapsed * 1000, true));
			} else if (isPlaying) {
				playerSecondsElapsed++;
				timeTextView.setText(KMString.formatProgressTime(playerSecondsElapsed * 1000, true));
			}
		}
	};
	
	/**
	 * Plays the temp recording, not a saved list entry; the counter restarts at 0 for each play.
	 */
	private void startPlayAudio() {
		try {
			isPlaying = true;
			playerSecondsElapsed = 0;
			String path = dirPath + fileName;
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepare();
			mediaPlayer.start();
			// When the file ends, the listener restores the play and re-record controls, clears
			// isPlaying and stops the timer.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayBtn.setVisibility(View.GONE);
					playBtn.setVisibility(View.VISIBLE);
					playBtn.setBackground(getResources().getDrawable(R.drawable.audiorecord_pause_bg));
					reRecordBtn.setBackground(getResources().getDrawable(R.drawable.audiorecord_start_bg));
					playBtn.setEnabled(true);
					reRecordBtn.setEnabled(true);
					isPlaying = false;
					
					stopTimer();
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		startTimer();
	}
	
	/**
	 * Any IllegalStateException from stop is caught and logged, and the flag, timer and controls
	 * are reset regardless, so stopRecordAndPlay and onDestroy can call it when nothing is
	 * playing.
	 */
	private void stopPlayAudio() {
		isPlaying = false;
		try {
			mediaPlayer.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		stopTimer();
		
		stopPlayBtn.setVisibility(View.GONE);
		playBtn.setVisibility(View.VISIBLE);
		playBtn.setBackground(getResources().getDrawable(R.drawable.audiorecord_pause_bg));
		reRecordBtn.setBackground(getResources().getDrawable(R.drawable.audiorecord_start_bg));
		playBtn.setEnabled(true);
		reRecordBtn.setEnabled(true);
	}
	
	//保存录音文件，并更新到列表
	private void addAudioRecordInfoAndUpdate() {
		String dateString = KMDate.curDateString();
		String tmpFilePath = dirPath + fileName; //录制完成的临时文件地址
		String filePath = FileFolderManager.audioFolderPath(getActivity()) + File.separator + dateString + ".aac"; //目标文件地址
		File srcFile = new File(tmpFilePath);
		if (!srcFile.exists()) {
			return;
		}
		srcFile.renameTo(new File(filePath));
		AudioRecordInfo info = new AudioRecordInfo();
		info.gid = UUID.randomUUID().toString();
		info.title = "录音-" + dateString;
		info.recTime = dateString;
		// recorderSecondsElapsed still holds the last take's tick count, since only startRecord
		// resets it.
		info.duration = recorderSecondsElapsed;
		info.filePath = filePath;
		// Inserting at index 0 keeps the newest recording first; the whole list is then written to
		// disk before the adapter is told.
		arInfoList.add(0, info);
		saveAudioRecordInfoDataToDisk();
		
		recordInfoListAdapter.notifyItemInserted(0); //必须更新，不然不能显示
	}
	
	//删除录音文件，并更新列表
	private void deleteAudioRecordInfoAndUpdate(int position) {
		// position must be a valid index into arInfoList; the audio file is deleted only when the
		// path is non-empty and the file exists.
		AudioRecordInfo info = arInfoList.get(position);
		if (!KMString.isNullOrEmpty(info.filePath)) { //文件存在的话，删除文件
			File file = new File(info.filePath);
			if (file.exists()) {
				file.delete();
			}
		}
		arInfoList.remove(position);
		saveAudioRecordInfoDataToDisk();
		
		recordInfoListAdapter.notifyItemRemoved(position); //必须更新，不然不能显示
	}
	
	//从磁盘读取表格数据
	@SuppressWarnings("unchecked")
	private void getAudioRecordInfoDataFromDisk() {
		try {
			String filePath = this.getAudioRecordInfoDiskFilePath();
			StringBuffer stringBuffer = new StringBuffer();
			FileInputStream fileInputStream = new FileInputStream(filePath);
			InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String lineString = "";
			while ((lineString = bufferedReader.readLine()) != null) {
				stringBuffer.append(lineString);
				stringBuffer.append("\r\n");
			}
			bufferedReader.close();
			inputStreamReader.close();
			fileInputStream.close();
			String jsonString = stringBuffer.toString(); // 从文件读出来的数据
			Gson gson = new Gson();
			List<AudioRecordInfo> infoList = gson.fromJson(jsonString, new TypeToken<List<AudioRecordInfo>>(){}.getType());
			if (infoList != null) {
				arInfoList.addAll(infoList);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//保存数据到磁盘文件
	private void saveAudioRecordInfoDataToDisk() {
		try{
			Gson gson = new Gson();
			String jsonString = gson.toJson(arInfoList);
			String filePath = getAudioRecordInfoDiskFilePath();
			FileOutputStream fileOutputStream = new FileOutputStream(filePath);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
			outputStreamWriter.write(jsonString);
			outputStreamWriter.flush();
			outputStreamWriter.close();
			fileOutputStream.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//返回数据文件的路径
	private String getAudioRecordInfoDiskFilePath() {
		String path = FileFolderManager.docFolderPath(getActivity()) + File.separator + "audiorecord_info.txt";
		try {
			File myCaptureFile = new File(path);
			if (!myCaptureFile.exists()) {
				myCaptureFile.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	
	/**
	 * The position is fixed when the dialog opens; confirm dismisses the dialog, then deletes the
	 * entry at that position.
	 */
	private void showDeleteAudioRecordAlertDialog(final int position, final AudioRecordInfo info) {
		SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
		dialog.setTitleText("确定要删除该录音?");
		dialog.setConfirmText("删除");
		dialog.setCancelText("取消");
		dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
				deleteAudioRecordInfoAndUpdate(position);
			}
		});
		dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Public hook for the host; both calls tolerate an idle recorder and player.
	 */
	public void stopRecordAndPlay() {
		stopRecord();
		stopPlayAudio();
	}
	
	@Override
	public void onDestroy() {
		stopRecord();
		stopPlayAudio();
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		mediaPlayer.release();
		recordInfoListAdapter.releasePlayers();
		super.onDestroy();
	}
}
