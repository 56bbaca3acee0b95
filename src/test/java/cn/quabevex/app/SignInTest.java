package cn.quabevex.app;

import static cn.quabevex.app.WeiboFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.quabevex.app.fsmain.LoginActivity;
import cn.quabevex.app.fsmain.MainActivity;
import cn.quabevex.app.weiboapi.AccessTokenKeeper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.WeiboParameters;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import weiboserver.WeiboServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public WeiboFixture weibo = new WeiboFixture();

    private static Intent startedBy(android.app.Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void loginButtonSignsInAndOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), startedBy(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(login);
        assertTrue(token.isSessionValid());
        assertEquals("1", token.getUid());
    }

    @Test
    public void refusedSignInShowsAuthException() throws Exception {
        WeiboServer other = WeiboServer.start(0, "{\"app_key\":\"OTHER\",\"account\":1,\"users\":[],"
                + "\"follows\":[],\"posts\":[]}");
        System.setProperty("weibo.api.origin", other.origin());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        other.stop();
        assertEquals(login.getString(R.string.auth_exception), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(AccessTokenKeeper.readAccessToken(login).isSessionValid());
    }

    @Test
    public void signOutFromMeTabRevokesAndReturnsToLogin() {
        Oauth2AccessToken token = WeiboFixture.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_nav_user).performClick();
        waitFor(() -> main.findViewById(R.id.btn_logout) != null);
        main.findViewById(R.id.btn_logout).performClick();
        assertEquals(LoginActivity.class.getName(), startedBy(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(AccessTokenKeeper.readAccessToken(main).isSessionValid());
        WeiboParameters params = new WeiboParameters("YOUR_WEIBO_APP_KEY");
        params.put("access_token", token.getToken());
        try {
            AsyncWeiboRunner.request("https://api.weibo.com/2/statuses/user_timeline.json", params, "GET");
            throw new AssertionError("revoked token accepted");
        } catch (WeiboException e) {
            assertTrue(e.getMessage().contains("21332"));
        }
    }

    /** The toast that the friends-say timeline of a new main screen ends with. */
    private static String timelineToast(String origin) {
        System.setProperty("weibo.api.origin", origin);
        ShadowToast.reset();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        main.pause().stop().destroy();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void serverErrorsShowTheirToasts() throws Exception {
        assertEquals("应用授权失效，请重新登录", timelineToast(weibo.server.origin()));
        WeiboFixture.signIn();
        assertEquals("错误码：request api not found!", timelineToast(weibo.server.origin() + "/none"));
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("数据网络异常，请检查", timelineToast("http://127.0.0.1:" + closedPort));
    }
}
