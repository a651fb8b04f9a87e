/*
 * Builds the result that a user's consent to screen capture yields, and feeds it to a recorder's
 * pending prompt. allow drains the recorder's started-for-result queue until it reaches request
 * 520, answers that request with RESULT_OK and the intent from allowed, then idles the main looper
 * so the recorder's result handling runs. allowed wraps a dynamic proxy of the IMediaProjection
 * interface in a Binder and puts that Binder in the intent's extras. The interface is loaded by
 * name, and its absence fails the test.
 */
package com.zc.szoomclass.tools;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;

import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;

/**
 * The screen-capture consent screen's answer for the recorders' tests: the result data the system
 * hands back when the user allows capture, carrying a media projection token that MediaProjection
 * (the platform class) talks to.
 */
public final class ScreenCapture {
    private ScreenCapture() {
    }

    /** Answers the recorder's capture prompt (request 520) as a user allowing capture does. */
    public static void allow(Activity recorder) {
        ShadowActivity.IntentForResult asked;
        // Each pass drops one earlier start, such as a permission prompt. The assertion fails the
        // test if the queue runs dry before request 520 shows up.
        do {
            asked = shadowOf(recorder).getNextStartedActivityForResult();
            assertNotNull("no screen capture prompt", asked);
        } while (asked.requestCode != 520);
        shadowOf(recorder).receiveResult(asked.intent, Activity.RESULT_OK, allowed());
        Ui.idle();
    }

    public static Intent allowed() {
        final Binder token = new Binder();
        Class<?> type;
        try {
            type = Class.forName("android.media.projection.IMediaProjection");
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // The token is the proxy's binder, and the validity and capability queries answer true.
        // Any other method gets false, 0 or null, chosen by its return type, so a void or
        // object-returning call yields null.
        Object projection = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            switch (m.getName()) {
                case "asBinder":
                    return token;
                case "hashCode":
                    // identityHashCode and the == test do not call back into the proxy, so hashing
                    // or comparing it cannot loop back into this handler.
                    return System.identityHashCode(p);
                case "equals":
                    return p == args[0];
                case "toString":
                    return "projection";
                case "isValid":
                case "canProjectVideo":
                case "canProjectAudio":
                    return true;
                default:
                    Class<?> r = m.getReturnType();
                    return r == boolean.class ? Boolean.FALSE : r == int.class ? Integer.valueOf(0) : null;
            }
        });
        // With the interface attached, a lookup of the token's local interface under that
        // descriptor returns the proxy in-process rather than going through a remote call.
        token.attachInterface((android.os.IInterface) projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }
}
