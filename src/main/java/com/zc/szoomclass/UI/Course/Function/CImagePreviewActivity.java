/*
 * Previews a photo and lets the user pass it to the share screen. The image comes either from a
 * filepath extra, compressed on a worker thread into a fixed file in the temporary folder, or from
 * a uri extra on API levels above 28, whose bitmap FileFolderManager writes to a gallery file.
 * Either way filePath ends up naming the file to share, and the share button sends it under the
 * Image category with the img_path extra.
 */
package com.zc.szoomclass.UI.Course.Function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zc.kmkit.KMAlertDialog;
import com.zc.kmkit.KMImage;
import com.zc.kmkit.util.KMString;
import com.zc.sweetdialog.SweetAlertDialog;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.Enum.EResShareCategory;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Share.CResShareActivity;

import java.io.File;

public class CImagePreviewActivity extends Activity {

    private Button backBtn;
    private Button shareBtn;
    private ImageView imageView;
    /**
     * The path handed to the share screen; it stays null if neither source applies, and then the
     * share button does nothing.
     */
    private String filePath;
    private Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cimage_preview);
        backBtn = findViewById(R.id.cimage_preview_back_btn);
        shareBtn = findViewById(R.id.cimage_preview_share_btn);
        imageView = findViewById(R.id.cimage_preview_imageview);
        String photoPath = getIntent().getStringExtra("filepath");
        if(!KMString.isNullOrEmpty(photoPath)) {
            // Because the name is fixed, each preview overwrites the previous compressed copy.
            String fname = "img_preview.jpg";
            filePath = FileFolderManager.tmpFolderPath(this)+ File.separator+fname;
            compressImage(photoPath);
        }
        uri = getIntent().getParcelableExtra("uri");
        // This branch runs after the filepath branch, so when both extras are present and the API
        // level is above 28 it replaces filePath, although the worker started by compressImage
        // still writes to, and later displays, the destination it captured.
        if(uri != null && Build.VERSION.SDK_INT>28) {
            showImageView();
        }
        init();
    }

    private void init(){
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(filePath != null) {
                    Intent intent = new Intent();
                    intent.putExtra("share_res_category", EResShareCategory.Image.getValue());
                    intent.putExtra("img_path", filePath);
                    intent.setClass(CImagePreviewActivity.this, CResShareActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Compresses srcPath into filePath and shows the result. Compression and decoding run on the
     * worker thread; the dialog is dismissed and the bitmap shown in the runnable posted to the UI thread.
     */
    private void compressImage(final String srcPath) {
        final SweetAlertDialog dialog = KMAlertDialog.showProgressSweetDialog(this,"正在处理图片...");
        // A snapshot of filePath taken before the thread starts, so later changes to the field do
        // not redirect where the compressed file is written.
        final String dstPath = filePath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                KMImage.matrixCompress(CImagePreviewActivity.this,srcPath,dstPath);
                final Bitmap bitmap = BitmapFactory.decodeFile(dstPath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }

    public void showImageView()
    {
        if(uri == null)
        {
            return ;
        }
        // Runs on the UI thread, unlike compressImage; a null bitmap clears the image view and
        // leaves filePath unchanged.
        Bitmap bitmap = FileFolderManager.getBitmapFromUri(this, uri);
        imageView.setImageBitmap(bitmap);
        if(bitmap != null) {
            filePath = FileFolderManager.getImageGalleryFile(this, bitmap);
        }
    }
}
