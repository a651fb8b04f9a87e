/*
 * Starts the launcher activity under Robolectric, builds the terms activity it opens, and dumps
 * both screens to target/start/ as a text list and a PNG. NATIVE graphics mode makes drawing into
 * the bitmap produce real pixels. show renders a window at a fixed 1280×800, and collect walks its
 * views for texts. The only assertion is that the terms text includes the agree label.
 */
package com.zc.szoomclass.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zc.szoomclass.MainActivity;
import com.zc.szoomclass.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start example: the launcher activity as the app starts under Robolectric, its host here.
 * It builds MainActivity, lets it run, opens the terms window it starts, and writes what each
 * screen shows to target/start/: the visible texts and a PNG of the window's view tree.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppExample {

    @Test
    public void launcherShowsTheTermsOverTheSignInScreen() throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running the posted main-looper work records the terms activity start, and that start has
        // to be the first one recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), started.getComponent().getClassName());
        PrivacyActivity terms = Robolectric.buildActivity(PrivacyActivity.class, started).setup().get();

        // The path is relative to the working directory, and mkdirs leaves an existing folder as
        // it is.
        File dir = new File("target/start");
        dir.mkdirs();
        String signIn = show(main, new File(dir, "main"));
        String termsText = show(terms, new File(dir, "terms"));
        System.out.println("== sign-in screen ==\n" + signIn + "== terms ==\n" + termsText);
        assertTrue(termsText.contains("同意"));
    }

    /**
     * Measures exactly at 1280×800, lays out, draws into an ARGB_8888 bitmap and writes
     * prefix.png, then prefix.txt in UTF-8; for example, the prefix target/start/main gives
     * main.png and main.txt.
     */
    private static String show(Activity activity, File prefix) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = 1280, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(prefix.getPath() + ".png")) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        Files.write(new File(prefix.getPath() + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        return texts.toString();
    }

    /**
     * Walks the tree depth-first in child order, skipping any view that is not VISIBLE along with
     * its whole subtree. A TextView adds its text, or its hint in brackets when the text is empty,
     * so empty input fields still show up.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) texts.append(text).append('\n');
            else if (hint != null && hint.length() > 0) texts.append('[').append(hint).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
