/*
 * Exercises sign-in, sign-out and how the home timelines react to server answers. Each test sets
 * the weibo.api.origin system property before building an activity. It may point at the fixture's
 * server, a second WeiboServer, an unserved path under the origin, or a port with nothing
 * listening. Results are read from started intents, the latest toast, the stored token and adapter
 * counts, each waited for by polling.
 */
package cn.quabevex.app;

import static cn.quabevex.app.WeiboFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.quabevex.app.fsmain.LoginActivity;
import cn.quabevex.app.fsmain.MainActivity;
import cn.quabevex.app.fsmain.fragment.QuabeVexFragment;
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

    /**
     * Polls until the activity has started another one and returns that intent; Robolectric hands
     * out each started intent only once.
     */
    private static Intent startedBy(android.app.Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void loginButtonSignsInAndOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        // The login button leads to MainActivity, finishes login and stores a valid token for uid
        // 1.
        assertEquals(MainActivity.class.getName(), startedBy(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(login);
        assertTrue(token.isSessionValid());
        assertEquals("1", token.getUid());
    }

    @Test
    public void refusedSignInShowsAuthException() throws Exception {
        // This server's app key OTHER differs from the key of the other servers here, and it has
        // no users, so sign-in is refused.
        WeiboServer other = WeiboServer.start(0, "{\"app_key\":\"OTHER\",\"account\":1,\"users\":[],"
                + "\"follows\":[],\"posts\":[]}");
        // The origin is set before the login screen is built, so its requests go to this server.
        System.setProperty("weibo.api.origin", other.origin());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The server is stopped before the asserts, so a failing assert does not leave it running.
        other.stop();
        assertEquals(login.getString(R.string.auth_exception), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(AccessTokenKeeper.readAccessToken(login).isSessionValid());
    }

    @Test
    public void signOutFromMeTabRevokesAndReturnsToLogin() {
        // The token is kept so the old value can be tried again after sign-out.
        Oauth2AccessToken token = WeiboFixture.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_nav_user).performClick();
        // The logout button exists only once the me tab's view has been created.
        waitFor(() -> main.findViewById(R.id.btn_logout) != null);
        main.findViewById(R.id.btn_logout).performClick();
        assertEquals(LoginActivity.class.getName(), startedBy(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(AccessTokenKeeper.readAccessToken(main).isSessionValid());
        // A raw SDK request made with the old token, outside the app's code.
        WeiboParameters params = new WeiboParameters("YOUR_WEIBO_APP_KEY");
        params.put("access_token", token.getToken());
        // The synchronous request must fail with 21332 in its message; a success throws and fails
        // the test.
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
        // Cleared so the wait below sees only this screen's toast.
        ShadowToast.reset();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Torn down so this screen makes no more requests during the next call.
        main.pause().stop().destroy();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void serverErrorsShowTheirToasts() throws Exception {
        // The test has not signed in yet, so the server's refusal gives the re-login toast.
        assertEquals("应用授权失效，请重新登录", timelineToast(weibo.server.origin()));
        WeiboFixture.signIn();
        // An unserved path gives a toast that carries the server's error text.
        assertEquals("错误码：request api not found!", timelineToast(weibo.server.origin() + "/none"));
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the request fails as a network error.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("数据网络异常，请检查", timelineToast("http://127.0.0.1:" + closedPort));
    }

    /** A first load that fails hides the bar; the next pull or refresh asks for it again. */
    @Test
    public void failedFirstLoadsComeAgainOnPullAndRefresh() {
        // Every request from this screen goes to an unserved path, so the first load fails.
        WeiboFixture.signIn();
        System.setProperty("weibo.api.origin", weibo.server.origin() + "/none");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bar = main.findViewById(R.id.pb);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // A failed first load leaves the progress bar hidden.
        assertNotEquals(View.VISIBLE, bar.getVisibility());
        ShadowToast.reset();
        ((RadioGroup) main.findViewById(R.id.fs_title_switch_button)).check(R.id.radio_world);
        // The world tab's own first load fails in the same way.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNotEquals(View.VISIBLE, bar.getVisibility());

        // Switches back to the working origin; then a refresh load and onRefresh ask for both
        // lists again.
        System.setProperty("weibo.api.origin", weibo.server.origin());
        QuabeVexFragment home = (QuabeVexFragment) main.getSupportFragmentManager().findFragmentByTag("quabeVex");
        home.onLoadingContent(QuabeVexFragment.LOAD_TYPE_REFRESH);
        home.onRefresh();
        ListView friends = (ListView) main.findViewById(R.id.friends_say_list);
        RecyclerView world = (RecyclerView) main.findViewById(R.id.world_time_line_list);
        waitFor(() -> friends.getAdapter() != null && world.getAdapter() != null);
        assertEquals(22, friends.getAdapter().getCount());
        assertEquals(21, world.getAdapter().getItemCount());
    }

    /** With no posts at all, reaching the footer loads from the newest post again. */
    @Test
    public void emptyTimelinesLoadMoreFromTheStart() throws Exception {
        // One user and no posts, so both timelines come back empty.
        WeiboServer empty = WeiboServer.start(0, "{\"app_key\":\"YOUR_WEIBO_APP_KEY\",\"account\":1,"
                + "\"users\":[{\"id\":1}],\"follows\":[],\"posts\":[]}");
        System.setProperty("weibo.api.origin", empty.origin());
        WeiboFixture.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView friends = (ListView) main.findViewById(R.id.friends_say_list);
        // Waits until the empty list shows position 1; the list is then told it went idle, acting
        // as its own scroll listener.
        waitFor(() -> friends.getAdapter() != null && friends.getLastVisiblePosition() == 1);
        ((AbsListView.OnScrollListener) friends).onScrollStateChanged(friends, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Load-more on an empty timeline still ends with the success toast.
        assertEquals("加载成功", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        ((RadioGroup) main.findViewById(R.id.fs_title_switch_button)).check(R.id.radio_world);
        RecyclerView world = (RecyclerView) main.findViewById(R.id.world_time_line_list);
        waitFor(() -> world.getAdapter() != null && world.getChildCount() == 1);
        // A synthetic drag: down at y 300, then move and up at y 100, all stamped with one time,
        // makes a 200 px upward swipe.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            world.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, action == MotionEvent.ACTION_DOWN ? 300 : 100, 0));
        }
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Stopped before the assert, so a failure does not leave it running.
        empty.stop();
        assertEquals("加载成功", ShadowToast.getTextOfLatestToast());
    }
}
