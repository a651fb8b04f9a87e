/*
 * Tests sign-in through the real sign-in screen against StubServer and checks what the flow leaves
 * behind: the home screen, the account id, and the addresses and account values saved in
 * preferences. Failure cases read the title of the latest alert. The verify-age test plants a
 * verify date before signing in, and the fallback test runs against an edited copy of the server
 * seed.
 */
package com.zc.szoomclass.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.zc.kmkit.util.KMDate;
import com.zc.stubserver.StubServer;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.DataManager.Manager.ZCSharedPreferences;
import com.zc.szoomclass.MainActivity;
import com.zc.szoomclass.R;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/** Sign in, with the branches it rests on: empty fields, errcode texts, the verify-age gate, inner/outer. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * These are the two host addresses in the seeded verify answer; whichever one ends up in
     * UserDefault_ZCHostAddress shows which one the address probe picked.
     */
    private static final String INNER = "http://api.school-inner.example";
    private static final String OUTER = "http://api.school.example";

    @Before
    public void setUp() {
        Shell.freshState();
    }

    private SharedPreferences prefs() {
        return ZCSharedPreferences.getInstance().preferences;
    }

    @Test
    public void signInVerifiesPicksInnerAndShowsHome() {
        MainActivity main = Shell.signedInMain("stu01", "123456");

        assertEquals("张小明", ((TextView) main.findViewById(R.id.main_userinfo_name)).getText().toString());
        assertEquals("stu-0001", DataContainer.accountGid());
        // With the inner address reachable, it becomes the host, and the outer one is saved
        // alongside it.
        assertEquals(INNER, prefs().getString("UserDefault_ZCHostAddress", null));
        assertEquals(OUTER, prefs().getString("UserDefault_ZCOuterAddress", null));
        assertEquals("stu-0001", prefs().getString("UserDefault_UserId", null));
        assertEquals("stu01", prefs().getString("UserDefault_UserName", null));
    }

    @Test
    public void emptyFieldAsksForNameAndPassword() {
        MainActivity main = Shell.launchMain();
        Shell.typeAndSignIn(main, "stu01", "");
        assertEquals("请输入用户名密码", Shell.latestAlertTitle());
    }

    @Test
    public void eachErrcodeHasItsMessage() {
        MainActivity main = Shell.launchMain();
        // One launched screen serves all four attempts, and each expected title differs from the
        // one before, which failedSignIn needs in order to notice a new alert.
        assertEquals("用户名不存在", failedSignIn(main, "nobody", "123456"));    // errcode 2
        assertEquals("账户无效", failedSignIn(main, "stu03", "123456"));         // errcode 4
        assertEquals("密码错误", failedSignIn(main, "stu01", "wrong"));          // errcode 5

        // a fresh verify skips account/verify; a dead school address gives the generic text
        prefs().edit().putString("UserDefault_LastAccountVerifyDate", KMDate.curDateString()).commit();
        DataContainer.getInstance().updateZCHostAddress("http://api.school.example:1");
        assertEquals("登录失败,请检查网络后重试", failedSignIn(main, "stu01", "123456"));
    }

    /**
     * Waits up to 10000 ms for an alert title different from the one shown before the tap, or for
     * the home screen; on success it returns whatever title was last shown.
     */
    private String failedSignIn(MainActivity main, String user, String password) {
        String before = Shell.latestAlertTitle();
        Shell.typeAndSignIn(main, user, password);
        TestSession.idleUntil(() -> Shell.latestAlertTitle() != null && !Shell.latestAlertTitle().equals(before)
                || main.findViewById(R.id.main_userinfo_name) != null, 10000);
        return Shell.latestAlertTitle();
    }

    @Test
    public void verifyRunsOnlyWhenTheLastIsOlderThan2952Seconds() {
        // 3_000_000 ms is 3000 s, which is past the 2952 s limit, so sign-in verifies again and
        // stores a new date.
        String old = dateAgo(3_000_000L);
        prefs().edit().putString("UserDefault_LastAccountVerifyDate", old).commit();
        Shell.signedInMain("stu01", "123456");
        assertNotEquals(old, prefs().getString("UserDefault_LastAccountVerifyDate", null));

        // 2_900_000 ms is 2900 s, which is within the limit, so verify is skipped; the planted
        // date stays and the removed verify info is not written back.
        String recent = dateAgo(2_900_000L);
        prefs().edit().putString("UserDefault_LastAccountVerifyDate", recent)
                .remove("UserDefault_LastAccountVerifyInfo").commit();
        Shell.signedInMain("stu01", "123456");
        assertEquals(recent, prefs().getString("UserDefault_LastAccountVerifyDate", null));
        assertNull(prefs().getString("UserDefault_LastAccountVerifyInfo", null));
    }

    /**
     * Formats now minus ms with KMDate.DATE_PATTERN in the China locale, giving the same form as
     * the stored dates the test compares against.
     */
    private static String dateAgo(long ms) {
        return new SimpleDateFormat(KMDate.DATE_PATTERN, Locale.CHINA).format(new Date(System.currentTimeMillis() - ms));
    }

    @Test
    public void unreachableInnerAddressFallsBackToOuter() throws Throwable {
        // the stand-in started from a copy of its seed whose verify answer names a dead inner address
        TestSession.withSeedCopy(seed -> seed.getAsJsonObject("hosts").addProperty("inner", "http://api.school-inner.example:1"),
                Collections.emptyMap(), () -> {
                    // The edited seed is read only at the next reset, so this reset has to come
                    // before signing in; withSeedCopy resets to the normal seed afterwards.
                    StubServer.reset();
                    Shell.signedInMain("stu01", "123456");
                    // The probe on the unreachable inner address fails, so the outer address
                    // becomes the host.
                    assertEquals(OUTER, prefs().getString("UserDefault_ZCHostAddress", null));
                });
    }
}
