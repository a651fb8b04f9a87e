/*
 * A small in-app browser whose current page can be captured, cropped and returned to the caller.
 * onCreate binds the views, then initData attaches the WebView clients and the button handlers.
 * Entering an address loads it; the page clients toggle the progress bar and refresh the back and
 * forward buttons. The crop button copies the WebView's drawing cache into the crop view and swaps
 * the visible layout; Done writes the cropped image as a JPEG into a temp folder and finishes with
 * RESULT_OK and the path under "crop_img_path".
 */
package com.zc.kmkit.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.zc.kmkit.R;
import com.zc.kmkit.file.KMFolderManager;
import com.zc.kmkit.keyboard.KMKeyboardUtil;
import com.zc.kmkit.util.KMString;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class KMWebActivity extends Activity {

    private LinearLayout webLayout;

    private Button closeBtn;
    private EditText addressEditText;
    private ImageButton goBackBtn;
    private ImageButton goForwardBtn;
    private Button cropBtn;

    private ProgressBar progressBar;
    private WebView webView;

    private LinearLayout cropLayout;
    private Button cancelCropBtn;
    private Button doneCropBtn;
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_km_web);

        webLayout = (LinearLayout) findViewById(R.id.km_web_content);

        closeBtn = (Button) findViewById(R.id.km_web_close);

        goBackBtn = (ImageButton) findViewById(R.id.km_web_go_back);
        goForwardBtn = (ImageButton) findViewById(R.id.km_web_go_forward);
        addressEditText = (EditText) findViewById(R.id.km_web_address_edit_text);
        cropBtn = (Button) findViewById(R.id.km_web_crop);
        progressBar = (ProgressBar) findViewById(R.id.km_web_progress_bar);
        webView = (WebView) findViewById(R.id.km_web_web_view);

        cropLayout = (LinearLayout) findViewById(R.id.km_web_crop_content);
        cancelCropBtn = (Button) findViewById(R.id.km_web_crop_cancel_btn);
        doneCropBtn = (Button) findViewById(R.id.km_web_crop_done_btn);
        cropImageView = (CropImageView) findViewById(R.id.km_web_crop_image_view);

        // Must run after the view lookups, since it attaches clients and listeners to those
        // fields.
        initData();
    }

    private void initData() {
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        initBtnAction();

        // Nothing is loaded yet, so both history buttons start disabled and dimmed.
        updateToolBtnState();
    }

    private void initBtnAction() {
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        goBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
                // The buttons are refreshed again in onPageFinished once the page has loaded.
                updateToolBtnState();
            }
        });
        goForwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();
                updateToolBtnState();
            }
        });
        addressEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty input is ignored, yet returning true still consumes the keyboard action.
                if (addressEditText.getText().length() > 0) {
                    webView.loadUrl(KMString.httpUrlString(addressEditText.getText().toString()));
                    addressEditText.clearFocus();
                    KMKeyboardUtil.hideKeyboard(addressEditText);
                }
                return true;
            }
        });

        cropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureWebView();

                cropLayout.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the web layout's space while the crop view is on top; Cancel
                // makes it visible again and removes the crop layout.
                webLayout.setVisibility(View.INVISIBLE);
            }
        });

        cancelCropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropLayout.setVisibility(View.GONE);
                webLayout.setVisibility(View.VISIBLE);
            }
        });

        doneCropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAndSaveCropImage();
            }
        });
    }

    /**
     * Each history button is enabled at full opacity when the WebView has history in that
     * direction, otherwise disabled at 0.3 alpha.
     */
    private void updateToolBtnState() {
        if (webView.canGoBack()) {
            goBackBtn.setEnabled(true);
            goBackBtn.setAlpha((float) 1.0);
        } else {
            goBackBtn.setEnabled(false);
            goBackBtn.setAlpha((float) 0.3);
        }

        if (webView.canGoForward()) {
            goForwardBtn.setEnabled(true);
            goForwardBtn.setAlpha((float) 1.0);
        } else {
            goForwardBtn.setEnabled(false);
            goForwardBtn.setAlpha((float) 0.3);
        }
    }

    private void captureWebView() {
        WebView webPage = webView;

        // The drawing cache is turned on only for the capture and turned off again after the
        // bitmap is handed to the crop view.
        webPage.setDrawingCacheEnabled(true);
        webPage.buildDrawingCache();
        Bitmap bmp = webPage.getDrawingCache();

        Bitmap cropMap = Bitmap.createBitmap(bmp);
        cropImageView.setImageBitmap(cropMap);
        webPage.setDrawingCacheEnabled(false);
    }

    private void finishAndSaveCropImage() {
        // Returns only the area currently selected in the crop view.
        Bitmap cropMap = cropImageView.getCroppedBitmap();
        FileOutputStream fos = null;
        try {
            String imgPath = KMFolderManager.tmpFolderPath(this);
            // A random UUID name gives every saved crop its own file in the temp folder.
            imgPath += File.separator + UUID.randomUUID().toString() + ".jpg";
            fos = new FileOutputStream(imgPath);
            // JPEG at quality 80 out of 100.
            cropMap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            // Closed before the result is set so the file is complete; the finally block covers an
            // exception thrown before this point.
            fos.close();

            Intent intent = new Intent();
            intent.putExtra("crop_img_path", imgPath);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The bar is shown in onPageStarted and hidden here, and button state is refreshed now
            // that history has changed.
            progressBar.setVisibility(View.GONE);
            updateToolBtnState();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // WebView reports progress from 0 to 100, which feeds the bar directly.
            progressBar.setProgress(progress);
        }
    };
}
