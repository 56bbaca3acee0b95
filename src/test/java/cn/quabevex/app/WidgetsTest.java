/*
 * Tests three widgets on their own, apart from the main screen. For QuabeVexImageGroup it checks
 * the cell count, cell sizes, URL rewriting and the '+N' overlay for one to nine URLs. For
 * FSTextDrawable it checks the drawn pixels, and for FSViewPager the switch that turns swiping
 * off. Each test builds its views from the application context or a layout, measures or draws them
 * by hand, and asserts on the results.
 */
package cn.quabevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import cn.quabevex.app.fsmain.QuabeVexPagerAdapter;
import cn.quabevex.app.widget.FSTextDrawable;
import cn.quabevex.app.widget.FSViewPager;
import cn.quabevex.app.widget.QuabeVexImageGroup;

import com.facebook.drawee.drawable.ArrayDrawable;
import com.facebook.drawee.drawable.ForwardingDrawable;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Looks for an FSTextDrawable anywhere in a drawee hierarchy. It goes into every layer of an
     * ArrayDrawable and through the wrapped drawable of a ForwardingDrawable; any other drawable
     * ends that branch with false.
     */
    private static boolean holdsOverlay(Drawable drawable) {
        if (drawable instanceof FSTextDrawable) {
            return true;
        }
        if (drawable instanceof ArrayDrawable) {
            for (int i = 0; i < ((ArrayDrawable) drawable).getNumberOfLayers(); i++) {
                if (holdsOverlay(((ArrayDrawable) drawable).getDrawable(i))) {
                    return true;
                }
            }
        }
        return drawable instanceof ForwardingDrawable && holdsOverlay(((ForwardingDrawable) drawable).getDrawable());
    }

    /** Width 310 and a 4 px gap give a 100 px unit cell. */
    @Test
    public void pictureGridLaysOutUpToNineUrls() {
        // The arrays are indexed by n - 1. Past six URLs the grid keeps fewer cells than URLs, and
        // its last cell carries the overlay. The expected sizes follow from the unit and the gap:
        // 153 = (310 - 4) / 2 for two, 204 = 2 * 100 + 4 for three, and 257 = 153 + 4 + 100 for
        // five.
        int[] cells = {1, 2, 3, 4, 5, 6, 4, 4, 6};
        int[] heights = {310, 153, 204, 272, 257, 310, 272, 272, 310};
        int[] bigCellWidths = {310, 153, 204, 204, 153, 204, 204, 204, 204};
        for (int n = 1; n <= 9; n++) {
            QuabeVexImageGroup group = new QuabeVexImageGroup(mContext);
            String[] urls = new String[n];
            for (int i = 0; i < n; i++) {
                urls[i] = "http://h/thumbnail/" + i + ".jpg";
            }
            group.setImageUrls(urls);
            assertEquals(cells[n - 1], group.getChildCount());
            // setImageUrls rewrites the caller's array in place. The first URL always moves to the
            // bmiddle size; the second does only for two or five URLs.
            assertTrue(urls[0].contains("bmiddle"));
            if (n > 1) {
                assertEquals(n == 2 || n == 5, urls[1].contains("bmiddle"));
            }
            // The width is exactly 310 and the height unspecified, so the group picks its own
            // height. Layout has to run before the cells report a width.
            group.measure(View.MeasureSpec.makeMeasureSpec(310, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            group.layout(0, 0, 310, group.getMeasuredHeight());
            assertEquals("height for " + n, heights[n - 1], group.getMeasuredHeight());
            assertEquals("first cell for " + n, bigCellWidths[n - 1], group.getChildAt(0).getWidth());
            for (int i = 0; i < group.getChildCount(); i++) {
                boolean overlay = n > 6 && i == group.getChildCount() - 1;
                assertEquals(n + " urls, cell " + i, overlay,
                        holdsOverlay(((SimpleDraweeView) group.getChildAt(i)).getHierarchy().getTopLevelDrawable()));
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textDrawableDimsItsCellAndWritesTheCount() {
        // Native graphics mode makes the canvas really paint. On a white bitmap, a corner red
        // between 100 and 160 shows the cell was dimmed. A pixel with red above 230 somewhere in
        // rows 30-69 shows the light count text, and the scan stops at the first such row.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        FSTextDrawable drawable = new FSTextDrawable(mContext, "+3");
        drawable.setBounds(0, 0, 100, 100);
        drawable.draw(new Canvas(bitmap));
        int corner = bitmap.getPixel(0, 0);
        assertTrue(Color.red(corner) < 160 && Color.red(corner) > 100);
        int[] row = new int[100];
        boolean light = false;
        for (int y = 30; y < 70 && !light; y++) {
            bitmap.getPixels(row, 0, 100, 0, y, 100, 1);
            light = Arrays.stream(row).anyMatch(pixel -> Color.red(pixel) > 230);
        }
        assertTrue(light);
    }

    @Test
    public void viewPagerScrollAttributeTurnsSwipingOff() {
        // The pager from fragment_friends_say refuses touch while detached. Once attached, it
        // neither intercepts a 100 px sideways drag nor scrolls. setScrollEnabled(true) then lets
        // it take touches.
        View root = LayoutInflater.from(mContext).inflate(R.layout.fragment_friends_say, null);
        FSViewPager pager = (FSViewPager) root.findViewById(R.id.fs_tab_view_pager);
        pager.setAdapter(new QuabeVexPagerAdapter(Arrays.asList(new View(mContext), new View(mContext))));
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(pager.onTouchEvent(down));
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 10, 0)));
        assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 12, 0)));
        assertEquals(0, pager.getScrollX());
        pager.setScrollEnabled(true);
        assertTrue(pager.onTouchEvent(down));
        // The pager from the explore layout takes touch without any call, so swiping is on there
        // by default.
        FSViewPager plain = (FSViewPager) LayoutInflater.from(mContext)
                .inflate(R.layout.fragment_explore, null).findViewById(R.id.vp_explore);
        plain.setAdapter(new QuabeVexPagerAdapter(Arrays.asList(new View(mContext))));
        assertTrue(plain.onTouchEvent(down));
    }
}
