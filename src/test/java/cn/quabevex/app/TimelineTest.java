/*
 * Drives MainActivity under Robolectric against the accounts and posts WeiboFixture serves. Each
 * test signs in, opens the main screen and waits until the friends list has an adapter. It then
 * taps, drags or calls fragment callbacks, and asserts on views, adapter counts and toasts.
 * Network answers arrive from other threads, so every check that depends on them goes through
 * waitFor, which idles the main looper until a condition holds or ten seconds pass. The friends
 * adapter wraps the posts in a header and a footer, so row() shifts by one and friendsCount()
 * subtracts two.
 */
package cn.quabevex.app;

import static cn.quabevex.app.WeiboFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.quabevex.app.fsmain.MainActivity;
import cn.quabevex.app.fsmain.fragment.QuabeVexFragment;
import cn.quabevex.app.utils.StringUtils;
import cn.quabevex.app.widget.FSPullToRefreshListView;
import cn.quabevex.app.widget.QuabeVexImageGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs and its two timelines, against WeiboFixture's data. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    @Rule
    public WeiboFixture weibo = new WeiboFixture();

    private MainActivity mMain;
    private FSPullToRefreshListView mFriendsList;

    @Before
    public void openMainScreen() {
        // Sign-in has to come before the activity is built, so the stored token is already there
        // when the activity starts. waitFor then holds until the list exists and has an adapter.
        WeiboFixture.signIn();
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> mMain.findViewById(R.id.friends_say_list) != null
                && ((FSPullToRefreshListView) mMain.findViewById(R.id.friends_say_list)).getAdapter() != null);
        mFriendsList = (FSPullToRefreshListView) mMain.findViewById(R.id.friends_say_list);
    }

    /** Posts shown: the adapter also counts the header and the footer. */
    private int friendsCount() {
        return mFriendsList.getAdapter().getCount() - 2;
    }

    /**
     * Skips the header at adapter position 0, so post 0 is position 1. No convertView is passed,
     * so each call inflates a fresh row.
     */
    private View row(int post) {
        ListAdapter adapter = mFriendsList.getAdapter();
        return adapter.getView(post + 1, null, mFriendsList);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The non-short-circuit & sends the up event even when the down event was not handled. The
     * result is true only when both events were handled.
     */
    private boolean back() {
        return mMain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                & mMain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Clears the latest toast before waiting, so a toast shown earlier in the test cannot satisfy
     * the wait.
     */
    private void waitForToast() {
        ShadowToast.reset();
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void navShowsEachTabAndMarksIt() {
        // On the friends tab the radio switch takes the place of the title. On the other tabs the
        // title shows the tab name and the switch is hidden.
        View title = mMain.findViewById(R.id.title_text);
        View radio = mMain.findViewById(R.id.fs_title_switch_button);
        mMain.findViewById(R.id.btn_nav_explore).performClick();
        waitFor(() -> mMain.findViewById(R.id.vp_explore) != null);
        assertTrue(mMain.findViewById(R.id.iv_nav_explore).isEnabled());
        assertTrue(mMain.findViewById(R.id.tv_nav_explore).isEnabled());
        assertFalse(mMain.findViewById(R.id.tv_nav_friends_say).isEnabled());
        assertEquals("发现", ((TextView) title).getText().toString());
        assertEquals(View.INVISIBLE, radio.getVisibility());
        assertFalse(mFriendsList.isShown());
        mMain.findViewById(R.id.btn_nav_user).performClick();
        waitFor(() -> mMain.findViewById(R.id.user_time_line_list) != null);
        assertEquals("我", ((TextView) title).getText().toString());
        assertTrue(mMain.findViewById(R.id.tv_nav_user).isEnabled());
        assertFalse(mMain.findViewById(R.id.vp_explore).isShown());
        mMain.findViewById(R.id.btn_nav_friends_say).performClick();
        waitFor(() -> mFriendsList.isShown());
        assertEquals(View.VISIBLE, radio.getVisibility());
        assertEquals(View.INVISIBLE, title.getVisibility());
        assertFalse(mMain.findViewById(R.id.tv_nav_user).isEnabled());

        // The first back press takes off the view added to the root. The second back press is
        // still consumed without finishing the activity.
        mMain.addToRoot(new View(mMain));
        assertTrue(back());
        assertEquals(0, ((android.view.ViewGroup) mMain.findViewById(R.id.main_container)).getChildCount());
        assertTrue(back());
        assertFalse(mMain.isFinishing());
    }

    @Test
    public void friendsSayRowsShowPosts() {
        // The first page holds 20 posts. Row 0 is fixture post 0: by account 1, 0 minutes old, no
        // pictures, with the even-index source link. Row 1 is post 1 by account 2, shown under its
        // remark, with 1 picture and no source.
        assertEquals(20, friendsCount());
        View first = row(0);
        assertEquals("小维", text(first, R.id.user_screen_name));
        assertEquals("刚刚", text(first, R.id.post_time));
        assertEquals("客户端A", text(first, R.id.post_from_right));
        assertEquals(View.GONE, first.findViewById(R.id.content_weibo_image).getVisibility());
        View second = row(1);
        assertEquals("小青", text(second, R.id.user_screen_name));
        assertEquals("10分钟前", text(second, R.id.post_time));
        assertEquals(View.GONE, second.findViewById(R.id.post_from_right).getVisibility());
        QuabeVexImageGroup pictures = (QuabeVexImageGroup) second.findViewById(R.id.content_weibo_image);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        assertEquals(1, pictures.getChildCount());
        // Post 12 is 120 minutes old, so its time is shown in hours.
        assertEquals("2小时前", text(row(12), R.id.post_time));
        Spanned content = (Spanned) ((TextView) first.findViewById(R.id.content_weibo_text)).getText();
        assertEquals(3, content.getSpans(0, content.length(), ClickableSpan.class).length);
        assertEquals(1, content.getSpans(0, content.length(), ImageSpan.class).length);
    }

    @Test
    public void rowTapsShowTheirToasts() {
        View row = row(0);
        // Each tap target shows its own toast. For the source label, the toast is the href taken
        // from the post's source anchor.
        row.performClick();
        assertEquals("打开微博详情", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.iv_user_avatar).performClick();
        assertEquals("user avatar", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.user_screen_name).performClick();
        assertEquals("user name", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.post_from_right).performClick();
        assertEquals("http://src/a", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void decorationMakesMentionsTopicsLinksAndEmoticons() {
        TextView view = new TextView(mMain);
        // Text with nothing to decorate gets no spans and leaves the movement method unset. Once
        // links exist, LinkMovementMethod is installed so the spans can be tapped.
        Spanned plain = StringUtils.decorateWeiboContent("没有链接", mMain, view);
        assertNull(view.getMovementMethod());
        assertEquals(0, plain.getSpans(0, plain.length(), Object.class).length);
        String weibo = "@阿青 看 #旅行# http://t.cn/Abc1234 [哈哈]";
        Spanned spanned = StringUtils.decorateWeiboContent(weibo, mMain, view);
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
        // The expected toasts are matched in the order the spans come back: mention, topic, then
        // link.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        String[] toasts = {"用户名：@阿青", "话题：#旅行#", "短链接：http://t.cn/Abc1234"};
        for (int i = 0; i < 3; i++) {
            links[i].onClick(view);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        ImageSpan[] emoticons = spanned.getSpans(0, spanned.length(), ImageSpan.class);
        assertEquals(1, emoticons.length);
        // The emoticon span starts where '[哈哈]' stands in the input, so decoration keeps the
        // text's offsets.
        assertEquals(weibo.indexOf("[哈哈]"), spanned.getSpanStart(emoticons[0]));
    }

    /** One finger from ys[0] through each of the other points, 20 px a move, then up. */
    private void drag(int... ys) {
        // Each move adds 20 ms to the event time. The inner loop stops only when y equals the next
        // point exactly, so every gap between points must be a multiple of 20 px; drag(10, 1210)
        // sends 60 moves. The end point of a segment is never sent as a move: it is reached only
        // as the start of the next segment or by the up event.
        long t = SystemClock.uptimeMillis();
        mFriendsList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            for (int y = ys[i - 1]; y != ys[i]; y += Integer.signum(ys[i] - ys[i - 1]) * 20) {
                mFriendsList.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, 50, y, 0));
            }
        }
        mFriendsList.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
    }

    private void pullDown() {
        // A 1200 px pull from the top of the list, then a wait for the toast that ends the
        // refresh.
        drag(10, 1210);
        waitForToast();
    }

    /** A pull that turns back up past where it began scrolls the list instead. */
    @Test
    public void pullTurnedUpwardScrollsTheList() {
        // From 200 to 300 is 5 moves down, then 20 moves up to -100. Once the looper idles, the
        // list has left position 0.
        drag(200, 300, -100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mFriendsList.getFirstVisiblePosition() > 0);
    }

    @Test
    public void friendsSayLoadsMoreAndRefreshes() {
        // Jumps to the footer and waits until it is the last visible row. It then reports the idle
        // scroll state by hand, which starts loading the next page.
        mFriendsList.setSelection(mFriendsList.getAdapter().getCount() - 1);
        waitFor(() -> mFriendsList.getLastVisiblePosition() + 1 == mFriendsList.getAdapter().getCount());
        mFriendsList.onScrollStateChanged(mFriendsList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForToast();
        assertEquals("加载成功", ShadowToast.getTextOfLatestToast());
        // Loading more adds four posts, so the last row is post 23.
        assertEquals(24, friendsCount());
        assertEquals("第23条", text(row(23), R.id.content_weibo_text).substring(0, 4));

        mFriendsList.setSelection(0);
        waitFor(() -> mFriendsList.getFirstVisiblePosition() == 0);
        pullDown();
        // A pull puts a fresh page of 20 above the 24 already shown (24 + 20 = 44), so row 0 is
        // post 0 again. Two more pulls bring the count to 60.
        assertEquals(44, friendsCount());
        assertEquals("第0条", text(row(0), R.id.content_weibo_text).substring(0, 3));
        pullDown();
        pullDown();
        assertEquals(60, friendsCount());
    }

    @Test
    public void worldTimelineFollowsRadioAndLoads() {
        // Checking the world radio moves the pager to item 1. Moving the pager moves the radio
        // check back, so the two stay in step both ways.
        RadioGroup radio = (RadioGroup) mMain.findViewById(R.id.fs_title_switch_button);
        ViewPager pager = (ViewPager) mMain.findViewById(R.id.fs_tab_view_pager);
        radio.check(R.id.radio_world);
        assertEquals(1, pager.getCurrentItem());
        RecyclerView world = (RecyclerView) mMain.findViewById(R.id.world_time_line_list);
        waitFor(() -> world.getAdapter() != null);
        assertEquals(21, world.getAdapter().getItemCount());
        pager.setCurrentItem(0);
        assertEquals(R.id.radio_friends_say, radio.getCheckedRadioButtonId());
        pager.setCurrentItem(1);
        assertEquals(R.id.radio_world, radio.getCheckedRadioButtonId());

        View worldRow = world.getChildAt(0);
        worldRow.findViewById(R.id.iv_user_avatar).performClick();
        assertEquals("user avatar", ShadowToast.getTextOfLatestToast());
        worldRow.findViewById(R.id.post_from_right).performClick();
        assertEquals("http://src/a", ShadowToast.getTextOfLatestToast());

        // Scrolling to the last item loads more, taking the count from 21 to 28. Calling the
        // refresh listener of the fragment tagged quabeVex directly then adds 20, for 48.
        world.smoothScrollToPosition(20);
        waitForToast();
        assertEquals(28, world.getAdapter().getItemCount());
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener)
                mMain.getSupportFragmentManager().findFragmentByTag("quabeVex")).onRefresh();
        waitForToast();
        assertEquals(48, world.getAdapter().getItemCount());
    }

    /** Each timeline loads while the other one does. */
    @Test
    public void timelinesLoadSideBySide() {
        // The friends load-more starts before the world tab exists. The wait needs both the world
        // adapter and 24 friends posts.
        QuabeVexFragment home = (QuabeVexFragment) mMain.getSupportFragmentManager().findFragmentByTag("quabeVex");
        home.onLoadingContent(QuabeVexFragment.LOAD_TYPE_MORE);
        ((RadioGroup) mMain.findViewById(R.id.fs_title_switch_button)).check(R.id.radio_world);
        RecyclerView world = (RecyclerView) mMain.findViewById(R.id.world_time_line_list);
        waitFor(() -> world.getAdapter() != null && friendsCount() == 24);

        SwipeRefreshLayout spinner = (SwipeRefreshLayout) mMain.findViewById(R.id.rv_refresh_layout);
        // The spinner is set by hand before onRefresh. The world refresh and a friends refresh
        // then run at the same time and reach 41 and 44.
        spinner.setRefreshing(true);
        home.onRefresh();
        home.onLoadingContent(QuabeVexFragment.LOAD_TYPE_REFRESH);
        waitFor(() -> world.getAdapter().getItemCount() == 41 && friendsCount() == 44);

        // This time a friends load-more runs during the world refresh. The wait also needs the
        // spinner to be turned off when that refresh ends.
        home.onLoadingContent(QuabeVexFragment.LOAD_TYPE_MORE);
        spinner.setRefreshing(true);
        home.onRefresh();
        waitFor(() -> world.getAdapter().getItemCount() == 61 && !spinner.isRefreshing());
    }

    @Test
    public void homeTapJumpsToTopOfShownList() {
        // Tapping the friends nav button while its tab is shown scrolls the shown list to the top.
        // Position 1 passes as well as 0, because position 0 is the header.
        mFriendsList.setSelection(15);
        waitFor(() -> mFriendsList.getFirstVisiblePosition() > 5);
        mMain.findViewById(R.id.btn_nav_friends_say).performClick();
        waitFor(() -> mFriendsList.getFirstVisiblePosition() <= 1);

        ((RadioGroup) mMain.findViewById(R.id.fs_title_switch_button)).check(R.id.radio_world);
        RecyclerView world = (RecyclerView) mMain.findViewById(R.id.world_time_line_list);
        waitFor(() -> world.getAdapter() != null);
        LinearLayoutManager layout = (LinearLayoutManager) world.getLayoutManager();
        world.scrollToPosition(18);
        waitFor(() -> layout.findFirstVisibleItemPosition() > 5);
        mMain.findViewById(R.id.btn_nav_friends_say).performClick();
        waitFor(() -> layout.findFirstVisibleItemPosition() == 0);
    }

    @Test
    public void pictureTapOpensPreviewThatBackCloses() {
        // Row 3 is post 3, which has 3 pictures. Tapping the third picture opens the preview in
        // the root container at item 2, with the indicator reading '3/3'.
        QuabeVexImageGroup pictures = (QuabeVexImageGroup) row(3).findViewById(R.id.content_weibo_image);
        pictures.getChildAt(2).performClick();
        android.view.ViewGroup overlays = (android.view.ViewGroup) mMain.findViewById(R.id.main_container);
        assertEquals(1, overlays.getChildCount());
        ViewPager pager = (ViewPager) overlays.findViewById(R.id.image_preview_page);
        TextView indicator = (TextView) overlays.findViewById(R.id.indicator_text);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/3", indicator.getText().toString());
        pager.setCurrentItem(0);
        assertEquals("1/3", indicator.getText().toString());
        waitFor(() -> pager.getChildCount() > 0);
        // After load_origin, some page child's controller must point at the server's large image.
        // All children's controllers are joined because the pager can hold more pages than the one
        // shown.
        overlays.findViewById(R.id.load_origin).performClick();
        StringBuilder controllers = new StringBuilder();
        for (int i = 0; i < pager.getChildCount(); i++) {
            controllers.append(((SimpleDraweeView) pager.getChildAt(i)).getController());
        }
        assertTrue(controllers.toString().contains("uri=" + weibo.server.origin() + "/large/27_1.jpg"));
        // Back closes the preview and leaves the container empty.
        assertTrue(back());
        assertEquals(0, overlays.getChildCount());
    }
}
