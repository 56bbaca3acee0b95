/*
 * Robolectric checks of app start and token bookkeeping. They cover the libraries the application
 * sets up and the splash showing the app name. They also cover the splash routing to login or main
 * after two seconds, based on the stored token, and back cancelling that route. Further checks
 * cover the guide pager and its dot indicator staying in step, back on login closing every
 * activity, and the token store's write, read and clear. Timers run on the main looper's clock,
 * which is advanced with idleFor instead of real waiting.
 */
package cn.quabevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import cn.quabevex.app.fsmain.LoginActivity;
import cn.quabevex.app.fsmain.MainActivity;
import cn.quabevex.app.fsmain.SplashActivity;
import cn.quabevex.app.weiboapi.AccessTokenKeeper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.bugly.Bugly;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Tokens written through this context are the ones the activities read back.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Uses fixed uid, token and refresh values. expiresTime is absolute epoch milliseconds, so a
     * past time gives a token that is no longer valid.
     */
    private static Oauth2AccessToken token(long expiresTime) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid("1");
        token.setToken("abc");
        token.setRefreshToken("r");
        token.setExpiresTime(expiresTime);
        return token;
    }

    /**
     * Runs a fresh splash and returns the class it routes to, checking that the hop comes at two
     * seconds. Nothing is started at 1900 ms; after 100 ms more, one activity has started and the
     * splash is finishing.
     */
    private String splashRoute() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void appStartInitialisesLibrariesAndShowsSplash() {
        // These are checked before any activity is built, so the application's own start must do
        // this setup.
        assertTrue(Fresco.hasBeenInitialized());
        assertNotNull(Bugly.applicationContext);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ArrayList<View> shown = new ArrayList<>();
        splash.getWindow().getDecorView().findViewsWithText(shown, "QuabeVex", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    @Test
    public void splashRoutesByStoredToken() {
        // No token has been written yet in this test, so the route is login.
        assertEquals(LoginActivity.class.getName(), splashRoute());
        // A token that expired one second ago still routes to login.
        AccessTokenKeeper.writeAccessToken(mContext, token(System.currentTimeMillis() - 1000));
        assertEquals(LoginActivity.class.getName(), splashRoute());
        // A token valid for another minute routes to main.
        AccessTokenKeeper.writeAccessToken(mContext, token(System.currentTimeMillis() + 60_000));
        assertEquals(MainActivity.class.getName(), splashRoute());
    }

    @Test
    public void backDuringSplashCancelsRouting() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back is pressed before the two-second delay; three seconds later the splash is finishing
        // but has started nothing.
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void guidePagesAndIndicatorFollowEachOther() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ViewPager pager = (ViewPager) login.findViewById(R.id.vp_login);
        RadioGroup indicator = (RadioGroup) login.findViewById(R.id.vp_indicator);
        assertEquals(3, pager.getAdapter().getCount());
        // Both directions are checked: page index 2 checks point_three, and checking point_two
        // moves the pager to index 1.
        pager.setCurrentItem(2);
        assertEquals(R.id.point_three, indicator.getCheckedRadioButtonId());
        indicator.check(R.id.point_two);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void backOnLoginFinishesEveryActivity() {
        // This activity is built first and never touched, so its finishing shows that back on
        // login closes other activities too.
        SplashActivity other = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void tokenSurvivesUntilCleared() {
        AccessTokenKeeper.writeAccessToken(mContext, token(System.currentTimeMillis() + 60_000));
        Oauth2AccessToken read = AccessTokenKeeper.readAccessToken(mContext);
        assertEquals("abc", read.getToken());
        assertEquals("1", read.getUid());
        assertEquals("r", read.getRefreshToken());
        assertTrue(read.isSessionValid());
        AccessTokenKeeper.clear(mContext);
        // Reading after clear still returns a token object, only an invalid one.
        assertFalse(AccessTokenKeeper.readAccessToken(mContext).isSessionValid());
    }
}
