package com.zc.szoomclass.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.zc.kmkit.util.KMDate;
import com.zc.kmkit.util.KMString;
import com.zc.stubserver.StubServer;
import com.zc.szoomclass.DataManager.DataModel.AccountVerify;
import com.zc.szoomclass.DataManager.DataModel.Student;
import com.zc.szoomclass.DataManager.Manager.CRoomDataManager;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.DataManager.Manager.GSSelectedManager;
import com.zc.szoomclass.DataManager.Manager.ZCSharedPreferences;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.MainActivity;
import com.zc.szoomclass.R;

import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Shared test support: the in-process server stand-in (stubs/server) and waiting for callbacks
 * that arrive on the main looper.
 */
public final class TestSession {
    private TestSession() {
    }

    /** Starts the stand-in on System.getProperty("stub.host") (once per JVM) and resets its state from seed.json. */
    public static void startServer() {
        StubServer.ensureStarted();
        StubServer.reset();
    }

    /**
     * Runs body with the stand-in reading a copy of seed.json that edit has changed, and the given
     * files (by name) in the copy's files/; the copy is read at the next reset. The stand-in is reset
     * from its own seed afterwards.
     */
    public static void withSeedCopy(Consumer<JsonObject> edit, Map<String, byte[]> files, ThrowingRunnable body) throws Throwable {
        StubServer.ensureStarted();
        File dir = Files.createTempDirectory("seed").toFile();
        File seedFile = new File(System.getProperty("user.dir"), "stubs/server/seed.json");
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(seed);
        Files.write(new File(dir, "seed.json").toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        new File(dir, "files").mkdir();
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            Files.write(new File(dir, "files/" + f.getKey()).toPath(), f.getValue());
        }
        String oldDir = System.getProperty("stub.dir");
        System.setProperty("stub.dir", dir.getPath());
        try {
            body.run();
        } finally {
            if (oldDir == null) {
                System.clearProperty("stub.dir");
            } else {
                System.setProperty("stub.dir", oldDir);
            }
            StubServer.reset();
        }
    }

    /** Idles the main looper until done holds; fails after timeoutMs. */
    public static void idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** Measures and lays out the view tree at a tablet's size, idling the main looper before and after. */
    public static void layout(View root) {
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root whose text is exactly t, or null. */
    public static View withText(View root, String t) {
        if (root instanceof TextView && t.equals(String.valueOf(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), t);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * A freshly started app (no grade list yet, no subject chosen) signed in as stu01: the home
     * screen shown after sign-in taps its module tile {@code tile}; returns the intent started for cls.
     */
    public static Intent openHomeTile(int tile, Class<? extends Activity> cls, long timeoutMs) {
        startServer();
        DataContainer.getInstance().gradeSubjectList.clear();
        GSSelectedManager.getInstance().selectedSubject = null;
        signIn("stu01", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.didSignInSuccess();
        idleUntil(() -> !DataContainer.gradeSubjects().isEmpty(), timeoutMs);
        GridView tiles = main.findViewById(R.id.main_module_grid);
        tiles.performItemClick(tiles.getAdapter().getView(tile, null, tiles), tile, tile);
        return nextStarted(main, cls);
    }

    /** The next activity started from this one whose class is cls (others started before it are skipped). */
    public static Intent nextStarted(Activity from, Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + cls.getSimpleName());
    }

    /**
     * Signs in the way SignInFragment does: account/verify on the verify host (keeping the
     * addresses it gives in DataContainer and the preferences), the main/is_service_available
     * probe on the inner address choosing inner or outer as ZCRestClient's base, then
     * student/signin, filling DataContainer.sAccount, CRoomDataManager's grade and class and the
     * account preferences. Fails with the errcode when any step is refused.
     */
    public static Student signIn(String user, String password) {
        final Object[] outcome = new Object[1];
        RequestParams verifyParams = new RequestParams();
        verifyParams.add("username", user);
        verifyParams.add("password", password);
        ZCRestClient.zcPost("http://api.verify.example", "account/verify", verifyParams, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement jsonElement, Gson gson) {
                saveVerifyInfoAndAddress(gson.fromJson(jsonElement, AccountVerify.class), jsonElement);
                checkInnerAddressThenSignIn(user, password, outcome);
            }

            @Override
            public void onFailed(int statusCode, int errcode, String errmsg) {
                outcome[0] = "account/verify failed: errcode " + errcode + " " + errmsg;
            }
        });
        idleUntil(() -> outcome[0] != null, 10000);
        if (outcome[0] instanceof String) {
            throw new AssertionError((String) outcome[0]);
        }
        return (Student) outcome[0];
    }

    private static void checkInnerAddressThenSignIn(String user, String password, Object[] outcome) {
        DataContainer dc = DataContainer.getInstance();
        ZCRestClient.zcGet(dc.zcInnerAddress, "main/is_service_available", null, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement jsonElement, Gson gson) {
                dc.updateZCHostAddress(dc.zcInnerAddress);
                studentSignIn(user, password, outcome);
            }

            @Override
            public void onFailed(int statusCode, int errcode, String errmsg) {
                dc.updateZCHostAddress(dc.zcOuterAddress);
                studentSignIn(user, password, outcome);
            }
        });
    }

    private static void studentSignIn(String user, String password, Object[] outcome) {
        RequestParams params = new RequestParams();
        params.add("username", user);
        params.add("password", password);
        ZCRestClient.zcPost("student/signin", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement jsonElement, Gson gson) {
                DataContainer dc = DataContainer.getInstance();
                dc.sAccount = gson.fromJson(jsonElement, Student.class);
                dc.sAccount.handleProperty();
                CRoomDataManager.getInstance().setCurClassGrade(dc.sAccount.grade);
                CRoomDataManager.getInstance().setCurZCClass(dc.sAccount.zcClass);
                prefs().edit()
                        .putString("UserDefault_UserId", dc.sAccount.gid)
                        .putString("UserDefault_UserName", user)
                        .putString("UserDefault_UserPassword", password)
                        .commit();
                outcome[0] = dc.sAccount;
            }

            @Override
            public void onFailed(int statusCode, int errcode, String errmsg) {
                outcome[0] = "student/signin failed: errcode " + errcode + " " + errmsg;
            }
        });
    }

    /** As SignInFragment.saveVerifyInfoAndAddress. */
    private static void saveVerifyInfoAndAddress(AccountVerify accountVerify, JsonElement jsonElement) {
        DataContainer dc = DataContainer.getInstance();
        SharedPreferences.Editor editor = prefs().edit();
        if (accountVerify.innerAddr != null) {
            dc.zcInnerAddress = KMString.httpUrlString(accountVerify.innerAddr);
            editor.putString("UserDefault_ZCInnerAddress", dc.zcInnerAddress);
        }
        if (accountVerify.outerAddr != null) {
            dc.zcOuterAddress = KMString.httpUrlString(accountVerify.outerAddr);
            editor.putString("UserDefault_ZCOuterAddress", dc.zcOuterAddress);
        }
        if (accountVerify.inInteractAddr != null) {
            dc.inIAAddress = accountVerify.inInteractAddr;
            editor.putString("UserDefault_ZCInIAAddress", accountVerify.inInteractAddr);
        }
        if (accountVerify.outInteractAddr != null) {
            dc.outIAAddress = accountVerify.outInteractAddr;
            editor.putString("UserDefault_ZCOutIAAddress", accountVerify.outInteractAddr);
        }
        editor.putString("UserDefault_LastAccountVerifyInfo", jsonElement.toString());
        editor.putString("UserDefault_LastAccountVerifyDate", KMDate.curDateString());
        editor.commit();
    }

    private static SharedPreferences prefs() {
        return ZCSharedPreferences.getInstance().preferences;
    }
}
