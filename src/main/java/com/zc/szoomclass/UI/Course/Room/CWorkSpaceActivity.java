/*
 * Runs a course workspace screen that shows the current mission's details beside a module area
 * switching between a share view and a group view. The current course and mission are read once
 * from CRoomDataManager at creation. Tool buttons in the task detail call switchModuleForIndex.
 * Input buttons in the share view call showInputFunction, which requests runtime permissions;
 * startFunction then either overlays an input fragment in the same container or launches a gallery
 * or camera activity. Those activities report back to onActivityResult, which opens an image or
 * video preview. The field index carries the chosen input across the permission request, and
 * curFragment records which fragment currently fills the module area.
 */
package com.zc.szoomclass.UI.Course.Room;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.teltemex.PaintBoardRootFragment;
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity;
import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration;
import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations;
import com.lorlanor.VideoRecordRootFragment;
import com.zc.kmkit.KMButton;
import com.zc.kmkit.util.KMPermission;
import com.zc.szoomclass.DataManager.DataModel.Course;
import com.zc.szoomclass.DataManager.DataModel.Mission;
import com.zc.szoomclass.DataManager.Manager.CRoomDataManager;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Function.CAudioRecordFragment;
import com.zc.szoomclass.UI.Course.Function.CImagePreviewActivity;
import com.zc.szoomclass.UI.Course.Function.CTextMemoFragment;
import com.zc.szoomclass.UI.Course.Function.CVideoPreviewActivity;
import com.zc.szoomclass.UI.Course.Group.CGroupMainFragment;
import com.zc.szoomclass.UI.Course.Share.CShareFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Codes used throughout: modules 1 (share) and 2 (group), inputs 11 to 18 in startFunction, and
 * activity request codes 1, 2, 3 and 66 matched in onActivityResult.
 */
public class CWorkSpaceActivity extends Activity {
	// 左上角返回按钮
	private Button backBtn;
	// 顶部标题
	private TextView titleTextView;
	// 任务detail
	private TaskDetailFragment taskDetailFragment;
	// fragment管理
	private FragmentManager fManager;
	// 主功能view--共享
	private CShareFragment cShareFragment;
	// 主功能view--小组
	private CGroupMainFragment cGroupMainFragment;
	// 当前显示的fragment
	private Fragment curFragment;
	// 文字备忘录
	private CTextMemoFragment cTextMemoFragment;
	// 音频记录
	private CAudioRecordFragment cAudioRecordFragment;
	// 视频录制
	private VideoRecordRootFragment videoRecordRootFragment;
	// 绘画板
	private PaintBoardRootFragment cPaintBoardFragment;
	// 当前课程
	private Course course;
	// 当前任务
	private Mission curMission;
	// 拍照文件
	private File capturePhotoFile;
	// 拍视频文件
	private File captureVideoFile;
	// 当前输入功能索引
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cwork_space);
		backBtn = findViewById(R.id.cwork_space_back_btn);
		titleTextView = findViewById(R.id.cwork_space_title);
		// The task detail fragment is declared in the layout, so it already exists here and only
		// needs configuring; initData depends on this lookup having run first.
		taskDetailFragment = (TaskDetailFragment)getFragmentManager().findFragmentById(R.id.cwork_space_task_detail);

		KMButton.setPressDrawLeftState(backBtn, R.mipmap.bt_leftarrow_blue, R.mipmap.bt_leftarrow_whiteblue);

		// initData uses titleTextView and taskDetailFragment, so it must follow the view and
		// fragment lookups above.
		initData();
	}

	private void initData() {
		fManager = getFragmentManager();

		// course.title is read at the end of initData, so a current course must already be set in
		// the manager before this activity starts.
		course = CRoomDataManager.getInstance().getCurCourse();
		curMission = CRoomDataManager.getInstance().getCurMission();

		initTaskDetailFragment();

		initClickAction();

		// A missing "flag" extra defaults to 1, the share view; any value other than 1 or 2 leaves
		// the module area empty, because switchModuleForIndex only acts on those two.
		int flag = getIntent().getIntExtra("flag", 1);
		switchModuleForIndex(flag);

		titleTextView.setText(course.title);
	}
	
	private void initTaskDetailFragment() {
		// The listener lets the detail panel drive both which module is shown (tool button index)
		// and what it shows (tapped task).
		taskDetailFragment.setMission(curMission);
		taskDetailFragment.setOnTaskDetailClickListener(new TaskDetailFragment.OnTaskDetailClickListener() {
			@Override
			public void onToolBtnClick(int btnIndex) {
				switchModuleForIndex(btnIndex);
			}

			@Override
			public void onTaskItemClick(int index, Mission task) {
				updateModuleContentForMission(task);
			}
		});
	}

	
	private void initClickAction() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	private void initShareFragment() {
		// Created lazily on the first switch to module 1; its input buttons are the only route
		// into showInputFunction and so to every input tool.
		cShareFragment = new CShareFragment();
		cShareFragment.setOnShareInputClickListener(new CShareFragment.OnShareInputClickListener() {
			@Override
			public void onInputBtnClick(int inputIndex) {
				showInputFunction(inputIndex);
			}
		});
	}

	/**
	 * Picks or lazily creates the target fragment, closes any input tool, then hides the current
	 * fragment and adds or shows the target in one transaction. Example: start with flag 1,
	 * curFragment is null so nothing is hidden and the share view is added; tool 2 hides share and
	 * adds group; tool 1 again hides group and shows the already added share view.
	 */
	private void switchModuleForIndex(int index){
		Fragment fragment = null;

		switch (index) {
			case 1 : {
				if (cShareFragment == null) {
					initShareFragment();
				}
				fragment = cShareFragment;
			}break;

			case 2 : {
				if (cGroupMainFragment == null) {
					cGroupMainFragment = new CGroupMainFragment();
				}
				fragment = cGroupMainFragment;
			}break;
		}

		// Runs before the same-module check, so any tool button press closes an open memo, audio,
		// video or paint overlay even when the module does not change.
		removeInputToolFunc();

		// Reselecting the module already current adds nothing and leaves the transaction unopened.
		if (fragment != null && curFragment != fragment) {
			// Stops audio recording or playback before the audio fragment is hidden.
			stopCurFragmentPlay();
			FragmentTransaction fragTrans = fManager.beginTransaction();
			if (curFragment != null && curFragment.isAdded()) {
				fragTrans.hide(curFragment);
			}
			if (!fragment.isAdded()) {
				fragTrans.add(R.id.cwork_space_module_layout, fragment);
			} else {
				fragTrans.show(fragment);
			}
			// commitAllowingStateLoss lets the switch go through even after instance state was
			// saved, at the price of the change being lost if the activity is recreated.
			fragTrans.commitAllowingStateLoss();

			curFragment = fragment;
		}
	}

	/**
	 * Only the visible module reacts: share reloads its resource list for the new mission, group
	 * refreshes without using the mission, and an input tool on screen ignores the tap.
	 */
	private	void updateModuleContentForMission(Mission mission) {
		if (curFragment == null) {
			return;
		}

		if (curFragment == cShareFragment) {
			cShareFragment.updateShareResListForMission(mission);
		}
		else if (curFragment == cGroupMainFragment) {
			cGroupMainFragment.refreshGroupData();
		}
	}

	/**
	 * The audio recorder is the only fragment with media to stop; any other current fragment is
	 * left untouched.
	 */
	private void stopCurFragmentPlay() {
		if (curFragment == null) {
			return;
		}

		if (curFragment == cAudioRecordFragment) {
			cAudioRecordFragment.stopRecordAndPlay();
		}
	}

	/*****************************************************公用输入部分处理******************************************************/
	// 移除所有input功能页
	private void removeInputToolFunc() {
		// Each tool is removed in its own transaction; the isAdded checks skip tools never opened
		// or already closed.
		if (cTextMemoFragment != null && cTextMemoFragment.isAdded()) {
			fManager.beginTransaction().remove(cTextMemoFragment).commitAllowingStateLoss();
		}
		if (cAudioRecordFragment != null && cAudioRecordFragment.isAdded()) {
			fManager.beginTransaction().remove(cAudioRecordFragment).commitAllowingStateLoss();
		}
		if (videoRecordRootFragment != null && videoRecordRootFragment.isAdded()) {
			fManager.beginTransaction().remove(videoRecordRootFragment).commitAllowingStateLoss();
		}
		if (cPaintBoardFragment != null && cPaintBoardFragment.isAdded()) {
			fManager.beginTransaction().remove(cPaintBoardFragment).commitAllowingStateLoss();
		}
	}
	
	private void showInputFunction(int inputIndex) {
		// Stored in a field because startFunction may run later from onRequestPermissionsResult
		// and takes the input from there.
		index = inputIndex;
		grantPermissions();
		// Starts at once when runtime permissions do not apply or nothing is pending on the shared
		// KMPermission.requestPermission list; otherwise the permission callback starts the
		// function.
		if (Build.VERSION.SDK_INT < 23 || KMPermission.requestPermission.permission.size() == 0) {
			startFunction();
		}
	}

	// 启动录音、拍照、录像功能
	public void startFunction(){
		// Inputs 11, 12, 16 and 18 overlay a fragment in the module container, hiding the share
		// view only when it is current, and each back button removes the overlay and shows the
		// share view again. Inputs 13, 14, 15 and 17 launch another activity whose result arrives
		// in onActivityResult. Other values do nothing.
		switch (index){
			case 11: // 文字备忘录
				if (cTextMemoFragment == null) {
					cTextMemoFragment = new CTextMemoFragment();
					// The listener is attached once at creation, since the same memo fragment
					// instance is reused on later opens.
					cTextMemoFragment.setCTextMemoClickListener(new CTextMemoFragment.OnCTextMemoClickListener() {
						@Override
						public void onBackBtnClick() {
							fManager.beginTransaction().remove(cTextMemoFragment).commit();
							if (curFragment != cShareFragment) {
								if (cShareFragment != null) {
									fManager.beginTransaction().show(cShareFragment).commitAllowingStateLoss();
									curFragment = cShareFragment;
								}
							}
						}
					});
				}
				if (curFragment != null && curFragment == cShareFragment) {
					fManager.beginTransaction().hide(curFragment).commitAllowingStateLoss();
				}
				if (!cTextMemoFragment.isAdded()) {
					fManager.beginTransaction().add(R.id.cwork_space_module_layout, cTextMemoFragment).commitAllowingStateLoss();
					// curFragment changes only when the memo is newly added, so tapping the memo
					// button while it is open keeps the current reference.
					curFragment = cTextMemoFragment;
				}
				break;

			case 12: // 音频记录
				if (cAudioRecordFragment == null) {
					cAudioRecordFragment = new CAudioRecordFragment();
					cAudioRecordFragment.setCAudioRecordClickListener(new CAudioRecordFragment.OnCAudioRecordClickListener() {
						@Override
						public void onBackBtnClick() {
							fManager.beginTransaction().remove(cAudioRecordFragment).commit();
							if (cShareFragment != null && curFragment != cShareFragment) {
								fManager.beginTransaction().show(cShareFragment).commitAllowingStateLoss();
								curFragment = cShareFragment;
							}
						}
					});
				}
				if (cShareFragment != null && curFragment == cShareFragment) {
					fManager.beginTransaction().hide(curFragment).commitAllowingStateLoss();
				}
				if (!cAudioRecordFragment.isAdded()) {
					fManager.beginTransaction().add(R.id.cwork_space_module_layout, cAudioRecordFragment).commitAllowingStateLoss();
					curFragment = cAudioRecordFragment;
				}
				break;

			case 13: // 从相册选图片
				Intent albuminIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(albuminIntent, 1);
				break;

			case 14: // 拍照
				// The photo always goes to the same temporary name, and the old file is deleted
				// first so the exists check in onActivityResult only sees output from this
				// capture.
				capturePhotoFile = new File(FileFolderManager.tmpFolderPath(CWorkSpaceActivity.this), "tmp_capture.jpg");
				if (capturePhotoFile.exists()) {
					capturePhotoFile.delete();
				}
				try {
					capturePhotoFile.getParentFile().createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				Intent photoIntent;
				photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				photoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				photoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				// From API 24 on, a plain file Uri handed to another app is rejected, so the file
				// is shared through the app's FileProvider authority; older versions pass the file
				// Uri directly.
				photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT > 23 ? FileProvider.getUriForFile(this, "com.zc.szoomclass.fileprovider", capturePhotoFile) : Uri.fromFile(capturePhotoFile));
				startActivityForResult(photoIntent, 2);
				break;

			case 15: // 拍视频
				captureVideoFile = new File(FileFolderManager.tmpFolderPath(CWorkSpaceActivity.this), "tmp_video_capture.mp4");
				if (captureVideoFile.exists()) {
					captureVideoFile.delete();
				}
				try {
					// The empty output file is created before capture so its absolute path exists
					// when handed to VideoCaptureActivity.
					captureVideoFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				CaptureConfiguration configuration = new CaptureConfiguration(PredefinedCaptureConfigurations.CaptureResolution.RES_480P, PredefinedCaptureConfigurations.CaptureQuality.LOW, 120, -1, true);
				Intent intent = new Intent(this, VideoCaptureActivity.class);
				// The configuration and output path travel as extras under the capture library's
				// keys, and the recorded file is read back from the same path when request code 3
				// returns.
				intent.putExtra("com.jmolsmobile.extracaptureconfiguration", configuration);
				intent.putExtra("com.jmolsmobile.extraoutputfilename", captureVideoFile.getAbsolutePath());
				startActivityForResult(intent, 3);
				break;

			case 16: // 视频录制
				if (videoRecordRootFragment == null) {
					videoRecordRootFragment = new VideoRecordRootFragment();
				}
				if (curFragment != null && curFragment == cShareFragment) {
					fManager.beginTransaction().hide(curFragment).commitAllowingStateLoss();
				}
				if (!videoRecordRootFragment.isAdded()) {
					fManager.beginTransaction().add(R.id.cwork_space_module_layout, videoRecordRootFragment).commitAllowingStateLoss();
					curFragment = videoRecordRootFragment;
				}
				// The back listener is set on every open, replacing the previous one; it always
				// acts on the same fragment field.
				videoRecordRootFragment.setOnVideoRecordClickListener(new VideoRecordRootFragment.OnVideoRecordClickListener() {
					@Override
					public void onBackBtnClick() {
						fManager.beginTransaction().remove(videoRecordRootFragment).commit();
						if (cShareFragment != null && curFragment != cShareFragment) {
							fManager.beginTransaction().show(cShareFragment).commitAllowingStateLoss();
							curFragment = cShareFragment;
						}
					}
				});
				break;

			case 17: // 从相册选视频
				Intent videoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(videoIntent, 66);
				break;

			case 18: // 绘画板
				if (cPaintBoardFragment == null) {
					cPaintBoardFragment = new PaintBoardRootFragment();
				}
				if (curFragment == cShareFragment && cShareFragment != null) {
					fManager.beginTransaction().hide(curFragment).commitAllowingStateLoss();
				}
				if (!cPaintBoardFragment.isAdded()) {
					fManager.beginTransaction().add(R.id.cwork_space_module_layout, cPaintBoardFragment).commitAllowingStateLoss();
					curFragment = cPaintBoardFragment;
				}
				cPaintBoardFragment.setOnPaintClickListener(new PaintBoardRootFragment.OnPaintClickListener() {
					@Override
					public void onBackBtnClick() {
						fManager.beginTransaction().remove(cPaintBoardFragment).commit();
						if (cShareFragment != null && curFragment != cShareFragment) {
							fManager.beginTransaction().show(cShareFragment).commitAllowingStateLoss();
							curFragment = cShareFragment;
						}
					}
				});
				break;
		}
	}

	// 授权：录音、读取外部存储、写入外部存储、摄像头
	public void grantPermissions() {
		// msg holds the reasons shown to the user and permission the permission names; both lists
		// are handed together to KMPermission.
		ArrayList<String> msg = new ArrayList<String>();
		ArrayList<String> permission = new ArrayList<String>();
		// Runtime permission requests run from API 23 on. On older versions startFunction does
		// not read the pending list.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			msg.add("存储数据");
			msg.add("访问数据");
			msg.add("使用麦克风");
			msg.add("使用相机");
			msg.add("");

			permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			permission.add(Manifest.permission.RECORD_AUDIO);
			permission.add(Manifest.permission.CAMERA);

			KMPermission.getInstance(msg, permission).requestPermission(this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// This request code 1 belongs to the permission callback, separate from the gallery
		// request code 1 in onActivityResult. checkPermission re-evaluates the shared list; if
		// anything is still pending a toast points to settings and the chosen input does not
		// start.
		if (requestCode == 1){
			KMPermission requestPermission = KMPermission.requestPermission;
			requestPermission.checkPermission();
			if (requestPermission.permission.size() > 0){
				Toast.makeText(this, "请到设置界面给予拍照录音存储权限", Toast.LENGTH_LONG).show();
			}else{
				startFunction();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 相册选图片返回
		if(requestCode == 1 && resultCode == RESULT_OK && data != null){
			// The picked item is resolved to a file path through its DATA column; a null cursor, a
			// missing column or an empty result ends handling without a preview.
			Uri uri = data.getData();
			String[] proj = {MediaStore.Images.Media.DATA};
			@SuppressWarnings("deprecation")
			Cursor cursor = getContentResolver().query(uri,proj,null, null, null);
			if (cursor == null) {
				return;
			}
			int columnIndex = cursor.getColumnIndex(proj[0]);
			if (columnIndex < 0 || !cursor.moveToFirst()) {
				cursor.close();
				return;
			}
			String path = cursor.getString(columnIndex);
			cursor.close();

			Uri contentUri = null;
			// Both version checks split at API 29, so exactly one extra is set: a content Uri
			// built from the path under "uri" on 29 and above, or the raw path under "filepath"
			// below.
			if (Build.VERSION.SDK_INT > 28) {
				contentUri = FileFolderManager.getImageContentUri(CWorkSpaceActivity.this, path);
			}

			Intent intent = new Intent();
			if (Build.VERSION.SDK_INT < 29) {
				intent.putExtra("filepath", path);
			}else{
				intent.putExtra("uri", contentUri);
			}
			intent.setClass(CWorkSpaceActivity.this, CImagePreviewActivity.class);
			startActivity(intent);
		}
		// 相册选视频返回
		if (requestCode == 66 && resultCode == RESULT_OK && data != null) {
			Uri uri = data.getData();
			String[] proj = {MediaStore.Images.Media.DATA};
			@SuppressWarnings("deprecation")
			Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
			if (cursor == null) {
				return;
			}
			int columnIndex = cursor.getColumnIndex(proj[0]);
			if (columnIndex < 0 || !cursor.moveToFirst()) {
				cursor.close();
				return;
			}
			String path = cursor.getString(columnIndex);
			cursor.close();

			Uri contentUri = null;
			if (Build.VERSION.SDK_INT > 28) {
				contentUri = FileFolderManager.getVideoContentUri(CWorkSpaceActivity.this, path);
			}

			Intent intent = new Intent(CWorkSpaceActivity.this, CVideoPreviewActivity.class);
			if (Build.VERSION.SDK_INT < 29) {
				intent.putExtra("filepath", path);
			}else{
				intent.putExtra("uri", contentUri);
			}
			startActivity(intent);
		}
		// 拍照返回
		if (requestCode == 2 && resultCode == RESULT_OK) {
			// The preview opens only if the camera left a file at the path prepared for input 14.
			if (capturePhotoFile != null && capturePhotoFile.exists()) {
				Intent intent = new Intent();
				intent.putExtra("filepath", capturePhotoFile.getAbsolutePath());
				intent.setClass(CWorkSpaceActivity.this, CImagePreviewActivity.class);
				startActivity(intent);
			}
		}else {
			Log.e("zoomclasslog", "拍照后返回失败");
		}

		// 拍视频返回
		if (requestCode == 3 && resultCode == RESULT_OK){
			// The preview opens only if the recorder left a file at the path prepared for input
			// 15.
			if (captureVideoFile != null && captureVideoFile.exists()) {
				Intent intent = new Intent();
				intent.putExtra("filepath", captureVideoFile.getAbsolutePath());
				intent.setClass(CWorkSpaceActivity.this, CVideoPreviewActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onResume(){
		super.onResume();
	}
}
