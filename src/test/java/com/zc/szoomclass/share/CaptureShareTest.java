/*
 * Tests the four ways the workspace input bar leads to sharing a file: a gallery photo, a camera
 * photo, a micro-video capture and a gallery video. Each test taps an input button and reads the
 * intent the workspace started for a result. It then writes the file that picker or camera would
 * have made and feeds the result back with receiveResult. Finally it builds the preview activity
 * the workspace started and taps its share button through shareFrom, which checks that
 * CResShareActivity is started. The first test leaves permissions ungranted to cover the request
 * round trip, while the others grant them up front through workspaceWithPermissions.
 */
package com.zc.szoomclass.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.Enum.EResShareCategory;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Function.CImagePreviewActivity;
import com.zc.szoomclass.UI.Course.Function.CVideoPreviewActivity;
import com.zc.szoomclass.UI.Course.Room.CWorkSpaceActivity;
import com.zc.szoomclass.UI.Course.Share.CResShareActivity;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/**
 * The workspace's input bar leads through the system picker or camera to a preview whose
 * share button opens the share window with the file.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureShareTest {
    /**
     * Storage, audio and camera permissions. Granting them all at once lets each input button go
     * straight to its picker or camera without a permission request.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    static CWorkSpaceActivity workspaceWithPermissions() {
        CWorkSpaceActivity ws = Room.enter(Room.TASK_SHARES, Room.FLAG_SHARE);
        // Permissions are granted on the shadow application, so no onRequestPermissionsResult
        // round trip is needed.
        shadowOf(ws.getApplication()).grantPermissions(PERMISSIONS);
        return ws;
    }

    /** Taps the preview's share button; returns the share window intent it starts. */
    static Intent shareFrom(Activity preview, int shareBtn) {
        preview.findViewById(shareBtn).performClick();
        Intent share = shadowOf(preview).getNextStartedActivity();
        // The share intent must name its component explicitly, or getComponent would be null here.
        assertEquals(CResShareActivity.class.getName(), share.getComponent().getClassName());
        return share;
    }

    @Test
    public void photoPickedFromTheGalleryAfterGrantingPermissionsIsPreviewedForSharing() {
        CWorkSpaceActivity ws = Room.enter(Room.TASK_SHARES, Room.FLAG_SHARE);
        ws.findViewById(R.id.cinput_function_photos).performClick();
        // No permissions were granted yet, so the tap only records a request.
        ShadowActivity.PermissionsRequest asked = shadowOf(ws).getLastRequestedPermission();
        assertNotNull(asked);
        shadowOf(ws.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // asked permission is reported as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        ws.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        ShadowActivity.IntentForResult pick = shadowOf(ws).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The photo button asks for a pick from external images, while the video test expects the
        // video collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        File photo = Room.jpeg(new File(ws.getCacheDir(), "DCIM/holiday.jpg"));
        // The picked result carries a content URI from Gallery.holding for the file's path. The
        // flag is false here and true in the video test.
        shadowOf(ws).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Gallery.holding(photo.getAbsolutePath(), false)));

        Intent previewIntent = shadowOf(ws).getNextStartedActivity();
        assertEquals(CImagePreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
        CImagePreviewActivity preview = Robolectric.buildActivity(CImagePreviewActivity.class, previewIntent).setup().get();
        ImageView image = preview.findViewById(R.id.cimage_preview_imageview);
        // The preview loads its image asynchronously, so the share is only tapped once a drawable
        // is set.
        TestSession.idleUntil(() -> image.getDrawable() != null, 10000);
        Intent share = shareFrom(preview, R.id.cimage_preview_share_btn);
        assertEquals(EResShareCategory.Image.getValue(), share.getIntExtra("share_res_category", -1));
        assertTrue(new File(share.getStringExtra("img_path")).exists());
    }

    @Test
    public void photoTakenWithTheCameraIsPreviewedForSharing() throws Exception {
        CWorkSpaceActivity ws = workspaceWithPermissions();
        ws.findViewById(R.id.cinput_function_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(ws).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is told to write through a content URI under the app's FileProvider
        // authority.
        assertEquals("com.zc.szoomclass.fileprovider", ((android.net.Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        // the camera app writes the photo where it was told to
        File shot = Room.jpeg(new File(FileFolderManager.tmpFolderPath(ws), "tmp_capture.jpg"));
        // The result carries no data, because the photo is already where EXTRA_OUTPUT pointed.
        shadowOf(ws).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Intent previewIntent = shadowOf(ws).getNextStartedActivity();
        assertEquals(CImagePreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
        assertEquals(shot.getAbsolutePath(), previewIntent.getStringExtra("filepath"));
        CImagePreviewActivity preview = Robolectric.buildActivity(CImagePreviewActivity.class, previewIntent).setup().get();
        ImageView image = preview.findViewById(R.id.cimage_preview_imageview);
        TestSession.idleUntil(() -> image.getDrawable() != null, 10000);
        Intent share = shareFrom(preview, R.id.cimage_preview_share_btn);
        // The shared path is a separate img_preview.jpg, not the capture itself, and it must be
        // non-empty.
        assertTrue(share.getStringExtra("img_path").endsWith("img_preview.jpg"));
        assertTrue(new File(share.getStringExtra("img_path")).length() > 0);
    }

    @Test
    public void microVideoRecordedWithTheCameraIsPreviewedForSharing() throws Exception {
        CWorkSpaceActivity ws = workspaceWithPermissions();
        ws.findViewById(R.id.cinput_function_microvideo).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(ws).getNextStartedActivityForResult();
        // The capture is an explicit intent to the video-capture library's activity. It carries a
        // configuration extra and the output file name to record into.
        assertEquals("com.jmolsmobile.landscapevideocapture.VideoCaptureActivity", capture.intent.getComponent().getClassName());
        assertNotNull(capture.intent.getExtras().get("com.jmolsmobile.extracaptureconfiguration"));
        File video = new File(capture.intent.getStringExtra("com.jmolsmobile.extraoutputfilename"));
        assertEquals("tmp_video_capture.mp4", video.getName());
        // A few bytes are written so that the output file exists with content when the result
        // arrives.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(ws).receiveResult(capture.intent, Activity.RESULT_OK, null);

        Intent previewIntent = shadowOf(ws).getNextStartedActivity();
        assertEquals(CVideoPreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), previewIntent.getStringExtra("filepath"));
        CVideoPreviewActivity preview = Robolectric.buildActivity(CVideoPreviewActivity.class, previewIntent).setup().get();
        Intent share = shareFrom(preview, R.id.cvideo_preview_share_btn);
        assertEquals(EResShareCategory.MicroVideo.getValue(), share.getIntExtra("share_res_category", -1));
        // A captured micro-video is shared from the path it was recorded to.
        assertEquals(video.getAbsolutePath(), share.getStringExtra("video_path"));
    }

    @Test
    public void videoPickedFromTheGalleryIsPreviewedForSharing() throws Exception {
        CWorkSpaceActivity ws = workspaceWithPermissions();
        ws.findViewById(R.id.cinput_function_video).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(ws).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        File video = new File(ws.getCacheDir(), "DCIM/trip.mp4");
        // The DCIM folder under the cache directory does not exist yet, so it is created.
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(ws).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Gallery.holding(video.getAbsolutePath(), true)));

        Intent previewIntent = shadowOf(ws).getNextStartedActivity();
        assertEquals(CVideoPreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
        CVideoPreviewActivity preview = Robolectric.buildActivity(CVideoPreviewActivity.class, previewIntent).setup().get();
        Intent share = shareFrom(preview, R.id.cvideo_preview_share_btn);
        File copy = new File(share.getStringExtra("video_path"));
        // A gallery video is shared from another path, so only the lengths are compared to show a
        // whole copy.
        assertEquals(video.length(), copy.length());
    }
}
