/*
 * Shows a fixed contact text in a window sized to half the display width and 70% of its height,
 * with a close button that finishes the activity.
 */
package com.zc.szoomclass.UI.Setting;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zc.kmkit.KMButton;
import com.zc.szoomclass.R;

public class ContactUsActivity extends Activity{

    private Button backBtn;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int windowWidth = outSize.x;
        int windowHeight = outSize.y;
        WindowManager.LayoutParams lParams = getWindow().getAttributes();
        // Sizing uses the full display size, so a 1920 x 1080 display gives a 960 x 756 window.
        // The int casts drop any fraction.
        lParams.width =(int)(windowWidth * 0.5);
        lParams.height =(int)(windowHeight * 0.7);
        getWindow().setAttributes(lParams);

        backBtn = (Button) findViewById(R.id.contact_us_close_btn);
        textView = (TextView) findViewById(R.id.contact_us_text_view);

        KMButton.setPressTextColorState(backBtn, R.color.colorBrightBlue, R.color.colorLightWhiteBlue);

        backBtn.setOnClickListener(new TextMessageTitleCloseBtnClick());

        textView.setText("联系地址：示例市示例区示例路1号示例大厦1楼(深圳)、示例市示例区示例路2号示例中心2楼(上海)\n\n" +
                "联系电话： 0000 - 00000000 (深圳)、 000 - 00000000 (上海)、 00000000000 \n\n" +
                "联系邮箱： contact@mail.example\n\n" +
                "联系微信号：contact-id");
    }

    /**
     * A listener class used only by the close button. Finishing returns to the caller without
     * setting a result.
     */
    private class TextMessageTitleCloseBtnClick implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            finish();
        }
    }
}
