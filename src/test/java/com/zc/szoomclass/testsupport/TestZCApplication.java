package com.zc.szoomclass.testsupport;

import android.content.Context;

import androidx.core.content.FileProvider;

import com.ZCApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The app's own Application for every test (robolectric.properties names it). Robolectric gives
 * each test new storage folders in the same class loader, while FileProvider keeps the folder
 * roots of the first test in a static cache: that cache is emptied before the app starts. The
 * app's static HTTP clients are made anew too, as in a new process, so no pooled connection or
 * request of an earlier test reaches this one. As the test ends, the asynchronous client's threads
 * are stopped and awaited, and the interaction sockets still connecting are awaited, so that no
 * late answer or onConnected reaches the main looper in the next test.
 * <p>
 * The asynchronous client hands every request its one shared HttpContext. Under HttpClient 4.5,
 * which stands in for Android's Apache HTTP library here, concurrent requests then read each
 * other's connection from it and fail ("Connection has been shut down"); each request gets its own
 * context over the shared one instead.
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
            renew(ZCRestClient.class.getDeclaredField("client"), new AsyncHttpClient() {
                @Override
                protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                        HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
                        Context context) {
                    return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest,
                            contentType, responseHandler, context);
                }
            });
            renew(ZCRestClient.class.getDeclaredField("syncClient"), new SyncHttpClient());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        try {
            Field field = ZCRestClient.class.getDeclaredField("client");
            field.setAccessible(true);
            ExecutorService pool = ((AsyncHttpClient) field.get(null)).getThreadPool();
            pool.shutdownNow();
            pool.awaitTermination(10, TimeUnit.SECONDS);
            long end = System.currentTimeMillis() + 5000;
            while (socketConnecting() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }

    /** True while a socket client's reader thread (stubs/java) has not yet reached its read loop. */
    private static boolean socketConnecting() {
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> "SocketClient-reader".equals(e.getKey().getName())
                && Arrays.stream(e.getValue()).noneMatch(frame -> "readFully".equals(frame.getMethodName())));
    }

    private static void renew(Field field, Object value) throws IllegalAccessException {
        field.setAccessible(true);
        field.set(null, value);
    }
}
