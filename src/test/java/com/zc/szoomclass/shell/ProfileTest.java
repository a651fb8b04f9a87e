/*
 * Covers the personal profile screen opened from the home avatar: the student details it shows, a
 * new avatar from a gallery pick or a camera shot, and a password change. setUp signs in as stu01
 * and keeps the intent that started the profile. Each test builds a fresh PersonalProfileActivity
 * from that intent and can later feed a result back to main under it. The gallery is a small
 * content provider serving one row whose DATA column points to a JPEG written into the cache
 * directory. An avatar change is detected by polling until the account's avatarUrl differs from
 * its value before the action.
 */
package com.zc.szoomclass.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.DataManager.Manager.ZCSharedPreferences;
import com.zc.szoomclass.MainActivity;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Main.PersonalProfileActivity;
import com.zc.szoomclass.UI.Main.UpdateUserPassword;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Profile, avatar from the gallery, avatar from the camera, password. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Set in setUp for every test; main is the screen that later receives the profile's result.
     */
    private MainActivity main;
    private Intent profileIntent;

    @Before
    public void setUp() {
        Shell.freshState();
        main = Shell.signedInMain("stu01", "123456");
        main.findViewById(R.id.main_userinfo_avatar).performClick();
        profileIntent = TestSession.nextStarted(main, PersonalProfileActivity.class);
    }

    private PersonalProfileActivity openProfile() {
        return Robolectric.buildActivity(PersonalProfileActivity.class, profileIntent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Writes an 8x8 JPEG at quality 90, enough to be a decodable image file.
     */
    private static void writeJpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Grants storage, audio and camera permissions on the application so the avatar flows do not
     * stop at runtime permission prompts.
     */
    private static void grantMediaPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /**
     * Skips started-for-result intents whose action differs and returns the first match, or null
     * when the queue runs out; skipped intents are consumed.
     */
    private static ShadowActivity.IntentForResult nextForResult(Activity a, String action) {
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null && !action.equals(r.intent.getAction())) {
        }
        return r;
    }

    @Test
    public void profileShowsTheStudentAndTheCurrentSemester() {
        PersonalProfileActivity profile = openProfile();
        TestSession.idleUntil(() -> text(profile, R.id.current_term_tv).length() > 0, 10000);
        assertEquals("学生个人资料", text(profile, R.id.titleTv));
        assertEquals("张小明", text(profile, R.id.profile_name_tv));
        assertEquals("示范实验中学", text(profile, R.id.profile_school_tv));
        assertEquals("男", text(profile, R.id.gender_tv));
        assertEquals("七年级", text(profile, R.id.grade_tv));
        assertEquals("1班", text(profile, R.id.class_tv));
        assertEquals("2024-2025学年", text(profile, R.id.current_semester_tv));
        assertEquals("第一学期", text(profile, R.id.current_term_tv));
    }

    /** The gallery: a picked image row whose DATA column names a real file. */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; the test sets it before
         * registering the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query returns one row with only the DATA column, whatever the URI, projection
            // or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedGalleryImageBecomesTheAvatar() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        writeJpeg(picked);
        GalleryProvider.path = picked.getAbsolutePath();
        // Registered under the authority "shell.gallery", the one used in the content URI returned
        // as the pick result.
        Robolectric.setupContentProvider(GalleryProvider.class, "shell.gallery");
        grantMediaPermissions();
        // Captured before the change, so the polls below wait for a different URL.
        String before = DataContainer.getInstance().sAccount.avatarUrl;

        PersonalProfileActivity profile = openProfile();
        profile.findViewById(R.id.profile_picture_view).performClick();
        // Tapping the avatar shows a popup window, taken as the application's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.pick_picture).performClick();
        ShadowActivity.IntentForResult pick = nextForResult(profile, Intent.ACTION_PICK);
        // Answers the gallery pick with RESULT_OK and the provider's URI as the chosen image.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://shell.gallery/images/1")));
        // The popup closing marks the picked image as handled.
        TestSession.idleUntil(() -> !popup.isShowing(), 10000);

        profile.findViewById(R.id.backIv).performClick();
        // Back ends the profile with RESULT_CANCELED, yet the avatar URL still changes once main
        // gets that result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(profile).getResultCode());
        shadowOf(main).receiveResult(profileIntent, Activity.RESULT_CANCELED, null);
        TestSession.idleUntil(() -> !before.equals(DataContainer.getInstance().sAccount.avatarUrl), 10000);
    }

    @Test
    public void cameraPhotoBecomesTheAvatar() throws Exception {
        grantMediaPermissions();
        String before = DataContainer.getInstance().sAccount.avatarUrl;
        PersonalProfileActivity profile = openProfile();
        profile.findViewById(R.id.profile_picture_view).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.take_picture).performClick();
        // Taking a picture finishes the profile with RESULT_OK, so main runs the camera capture.
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());

        shadowOf(main).receiveResult(profileIntent, Activity.RESULT_OK, null);
        // The camera result carries no data, so the photo is written beforehand as tmp_capture.jpg
        // in main's temp folder.
        ShadowActivity.IntentForResult camera = nextForResult(main, MediaStore.ACTION_IMAGE_CAPTURE);
        writeJpeg(new File(FileFolderManager.tmpFolderPath(main), "tmp_capture.jpg"));
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TestSession.idleUntil(() -> !before.equals(DataContainer.getInstance().sAccount.avatarUrl), 10000);
    }

    @Test
    public void passwordChangeNeedsTheOldPasswordAndSignsInWithTheNew() {
        PersonalProfileActivity profile = openProfile();
        profile.findViewById(R.id.update_password_layout).performClick();
        // The password row finishes the profile and starts the update screen from it.
        assertTrue(profile.isFinishing());
        UpdateUserPassword update = Robolectric.buildActivity(UpdateUserPassword.class,
                TestSession.nextStarted(profile, UpdateUserPassword.class)).setup().get();

        ((EditText) update.findViewById(R.id.old_pwd_edit_text)).setText("wrong");
        ((EditText) update.findViewById(R.id.new_pwd_edit_text)).setText("654321");
        update.findViewById(R.id.update_pwd_submit_btn).performClick();
        // A wrong old password is answered with the 原密码错误 alert.
        TestSession.idleUntil(() -> "原密码错误".equals(Shell.latestAlertTitle()), 10000);

        ((EditText) update.findViewById(R.id.old_pwd_edit_text)).setText("123456");
        update.findViewById(R.id.update_pwd_submit_btn).performClick();
        TestSession.idleUntil(() -> "修改密码成功".equals(Shell.latestAlertTitle()), 10000);
        // After success, the new password is stored in shared preferences under
        // UserDefault_UserPassword.
        assertEquals("654321", ZCSharedPreferences.getInstance().preferences.getString("UserDefault_UserPassword", null));

        // A newly launched main screen fills in the stored password, and signing in with it works.
        MainActivity again = Shell.launchMain();
        assertEquals("654321", text(again, R.id.pwd_edit_text));
        Shell.typeAndSignIn(again, "stu01", "654321");
        TestSession.idleUntil(() -> again.findViewById(R.id.main_userinfo_name) != null, 10000);
    }
}
