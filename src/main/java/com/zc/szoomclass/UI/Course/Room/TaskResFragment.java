/*
 * Shows a mission's resources as a horizontal list with a count, title and type header, and plays
 * the selected resource in a child player fragment chosen by its type. File and screen-record
 * resources whose cached file is missing are downloaded first with a circular progress bar. Their
 * player is shown once the download succeeds. Player fragments are created on first need and kept;
 * switching hides the current one, except the video player, which is removed and later recreated.
 * Pausing cancels the download and stops playback, resuming restarts a cancelled download if no
 * player was showing, and destroying stops both.
 */
package com.zc.szoomclass.UI.Course.Room;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.zc.gsyvideoplayer.GSYvideoFragment;
import com.zc.kmkit.util.KMFileDownloadAsyncTask;
import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.Adapter.TaskResListAdapter;
import com.zc.szoomclass.DataManager.DataModel.FileRes;
import com.zc.szoomclass.DataManager.DataModel.Resource;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.Enum.EResourceType;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.ResPlayer.AudioPlayerFragment;
import com.zc.szoomclass.UI.ResPlayer.BookPlayerFragment;
import com.zc.szoomclass.UI.ResPlayer.ExercisePlayerFragment;
import com.zc.szoomclass.UI.ResPlayer.GameTestFragment;
import com.zc.szoomclass.UI.ResPlayer.ImagePlayerFragment;
import com.zc.szoomclass.UI.ResPlayer.LinkPlayerFragment;
import com.zc.szoomclass.UI.ResPlayer.OfficePlayerFragment;
import com.zc.szoomclass.UI.ResPlayer.PaintBoardFragment;
import com.zc.szoomclass.UI.ResPlayer.ResPlayerActivity;
import com.zc.szoomclass.UI.ResPlayer.TextPlayerFragment;
import com.zc.szoomclass.UI.ResPlayer.UnknowPlayerFragment;
import com.zc.szoomclass.UI.ResPlayer.VotePlayerFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TaskResFragment extends Fragment {

    /**
     * The same list instance is handed to the adapter, so it is only refilled, never replaced.
     */
    private List<Resource> resList;
    /**
     * Index into resList; reset to 0 for each new list and checked against the list size before
     * every use.
     */
    private int selectResIndex;
    private TaskResListAdapter resListAdapter;
    private TextView countTextView;
    private TextView titleTextView;
    private TextView typeTextView;
    private ImageButton resZoomBtn;
    private RecyclerView resRecyclerView;
    private FrameLayout task_res_player_container;
    private FrameLayout task_res_info_layout;

    private CircularProgressBar progressBar;
    /**
     * The last download started; kept after cancellation so onResume can see that it was
     * cancelled.
     */
    private KMFileDownloadAsyncTask fileDownAsyncTask;

    private ImagePlayerFragment imagePlayerFragment;
    private GSYvideoFragment videoPlayerFragment;
    private LinkPlayerFragment linkPlayerFragment;
    private TextPlayerFragment textPlayerFragment;
    private OfficePlayerFragment officePlayerFragment;
    private VotePlayerFragment votePlayerFragment;
    private PaintBoardFragment paintBoardFragment;
    private ExercisePlayerFragment exercisePlayerFragment;
    private UnknowPlayerFragment unknowPlayerFragment;
    private AudioPlayerFragment audioPlayerFragment;
    private BookPlayerFragment bookPlayerFragment;
    private GameTestFragment gameTestFragment;
    /**
     * The player fragment currently shown, or null when none is; hidePlayCurResFragment clears it.
     */
    private Fragment curFragment;

    /**
     * Folder where downloads are saved and from which the local paths of cached files are built.
     */
    private String cachesFileFolderPath;

    public TaskResFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_task_res, container, false);

        countTextView = (TextView) view.findViewById(R.id.task_res_count);
        titleTextView = (TextView) view.findViewById(R.id.task_res_title);
        typeTextView = (TextView) view.findViewById(R.id.task_res_type);
        resZoomBtn = (ImageButton) view.findViewById(R.id.task_res_zoom_btn);
        resRecyclerView = (RecyclerView) view.findViewById(R.id.task_reslist_recyclerview);
        progressBar = (CircularProgressBar) view.findViewById(R.id.task_res_progressbar);
        task_res_info_layout = (FrameLayout) view.findViewById(R.id.task_res_info_layout);
        task_res_player_container = (FrameLayout) view.findViewById(R.id.task_res_player_container);

        // Must be set before init, because init can start playback that builds local paths from
        // it.
        cachesFileFolderPath = FileFolderManager.cachesFolderPath(getActivity());
        init();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the download and stops link, audio or video playback; the player stays attached,
        // so curFragment remains set.
        stopDownloadAndPlayRes();
    }

    /**
     * Restarts a download that a pause cancelled before any player was shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (curFragment == null && fileDownAsyncTask != null && fileDownAsyncTask.isCancelled()
                && resList != null && selectResIndex < resList.size()){
            playSelectedResource(resList.get(selectResIndex));
        }
    }

    private void init(){

        // setResList may have filled the list before the view existed; those items are kept and
        // played by initPlayRes.
        if (resList == null){
            resList = new ArrayList<>();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        resRecyclerView.setLayoutManager(layoutManager);
        resRecyclerView.setHasFixedSize(true);
        resListAdapter = new TaskResListAdapter(resList);
        resRecyclerView.setAdapter(resListAdapter);
        resListAdapter.setOnItemClickListener(new TaskResListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Resource res) {
                // The adapter's highlight moves on every tap, but tapping the already selected
                // item does not restart playback.
                resListAdapter.setSelectItemPosition(position);
                if (selectResIndex != position){
                    selectResIndex = position;
                    updateStateForSelectedResource();
                }

            }
        });

        resZoomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens ResPlayerActivity with the selected resource as extra "res"; the cast
                // requires Resource to be Parcelable. On an empty list the tap does nothing.
                if (selectResIndex < resList.size()){
                    Resource resource = resList.get(selectResIndex);
                    Intent intent = new Intent();
                    intent.putExtra("res", (Parcelable) resource);
                    intent.setClass(getActivity(), ResPlayerActivity.class);
                    startActivity(intent);
                }
            }
        });


        //==========init play res

        initPlayRes();

    }

    private void initPlayRes(){

        // Before onCreateView has found the views (setResList called early), nothing happens here;
        // init calls this again once the views exist.
        if (countTextView == null
                || titleTextView == null
                || typeTextView == null
                || resRecyclerView == null
                || resListAdapter == null ){

        }else {
            // Every new list restarts at the first resource, even if the old selection was further
            // along.
            selectResIndex = 0;
            if (resList.size() > 0){
                // Stops the previous resource's download and player before the new first resource
                // is played.
                hidePlayCurResFragment();
                task_res_info_layout.setVisibility(View.VISIBLE);
                task_res_player_container.setVisibility(View.VISIBLE);
                Resource selectRes = resList.get(selectResIndex);
                // For example, a list of 3 resources shows "1/3".
                countTextView.setText((selectResIndex+1)+"/" + resList.size());
                titleTextView.setText(selectRes.title);
                typeTextView.setText(selectRes.resTypeName());
                resRecyclerView.scrollToPosition(0);
                resListAdapter.setSelectItemPosition(selectResIndex);
                updateResZoomButtonState(selectRes);
                playSelectedResource(selectRes);
            }else {
                hidePlayCurResFragment();
                // INVISIBLE rather than GONE keeps the space of the info and player areas.
                task_res_info_layout.setVisibility(View.INVISIBLE);
                task_res_player_container.setVisibility(View.INVISIBLE);
                updateResZoomButtonState(null);
            }
            // The adapter shares resList, so this refresh is what makes it show the refilled
            // contents.
            resListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Copies the given items into the existing list; resources must be non-null, because
     * ArrayList.addAll throws on null.
     */
    public void setResList(List<Resource> resources){

        if (resList == null){
            resList = new ArrayList<>();
        }else {
            resList.clear();
        }
        resList.addAll(resources);

        initPlayRes();
    }

    private void updateStateForSelectedResource(){
        Resource selectRes = null;
        // An index past the end leaves selectRes null, so only the zoom button is hidden and the
        // header keeps its previous text.
        if ( selectResIndex < resList.size()){
           selectRes = resList.get(selectResIndex);
        }

        hidePlayCurResFragment();

        if (selectRes != null){
            // Position 2 of 5 resources shows "3/5".
            countTextView.setText(selectResIndex + 1+ "/" + resList.size());
            titleTextView.setText(selectRes.title);
            typeTextView.setText(selectRes.resTypeName());
            //can zoom?
            updateResZoomButtonState(selectRes);
            //play res
            playSelectedResource(selectRes);
        }else {

            updateResZoomButtonState(null);
        }

    }

    private void playSelectedResource(Resource res){

        // Only file, shared-file and screen-record resources can need a download; every other type
        // is shown at once.
        boolean needDownResource = false;

        switch (res.type){

            case File:
            case ShareSubmitFile:
                FileRes fileRes = res.fileForRes();
                // A file with an empty path is not downloaded and goes straight to the player with
                // its computed local path.
                if (!KMString.isNullOrEmpty(fileRes.path)){
                    String filePath = fileRes.localSaveFilePath(cachesFileFolderPath);
                    File file = new File(filePath);
                    if (!file.exists()){
                        needDownResource = true;
                    }
                }
                break;
            case ScreenRecord:
                // trackInfo must be non-null here, because it is dereferenced before the URL
                // check.
                if (!KMString.isNullOrEmpty(res.trackInfo.videoUrl)){
                    String filePath = res.trackInfo.localSaveFilePath(cachesFileFolderPath);
                    File file = new File(filePath);
                    if (!file.exists()){
                        needDownResource = true;
                    }
                }
                break;
        }

        if (needDownResource){
            // In this case the player appears later, from the download's success callback.
            downloadResFile(res);
        }else{
            showPlayResFragment(res);
        }

    }

    private void showPlayResFragment(Resource selectRes){

        // Returns without showing anything and leaves curFragment as it was.
        if (selectRes == null){
            return;
        }

        Fragment mFragment = null;
        // Each type reuses its own lazily created player and reconfigures it on every show, so one
        // fragment serves every resource of that kind.
        switch (selectRes.type){
            case File:
            case ShareSubmitFile:
                FileRes fileRes = selectRes.fileForRes();
                // File resources are split by file kind; anything that is not an image, audio,
                // video or office file falls through to the unknown player.
                if (fileRes.isImageFile()){
                    if (imagePlayerFragment == null){
                        imagePlayerFragment = new ImagePlayerFragment();
                    }
                    String filePath = fileRes.localSaveFilePath(cachesFileFolderPath);
                    imagePlayerFragment.setImgPath(filePath);
                    mFragment = imagePlayerFragment;
                }else if(fileRes.isAudioFile()){
                    if (audioPlayerFragment == null){
                        audioPlayerFragment = new AudioPlayerFragment();
                    }
                    String filePath = fileRes.localSaveFilePath(cachesFileFolderPath);
                    audioPlayerFragment.playUrl(filePath);
                    mFragment = audioPlayerFragment;
                }else if (fileRes.isGeneralVideo()){

                    // hidePlayCurResFragment removes and nulls the video player, so a fresh one is
                    // created whenever a video follows another resource.
                    if (videoPlayerFragment == null){
                        videoPlayerFragment = new GSYvideoFragment();
                    }
                    String filePath = fileRes.localSaveFilePath(cachesFileFolderPath);
                    videoPlayerFragment.setVideoPlayer(0,0 , filePath);
                    mFragment = videoPlayerFragment;
                }else if (fileRes.isOfficeFile()){
                    if (officePlayerFragment == null){
                        officePlayerFragment = new OfficePlayerFragment();
                    }


                    String filePath = fileRes.localSaveFilePath(cachesFileFolderPath);
                    officePlayerFragment.setFilePath(filePath);
                    officePlayerFragment.setFileExt(fileRes.ext);
                    officePlayerFragment.setFile(selectRes.fileRes);
                    mFragment = officePlayerFragment;
                }else{
                    if (unknowPlayerFragment == null){
                        unknowPlayerFragment = new UnknowPlayerFragment();
                    }
                    mFragment = unknowPlayerFragment;
                }
                break;
            case ScreenRecord:
                if (videoPlayerFragment == null){
                    videoPlayerFragment = new GSYvideoFragment();
                }
                String filePath = selectRes.trackInfo.localSaveFilePath(cachesFileFolderPath);
                videoPlayerFragment.setVideoPlayer(0,0 , filePath);
                mFragment = videoPlayerFragment;
                break;
            case Text:

                if (textPlayerFragment == null){
                    textPlayerFragment = new TextPlayerFragment();
                }
                textPlayerFragment.setContentText(selectRes.text);
                mFragment = textPlayerFragment;
                break;
            case Link:
                if (linkPlayerFragment == null){
                    linkPlayerFragment = new LinkPlayerFragment();
                }
                linkPlayerFragment.setUrl(selectRes.url);
                mFragment = linkPlayerFragment;
                break;
            case ExamPaper:
                if (exercisePlayerFragment == null){
                    exercisePlayerFragment = new ExercisePlayerFragment();
                }
                exercisePlayerFragment.setExamPaper(selectRes.examPaper);
                mFragment = exercisePlayerFragment;
                break;
            case PaintBoard:

                if (paintBoardFragment == null){
                    paintBoardFragment = new PaintBoardFragment();
                }
                paintBoardFragment.setPaintInfo(selectRes.paintInfo);
                mFragment = paintBoardFragment;
                break;
            case Vote:
                if (votePlayerFragment == null){
                    votePlayerFragment = new VotePlayerFragment();
                }
                votePlayerFragment.setVoteInfo(selectRes.vote, selectRes.gid);
                mFragment = votePlayerFragment;

                break;
            case ZoomBook:
                if (bookPlayerFragment == null){
                    bookPlayerFragment = new BookPlayerFragment();
                }
                bookPlayerFragment.setBookPlayer(selectRes.getZoom_book());

                mFragment = bookPlayerFragment;




                break;
            case EGTestPaper:
                if (gameTestFragment == null){
                    gameTestFragment = new GameTestFragment();
                }
                gameTestFragment.setGameModel(selectRes.gameInfo, selectRes.gid);
                mFragment = gameTestFragment;
                break;
            default:
                if (unknowPlayerFragment == null){
                    unknowPlayerFragment = new UnknowPlayerFragment();
                }
                mFragment = unknowPlayerFragment;
                break;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        // A fragment hidden by an earlier switch is still added, so it is shown again rather than
        // added twice.
        if (!mFragment.isAdded()){
            ft.add(R.id.task_res_player_layout, mFragment).commit();
        }else {
            ft.show(mFragment).commit();
        }

        // hidePlayCurResFragment, stopCurFragmentPlayRes and onResume rely on this to know that a
        // player is up.
        curFragment = mFragment;
    }

    private void hidePlayCurResFragment(){

        // A download still running for the old resource is cancelled, and its progress bar hidden,
        // before the player is taken down.
        stopDownloadResFile();

        if (curFragment != null){
            stopCurFragmentPlayRes();

            // The video player is removed and dropped rather than hidden; all other players are
            // hidden and later reused by showPlayResFragment.
            if (curFragment == videoPlayerFragment){
                getChildFragmentManager().beginTransaction().remove(videoPlayerFragment).commit();
                videoPlayerFragment = null;
                curFragment = null;
            }else{
                getChildFragmentManager().beginTransaction().hide(curFragment).commit();
            }


            curFragment = null;
        }
    }

    private void stopCurFragmentPlayRes(){
        if (curFragment == null){return;}
        // Only the link, audio and video players get a stop call; all other players are just
        // hidden.
        if (curFragment == linkPlayerFragment){
            linkPlayerFragment.stopPlayer();
        }else if (curFragment == audioPlayerFragment){
            audioPlayerFragment.stopPlayAudio();
        }else if (curFragment == videoPlayerFragment){
            videoPlayerFragment.stopVideo();
        }
    }

    private void downloadResFile(Resource resource){
        // Progress restarts at 0 for each download.
        progressBar.setProgress(0f);
        progressBar.setVisibility(View.VISIBLE);
        // File types download from the file's path. Every other type reaches here only as a screen
        // record and downloads its track video URL. Either download is saved into the cache
        // folder.
        if (resource.type == EResourceType.ShareSubmitFile
                || resource.type == EResourceType.File){

            if (resource.fileForRes() != null
                    && resource.fileForRes().path != null){

                fileDownAsyncTask = new KMFileDownloadAsyncTask(resource.fileForRes().path, cachesFileFolderPath);
            }

        }
        else {

            if (resource.trackInfo != null && resource.trackInfo.videoUrl != null){
                fileDownAsyncTask = new KMFileDownloadAsyncTask(resource.trackInfo.videoUrl, cachesFileFolderPath);
            }
        }

        fileDownAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // On success, the resource to show is read again from selectResIndex at that moment, not
        // taken from the resource passed in.
        fileDownAsyncTask.setDownloadTaskListener(new KMFileDownloadAsyncTask.FileDownloadAsyncTaskListener() {
            @Override
            public void onProgressUpdate(Integer progress) {
                progressBar.setProgress(progress);
            }

            @Override
            public void onDownloadSuccess() {
                progressBar.setVisibility(View.GONE);
                // Guards against a list that was emptied or shortened during the download.
                if (selectResIndex < resList.size()){
                    Resource res = resList.get(selectResIndex);
                    showPlayResFragment(res);
                }

            }
        });
    }

    private void stopDownloadResFile(){

        // Acts only on a task not yet cancelled, so repeat calls leave the progress bar alone; the
        // task object is kept for onResume.
        if (fileDownAsyncTask != null && !fileDownAsyncTask.isCancelled()){

            fileDownAsyncTask.cancel(true);
            progressBar.setProgress(0f);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the current player attached; only hidePlayCurResFragment hides or removes it.
     */
    private void stopDownloadAndPlayRes(){
        stopDownloadResFile();
        stopCurFragmentPlayRes();
    }

    private void updateResZoomButtonState(Resource resource){
        // Ordinals 1 and 2 always show the button. Ordinals 3 and 8 show it unless the resource's
        // file is an office file. Ordinals 5 and 7, any other ordinal and a null resource hide it.
        boolean isEnable = false;
        if (resource != null){

            // cases are ordinals of the resource type
            switch (resource.type.ordinal()){

                case 5:
                case 7:
                    isEnable = false;
                    break;
                case 3:
                case 8:
                    if (resource.fileForRes().isOfficeFile()){
                        isEnable = false;
                    }else{
                        isEnable = true;
                    }
                    break;
                case 1:
                case 2:
                    isEnable = true;
                    break;
                default:
                    isEnable = false;
                    break;
            }
        }

        if (isEnable){
            resZoomBtn.setVisibility(View.VISIBLE);
        }else {

            // GONE rather than INVISIBLE, so the hidden button takes no space.
            resZoomBtn.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {
        // The download and playback are stopped before the fragment is torn down by
        // super.onDestroy.
        stopDownloadAndPlayRes();
        super.onDestroy();
    }
}
