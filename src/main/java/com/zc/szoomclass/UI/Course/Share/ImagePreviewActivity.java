/*
 * Lets the user confirm an image before its path is returned to the caller. When the launching
 * intent carries a source path under "filepath", a compressed copy is written to a fixed file in
 * the app's temp folder on a background thread while a progress dialog is shown. The copy is then
 * decoded into the ImageView on the UI thread. The confirm button returns the copy's path as
 * "img_path" with RESULT_OK, and the back button finishes without setting a result.
 */
package com.zc.szoomclass.UI.Course.Share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zc.kmkit.KMAlertDialog;
import com.zc.kmkit.KMImage;
import com.zc.kmkit.util.KMString;
import com.zc.sweetdialog.SweetAlertDialog;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.R;

import java.io.File;

public class ImagePreviewActivity extends Activity {

    private Button backBtn;
    private Button shareBtn;
    private ImageView imageView;

    /**
     * Holds the path of the compressed copy; it stays null when no source path was passed, and
     * confirm then returns a null "img_path".
     */
    private String filePath;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cimage_preview);

        backBtn = findViewById(R.id.cimage_preview_back_btn);
        shareBtn = findViewById(R.id.cimage_preview_share_btn);
        imageView = findViewById(R.id.cimage_preview_imageview);

        shareBtn.setText("确定");

        Intent intent = getIntent();
        String tmpFilePath = intent.getStringExtra("filepath");

        if (!KMString.isNullOrEmpty(tmpFilePath)) {
            // The file name is fixed, so each preview overwrites the copy made by the previous
            // one.
            filePath = FileFolderManager.tmpFolderPath(this) + File.separator + "img_preview.jpg";
            compressImage(tmpFilePath);
        }

        init();
    }

    private void init() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();

                intent.putExtra("img_path", filePath);

                setResult(RESULT_OK, intent);

                finish();
            }
        });
    }

    private void compressImage(final String srcPath) {
        // The dialog is created before the thread starts so the UI-thread runnable can dismiss it
        // once compression ends.
        final SweetAlertDialog dialog = KMAlertDialog.showProgressSweetDialog(this, "正在处理图片...");

        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on a worker thread so that compression does not block the UI thread.
                KMImage.matrixCompress(ImagePreviewActivity.this, srcPath, filePath);

                // The dialog and the ImageView may only be touched on the UI thread, so the result
                // is posted back there.
                ImagePreviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();

                        // Decoding runs only after matrixCompress has returned, because this
                        // runnable is posted after that call.
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }
}
