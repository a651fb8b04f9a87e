/*
 * Shows a single image named by the imagePath extra in a Fresco SimpleDraweeView, with a back
 * button that closes the screen.
 */
package com.zc.szoomclass.UI.Course.Function;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zc.szoomclass.R;

public class ImageShowActivity extends Activity {

    private Button backBtn;

    private SimpleDraweeView draweeView;

    private String imgPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        backBtn = findViewById(R.id.back_btn);
        draweeView = findViewById(R.id.image_view);
        imgPath = getIntent().getStringExtra("imagePath");
        // The string goes to setImageURI, which treats it as a URI rather than a plain file path;
        // a missing extra leaves the view empty.
        if(imgPath != null) {
            draweeView.setImageURI(imgPath);
        }
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
