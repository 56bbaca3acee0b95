/*
 * Drives the explore tab's three pages and the me tab of a signed-in MainActivity against
 * WeiboFixture's data. Before each test, it opens the explore tab and waits for its fragment and
 * pager. page(index) then selects a page and polls until its list shows rows. The tests check card
 * texts, gender colours and spacing, follow and ignore, topic order, and that each raw answer was
 * written to the files directory as name.json.
 */
package cn.quabevex.app;

import static cn.quabevex.app.WeiboFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.quabevex.app.fsmain.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The explore tab's three pages and the me tab, against WeiboFixture's data. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Rule
    public WeiboFixture weibo = new WeiboFixture();

    private MainActivity mMain;
    private ViewPager mPager;

    @Before
    public void openExploreTab() {
        // Called before MainActivity is built, so its start-up requests are made signed in.
        WeiboFixture.signIn();
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMain.findViewById(R.id.btn_nav_explore).performClick();
        // The click adds the fragment, but its view arrives later, so both the tag and the pager
        // are polled.
        waitFor(() -> mMain.getSupportFragmentManager().findFragmentByTag("explore") != null
                && mMain.findViewById(R.id.vp_explore) != null);
        mPager = (ViewPager) mMain.findViewById(R.id.vp_explore);
    }

    /** The list of an explore page, once the page has shown its answer's rows. */
    private RecyclerView page(int index) {
        mPager.setCurrentItem(index);
        // A one-slot array lets the polling lambda hand back the list it found.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            // getItem gives the adapter's prebuilt fragment, whose view stays null until the pager
            // attaches it.
            View page = ((android.support.v4.app.FragmentPagerAdapter) mPager.getAdapter()).getItem(index).getView();
            list[0] = page == null ? null : (RecyclerView) page.findViewById(R.id.explore_recycler_view);
            return list[0] != null && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    private String answerFile(String name) throws Exception {
        return new String(Files.readAllBytes(new File(mMain.getFilesDir(), name + ".json").toPath()),
                StandardCharsets.UTF_8);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int background(View card) {
        // Throws ClassCastException if the header background is not a plain colour.
        return ((ColorDrawable) card.findViewById(R.id.most_recent_weibo_header_container).getBackground()).getColor();
    }

    @Test
    public void newestPostsShowAsCardsColouredByGender() throws Exception {
        assertEquals(3, mPager.getAdapter().getCount());
        assertEquals("最新微博", mPager.getAdapter().getPageTitle(0));
        RecyclerView list = page(0);
        // The newest-posts answer yields 20 cards.
        assertEquals(20, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("小维", text(first, R.id.most_recent_weibo_user_name));
        assertEquals("刚刚发布", text(first, R.id.most_recent_weibo_post_time));
        // The header colour follows the author's gender: male for the first card and female for
        // the second.
        assertEquals(mMain.getResources().getColor(R.color.male_background), background(first));
        assertEquals(mMain.getResources().getColor(R.color.female_background), background(list.getChildAt(1)));
        // Spacing is 8 px above the first card only, and 8 px below the second.
        assertEquals(8, list.getLayoutManager().getTopDecorationHeight(first));
        assertEquals(0, list.getLayoutManager().getTopDecorationHeight(list.getChildAt(1)));
        assertEquals(8, list.getLayoutManager().getBottomDecorationHeight(list.getChildAt(1)));
        // The raw answer is kept in the files directory as mostRecentWeibo.json.
        assertTrue(answerFile("mostRecentWeibo").contains("\"statuses\""));
    }

    @Test
    public void recommendedUsersFollowAndIgnore() throws Exception {
        RecyclerView grid = page(1);
        assertEquals(2, grid.getAdapter().getItemCount());
        View card = grid.getChildAt(0);
        assertEquals("旅行家", text(card, R.id.interest_user_name));
        assertEquals(View.VISIBLE, card.findViewById(R.id.interest_user_ver_icon).getVisibility());
        // The reason and the description are shown with fixed label prefixes.
        assertEquals("认证原因 ：旅行博主", text(card, R.id.verify_reason));
        assertEquals("个性签名 :去远方", text(card, R.id.user_description));
        assertEquals(8, grid.getLayoutManager().getBottomDecorationHeight(grid.getChildAt(1)));
        // Following changes the button text and raises a toast.
        card.findViewById(R.id.btn_follow).performClick();
        assertEquals("已关注", text(card, R.id.btn_follow));
        assertEquals("关注该用户", ShadowToast.getTextOfLatestToast());
        // Rebinding the same holder to the second user and back shows that the followed state is
        // kept per item, not left on the reused view.
        RecyclerView.ViewHolder holder = grid.getChildViewHolder(card);
        grid.getAdapter().bindViewHolder(holder, 1);
        assertEquals("关注", text(card, R.id.btn_follow));
        grid.getAdapter().bindViewHolder(holder, 0);
        assertEquals("已关注", text(card, R.id.btn_follow));
        // After two clicks on ignore, the grid holds one of its two users.
        card.findViewById(R.id.btn_ignore).performClick();
        card.findViewById(R.id.btn_ignore).performClick();
        assertEquals(1, grid.getAdapter().getItemCount());
        assertTrue(answerFile("recommendedUser").contains("旅行家"));
    }

    @Test
    public void hotTopicsListedByAmount() throws Exception {
        RecyclerView topics = page(2);
        assertEquals(2, topics.getAdapter().getItemCount());
        // 话题B, with 20 discussions, comes first even though the answer also holds 话题A, as the list
        // is ordered by amount.
        assertEquals("#话题B#", text(topics.getChildAt(0), R.id.hot_topic_name));
        assertEquals("20条讨论", text(topics.getChildAt(0), R.id.hot_topic_amount));
        assertTrue(answerFile("hotTopic").contains("话题A"));
    }

    @Test
    public void meTabListsOwnPosts() throws Exception {
        mMain.findViewById(R.id.btn_nav_user).performClick();
        waitFor(() -> mMain.findViewById(R.id.user_time_line_list) != null
                && ((RecyclerView) mMain.findViewById(R.id.user_time_line_list)).getChildCount() > 0);
        RecyclerView own = (RecyclerView) mMain.findViewById(R.id.user_time_line_list);
        // The me tab lists all 12 of the user's own posts.
        assertEquals(12, own.getAdapter().getItemCount());
        assertEquals("小维", text(own.getChildAt(0), R.id.most_recent_weibo_user_name));
        assertTrue(answerFile("userTimeline").contains("\"statuses\""));
        // Opening the me tab also leaves an info.json answer that holds statuses.
        assertTrue(answerFile("info").contains("\"statuses\""));
    }
}
