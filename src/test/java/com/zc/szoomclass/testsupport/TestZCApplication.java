package com.zc.szoomclass.testsupport;

import androidx.core.content.FileProvider;

import com.ZCApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app's own Application for every test (robolectric.properties names it). Robolectric gives
 * each test new storage folders in the same class loader, while FileProvider keeps the folder
 * roots of the first test in a static cache: that cache is emptied before the app starts. The
 * app's static HTTP clients are made anew too, as in a new process, so no pooled connection or
 * request of an earlier test reaches this one.
 */
public class TestZCApplication extends ZCApplication {

    @Override
    public void onCreate() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            synchronized (FileProvider.class) {
                ((Map<?, ?>) cache.get(null)).clear();
            }
            renew(ZCRestClient.class.getDeclaredField("client"), new AsyncHttpClient());
            renew(ZCRestClient.class.getDeclaredField("syncClient"), new SyncHttpClient());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void renew(Field field, Object value) throws IllegalAccessException {
        field.setAccessible(true);
        field.set(null, value);
    }
}
