package com.zc.szoomclass.testsupport;

import androidx.core.content.FileProvider;

import com.ZCApplication;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app's own Application for every test (robolectric.properties names it). Robolectric gives
 * each test new storage folders in the same class loader, while FileProvider keeps the folder
 * roots of the first test in a static cache: that cache is emptied before the app starts.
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
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
