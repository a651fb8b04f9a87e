/*
 * Tests the share feed in the workspace: how a corrected and revised share shows its revision
 * history, and how a revision photo is handed in. Both tests enter the workspace through
 * Room.enter with the same arguments as the capture tests, and wait for four feed rows. The second
 * test follows a chain of picker, preview and result: the revise popup starts a gallery pick, the
 * picked photo opens ImagePreviewActivity for a result, and its share button returns the image
 * path, which the workspace takes to submit the revision and reload the feed.
 */
package com.zc.szoomclass.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Function.ImageShowActivity;
import com.zc.szoomclass.UI.Course.Room.CWorkSpaceActivity;
import com.zc.szoomclass.UI.Course.Share.ImagePreviewActivity;
import com.zc.szoomclass.UI.Course.Share.TakePictureView;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The teacher's correction and revision history of my share; submitting a revision photo. */
@RunWith(RobolectricTestRunner.class)
public class CorrectionTest {

    @Test
    public void revisedShareShowsTheLatestCorrectedImageAndOpensEachEarlierSubmission() {
        CWorkSpaceActivity ws = Room.enter(Room.TASK_SHARES, Room.FLAG_SHARE);
        RecyclerView feed = Room.feed(ws, R.id.cshare_recycleview);
        Room.waitRows(ws, feed, 4);
        View row = Room.row(feed, 0);
        // The drawee view gives no image path, so the controller's string form is searched for the
        // file name.
        String shown = String.valueOf(((com.facebook.drawee.view.SimpleDraweeView) row.findViewById(R.id.cshare_list_item_res_image)).getController());
        // The row shows the newest corrected image, rev2.
        assertTrue(shown, shown.contains("my_fixed_rev2_checked.png"));

        ViewGroup history = row.findViewById(R.id.reviseHistoryView);
        // One history button for each earlier submission, labelled in submission order.
        assertEquals(2, history.getChildCount());
        Button first = history.getChildAt(0).findViewById(R.id.btn_revise);
        Button second = history.getChildAt(1).findViewById(R.id.btn_revise);
        assertEquals("第1次提交内容", first.getText().toString());
        assertEquals("第2次提交内容", second.getText().toString());

        // Each button opens its own submission: the second opens the corrected rev1 image, and the
        // first opens the original upload.
        second.performClick();
        Intent opened = shadowOf(ws).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("imagePath").endsWith("my_fixed_rev1_checked.png"));
        first.performClick();
        assertTrue(shadowOf(ws).getNextStartedActivity().getStringExtra("imagePath").endsWith("my_fixed.png"));
    }

    @Test
    public void revisionPhotoPickedFromTheGalleryIsSubmittedAndTheFeedReloads() {
        CWorkSpaceActivity ws = Room.enter(Room.TASK_SHARES, Room.FLAG_SHARE);
        RecyclerView feed = Room.feed(ws, R.id.cshare_recycleview);
        Room.waitRows(ws, feed, 4);
        // Row 1 is the share still waiting for revision. Its revise button opens a TakePictureView
        // popup that offers a gallery pick.
        Room.row(feed, 1).findViewById(R.id.tv_revising).performClick();
        Room.popup(ws, TakePictureView.class).findViewById(R.id.iv_pick_picture).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(ws).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = Room.jpeg(new File(ws.getCacheDir(), "gallery/revise.jpg"));
        Intent picked = new Intent().setData(Gallery.holding(photo.getAbsolutePath(), false));
        shadowOf(ws).receiveResult(pick.intent, Activity.RESULT_OK, picked);

        // Unlike the capture path, this preview is started for a result, so its outcome comes back
        // to the workspace.
        ShadowActivity.IntentForResult preview = shadowOf(ws).getNextStartedActivityForResult();
        assertEquals(ImagePreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), preview.intent.getStringExtra("filepath"));
        ImagePreviewActivity previewActivity = Robolectric.buildActivity(ImagePreviewActivity.class, preview.intent).setup().get();
        ImageView image = previewActivity.findViewById(R.id.cimage_preview_imageview);
        TestSession.idleUntil(() -> image.getDrawable() != null, 10000);
        previewActivity.findViewById(R.id.cimage_preview_share_btn).performClick();
        // Here the share button finishes the preview with an img_path result instead of opening
        // the share window.
        assertTrue(previewActivity.isFinishing());
        Intent chosen = shadowOf(previewActivity).getResultIntent();
        assertTrue(new File(chosen.getStringExtra("img_path")).exists());

        // The preview's result intent is handed back to the workspace as the answer to its
        // request.
        shadowOf(ws).receiveResult(preview.intent, Activity.RESULT_OK, chosen);
        // The row is fetched again on each check, because the reload may rebind its views. "已订正"
        // marks it as revised.
        TestSession.idleUntil(() -> "已订正".equals(Room.text(Room.row(feed, 1), R.id.tv_is_revise)), 10000);
        View row = Room.row(feed, 1);
        // Once revised, the history shows and the revise button is gone.
        assertEquals(View.VISIBLE, row.findViewById(R.id.reviseHistoryView).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_revising).getVisibility());
    }
}
