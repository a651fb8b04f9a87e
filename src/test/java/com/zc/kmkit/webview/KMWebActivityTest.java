/*
 * Drives the web-capture activity end to end. It starts with an empty intent and checks that the
 * back button starts disabled. It then submits a typed address through the editor action and crops
 * the page. The activity must finish with the path of a JPEG file in its result. The WebView is
 * given a frame by hand before the crop, and the saved bitmap's width is compared with that
 * frame's width.
 */
package com.zc.kmkit.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.zc.kmkit.R;
import com.zc.kmkit.file.KMFolderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A web page grabbed with the crop view, as the drawing tools' "web image" option starts it. */
@RunWith(RobolectricTestRunner.class)
public class KMWebActivityTest {

    @Test
    public void typedAddressLoadsAndTheCropIsReturnedAsAFile() {
        // PBToolsFragment / PBSPToolsFragment start it with a bare intent for request 3.
        KMWebActivity activity = Robolectric.buildActivity(KMWebActivity.class, new Intent()).setup().get();
        // Runs the main-looper tasks posted during setup so the views' first state is settled
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        View back = activity.findViewById(R.id.km_web_go_back);
        assertFalse(back.isEnabled());
        // A disabled back button is drawn at 0.3 alpha; the tolerance absorbs float rounding.
        assertEquals(0.3f, back.getAlpha(), 0.001f);

        EditText address = activity.findViewById(R.id.km_web_address_edit_text);
        address.setText("www.example.org/pic");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        WebView webView = activity.findViewById(R.id.km_web_web_view);
        assertEquals("http://www.example.org/pic", shadowOf(webView).getLastLoadedUrl());

        // Robolectric's WebView has no engine behind it and never takes a frame from layout: give
        // it the size the page's content area has.
        View content = activity.findViewById(R.id.km_web_content);
        webView.setRight(content.getWidth());
        webView.setBottom(content.getHeight());
        activity.findViewById(R.id.km_web_crop).performClick();
        // Starting a crop swaps the page area for the crop area, so both visibilities are checked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.km_web_crop_content).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.km_web_content).getVisibility());

        activity.findViewById(R.id.km_web_crop_done_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("crop_img_path");
        assertNotNull(path);
        File file = new File(path);
        assertTrue(file.isFile());
        // The cropped image must be written into the kit's temp folder.
        assertEquals(new File(KMFolderManager.tmpFolderPath(activity)), file.getParentFile());
        assertTrue(path.endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertNotNull(saved);
        // A width equal to the WebView's shows that the crop spans the whole width set above.
        assertEquals(webView.getWidth(), saved.getWidth());
    }
}
