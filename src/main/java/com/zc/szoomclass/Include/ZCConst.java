/*
 * Holds app-wide constants and one image-loading helper. The UserDefault_ strings name stored
 * values for account verification, host addresses and login details. The integers are fixed codes
 * for notifications, the privacy screen and media or share actions. frescoShowImage loads a URL
 * into a Fresco view, decoding it at a requested size.
 */
package com.zc.szoomclass.Include;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ZCConst {

    /**
     * These two names pair the time of the last account check with its result. They are read
     * together with ZCConfig.TimeInterval_AccountVerify.
     */
    public static final String LastAccountVerifyDate = "UserDefault_LastAccountVerifyDate"; //上一次账号验证的日期
    public static final String LastAccountVerifyInfo = "UserDefault_LastAccountVerifyInfo"; //上一次账号验证的信息


    /**
     * ZCHostAddress names the address currently in use. The inner and outer names hold the two
     * candidates, and the IA pair does the same for the IA server.
     */
    public static final String ZCHostAddress = "UserDefault_ZCHostAddress"; //访问接口地址
    public static final String ZCInnerAddress = "UserDefault_ZCInnerAddress"; //内网访问接口地址
    public static final String ZCOuterAddress = "UserDefault_ZCOuterAddress"; //外网访问接口地址
    public static final String ZCInIAAddress = "UserDefault_ZCInIAAddress";
    public static final String ZCOutIAAddress = "UserDefault_ZCOutIAAddress";

    /**
     * These name the stored user identity and credentials.
     */
    public static final String Prefer_ZC = "UserDefault_ZC";
    public static final String UserId = "UserDefault_UserId";
    public static final String UserName = "UserDefault_UserName";
    public static final String UserPassword = "UserDefault_UserPassword";

    //Notification
    public static final int NotificationId = 11000; //Notificaion Id


    public static final int Privacy = 222; //隐私政策


    //---------------------------------------------------------
    ///constant about button tag
    public static final int PickPicturesAction = 1;     //select image
    /**
     * These action codes are distinct small integers, so a single handler can tell the chosen
     * action apart.
     */
    public static final int TakePhotoAction = 2;        //take photo
    public static final int TakeMicroVideoAction = 3;   //take video

    ///constant about upload icon type
    public static final int UpdateProfile = 4;          //update profile icon


    /// constant about interface local call
    public static final int ShareToClass = 5;


    /**
     * Kept separate from the 1 to 5 range used by the codes above.
     */
    public static final int PickVideosAction = 66;      //select video


    public static final int BuidVersion_N = 23;


    //fresco显示
    public static void frescoShowImage(SimpleDraweeView draweeView, String url, int frescoShowWidth, int frescoShowHeight) {
        // Every step is inside the try block, so a bad URL or failed build only prints a stack
        // trace. The view then keeps its previous controller, because setController is the last
        // call.
        try {
            Uri uri = Uri.parse(url);
            // The image is decoded at roughly the given width and height instead of full size,
            // which keeps memory use down for large images in small views.
            ResizeOptions resizeOptions = new ResizeOptions(frescoShowWidth, frescoShowHeight);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(resizeOptions).build();
            // Passing the view's current controller lets Fresco reuse it rather than allocate a
            // new one. Animated images start playing on their own.
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(draweeView.getController())
                    .setAutoPlayAnimations(true)
                    .setImageRequest(request);
            draweeView.setController(controller.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
