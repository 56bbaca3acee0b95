/*
 * Shows a set of image URLs as a collage of up to six Fresco drawee cells. setImageUrls maps the
 * URL count to a cell count (7 and 8 become 4, 9 becomes 6), adds or removes children to match,
 * and binds each cell. For 7, 8 or 9 URLs the last cell gets a "+N" overlay. onMeasure derives the
 * height and a unit cell size from the width. onLayout places children in a fixed pattern chosen
 * by the URL count, using that unit, so measure must run before layout. A tap on a cell hands its
 * index, the URLs and its on-screen centre to ImagePreviewController.
 */
package cn.quabevex.app.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.quabevex.app.R;
import cn.quabevex.app.utils.Util;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Describe: 显示图片的父容器.
 */
public class QuabeVexImageGroup extends ViewGroup implements View.OnClickListener {

    /**
     * The caller's array is kept by reference, and setImageUrls rewrites some of its entries in
     * place.
     */
    private String[] mImageUrls;
    /**
     * One third of the width after two gaps. It is set in onMeasure and read by every layout
     * method.
     */
    private int mSingleImageWidth;
    private int mImageGap;
    private final Context mContext;

    public QuabeVexImageGroup(Context context) {
        this(context, null);
    }

    public QuabeVexImageGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mImageGap = Util.dpToPx(context, 4);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Wraps incoming params as MarginLayoutParams.
        return new MarginLayoutParams(p);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default dimensions set here are overwritten by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredHeight = 0;

        int exactlyWidth=MeasureSpec.getSize(widthMeasureSpec);

        int exactlyHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int cCount=getChildCount();

        // Children are measured with the parent's specs; their real bounds come only from the
        // layout methods.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Example: width 308 and gap 4 give (308 - 8) / 3 = 100. The cases below then yield 308,
        // 152, 204, 272, 256 and 308 for one to six children.
        mSingleImageWidth = (exactlyWidth - mImageGap * 2) / 3;

        switch (cCount) {
            case 1:
                measuredHeight = exactlyWidth;
                break;
            case 2:
                measuredHeight = (exactlyWidth - mImageGap) / 2;
                break;
            case 3:
                measuredHeight = mSingleImageWidth * 2 + mImageGap;
                break;
            case 4:
                // Integer division comes before the multiply: with width 308, (308 - 100 - 4) / 3
                // = 68, and times 4 gives 272. That fits three small cells of 88 plus two gaps in
                // layoutFourChild.
                measuredHeight = (exactlyWidth - mSingleImageWidth -mImageGap) / 3  * 4;
                break;
            case 5:
                measuredHeight =  (exactlyWidth - mImageGap) / 2 + mImageGap + mSingleImageWidth;
                break;
            case 6:
                measuredHeight = exactlyWidth;
                break;
        }

        // The derived height is used only when the parent does not fix it; a child count outside 1
        // to 6 leaves it at 0.
        if (heightSpecMode != MeasureSpec.EXACTLY) {
            exactlyHeight = measuredHeight;
        }

        // The cells above are sized from the given width under every mode, so that is the width.
        setMeasuredDimension(exactlyWidth, exactlyHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Nothing is placed until setImageUrls has run.
        if (null == mImageUrls) { return; }

        // This mapping matches the one in setImageUrls, so the layout method only reads children
        // that exist.
        switch (mImageUrls.length) {
            case 1:
                layoutOneChild();
                break;
            case 2:
                layoutTwoChild();
                break;
            case 3:
                layoutThreeChild();
                break;
            case 4:
            case 7:
            case 8:
                layoutFourChild();
                break;
            case 5:
                layoutFiveChild();
                break;
            case 6:
            case 9:
                layoutSixChild();
                break;
        }

    }

    /**
     * A square big cell at top left spans two units plus a gap. Cells 1 and 2 are stacked in the
     * right column, and cells 3 to 5 form a bottom row aligned to the view's bottom edge. At width
     * 308 the big cell is 204 wide, and 204 + 4 + 100 fills the 308 height.
     */
    private void layoutSixChild() {
        for (int i = 0; i < 6; i++) {
            View childView = getChildAt(i);
            int cl = 0, ct = 0, cr = 0, cb = 0;
            switch (i) {
                case 0:
                    cl = 0;
                    ct = 0;
                    cr = mSingleImageWidth * 2 + mImageGap;
                    cb = cr;
                    break;
                case 1:
                    cl = getWidth() - mSingleImageWidth;
                    ct = 0;
                    cr = cl + mSingleImageWidth;
                    cb = mSingleImageWidth;
                    break;
                case 2:
                    cl = getWidth() - mSingleImageWidth;
                    ct = mSingleImageWidth + mImageGap;
                    cr = cl + mSingleImageWidth;
                    cb = ct + mSingleImageWidth;
                    break;
                case 3:
                    cl = 0;
                    ct = getHeight() - mSingleImageWidth;
                    cr = cl + mSingleImageWidth;
                    cb = ct + mSingleImageWidth;
                    break;
                case 4:
                    cl = mSingleImageWidth + mImageGap;
                    ct = getHeight() - mSingleImageWidth;
                    // The middle cell fills whatever lies between the two side cells and their
                    // gaps; at width 308 that is 104 to 204.
                    cr = getWidth() - mSingleImageWidth - mImageGap;
                    cb = ct + mSingleImageWidth;
                    break;
                case 5:
                    cl = getWidth() - mSingleImageWidth;
                    ct = getHeight() - mSingleImageWidth;
                    cr = getWidth();
                    cb = ct + mSingleImageWidth;
                    break;
            }

            childView.layout(cl, ct, cr, cb);
        }
    }

    /**
     * Two half-width squares on top and three unit squares on a bottom row. At width 308 the top
     * cells are 0 to 152 and 156 to 308, and the bottom row starts at 256 - 100 = 156.
     */
    private void layoutFiveChild() {
        for (int i = 0; i < 5; i++) {
            View childView = getChildAt(i);
            int cl = 0, ct = 0, cr = 0, cb = 0;
            switch (i) {
                case 0:
                    cl = 0;
                    ct = 0;
                    cr = (getWidth() - mImageGap) / 2;
                    cb = cr;
                    break;
                case 1:
                    cl = getWidth() / 2 + mImageGap / 2;
                    ct = 0;
                    cr = getWidth();
                    cb = getWidth() / 2 - mImageGap / 2;
                    break;
                case 2:
                    cl = 0;
                    ct = getHeight() - mSingleImageWidth;
                    cr = cl + mSingleImageWidth;
                    cb = ct + mSingleImageWidth;
                    break;
                case 3:
                    cl = mSingleImageWidth + mImageGap;
                    ct = getHeight() - mSingleImageWidth;
                    cr = getWidth() - mSingleImageWidth - mImageGap;
                    cb = ct + mSingleImageWidth;
                    break;
                case 4:
                    cl = getWidth() - mSingleImageWidth;
                    ct = getHeight() - mSingleImageWidth;
                    cr = getWidth();
                    cb = ct + mSingleImageWidth;
                    break;
            }

            childView.layout(cl, ct, cr, cb);
        }
    }

    private void layoutFourChild() {
        // At the height of 272 from onMeasure, this gives (272 - 8) / 3 = 88 for each of the three
        // right-hand cells.
        int smallImageHeight = (getHeight() - mImageGap * 2) / 3;

        for (int i = 0; i < 4; i++) {
            int cl = 0, ct = 0, cr = 0, cb = 0;
            View childView = getChildAt(i);
            switch (i) {
                case 0:
                    cl = 0;
                    ct = 0;
                    // The big cell spans the full height. The right column is one unit wide, and
                    // its three cells are split by the two gaps.
                    cr = mSingleImageWidth * 2 + mImageGap;
                    cb = getHeight();
                    break;
                case 1:
                    cl = getWidth() - mSingleImageWidth;
                    ct = 0;
                    cr = cl + mSingleImageWidth;
                    cb = ct + smallImageHeight;
                    break;
                case 2:
                    cl = getWidth() - mSingleImageWidth;
                    ct = smallImageHeight + mImageGap;
                    cr = cl + mSingleImageWidth;
                    cb = ct + smallImageHeight;
                    break;
                case 3:
                    cl = getWidth() - mSingleImageWidth;
                    ct = getHeight() - smallImageHeight;
                    cr = cl + mSingleImageWidth;
                    cb = getHeight();
                    break;
            }

            childView.layout(cl, ct, cr, cb);
        }
    }

    /**
     * A big cell two units plus a gap wide and as tall as the view, with two unit squares stacked
     * to its right. At width 308 the squares sit at x 208 to 308.
     */
    private void layoutThreeChild() {
        for (int i = 0; i < 3; i++) {
            View childView = getChildAt(i);
            int cl = 0, ct = 0, cr = 0, cb = 0;
            switch (i) {
                case 0:
                    cl = 0;
                    ct = 0;
                    cr = mSingleImageWidth * 2 + mImageGap;
                    cb = getHeight();
                    break;
                case 1:
                    // The right column starts one gap after the big cell, whose width is 2 units
                    // plus a gap, whatever height the parent fixes.
                    cl = mSingleImageWidth * 2 + mImageGap * 2;
                    ct = 0;
                    cr = cl + mSingleImageWidth;
                    cb = mSingleImageWidth;
                    break;
                case 2:
                    cl = mSingleImageWidth * 2 + mImageGap * 2;
                    ct = mSingleImageWidth + mImageGap;
                    cr = cl + mSingleImageWidth;
                    cb = ct + mSingleImageWidth;
                    break;
            }

            childView.layout(cl, ct, cr, cb);
        }
    }

    private void layoutTwoChild() {
        // Both cells are squares of this size, with the second one offset by one gap; width 308
        // gives 152 and a second cell at 156.
        int imageWidth = (getWidth() - mImageGap) / 2;
        for (int i = 0; i < 2; i++) {
            View childView = getChildAt(i);
            int cl = 0, ct = 0;
            switch (i) {
                case 0:
                    cl = 0;
                    ct = 0;
                    break;
                case 1:
                    cl = imageWidth + mImageGap;
                    ct = 0;
                    break;
            }

            int cr = cl + imageWidth;
            int cb = ct + imageWidth;
            childView.layout(cl, ct, cr, cb);
        }
    }

    private void layoutOneChild() {
        View childView = getChildAt(0);
        // A single image is a full-width square, which matches the height onMeasure gives one
        // child.
        childView.layout(0, 0, getWidth(), getWidth());
    }

    @Override
    public void addView(View child) {
        // Only this single-argument overload is capped at nine children.
        if (getChildCount() >= 9) {
            return;
        }
        super.addView(child);
    }

    public void setImageUrls(String[] imageUrls) {
        mImageUrls = imageUrls;
        int showCount = 0;
        // Any other length, including 0 or more than 9, leaves showCount at 0, so every child is
        // removed below.
        switch (imageUrls.length) {
            case 1:
                showCount = 1;
                break;
            case 2:
                showCount = 2;
                break;
            case 3:
                showCount = 3;
                break;
            case 4:
            case 7:
            case 8:
                showCount = 4;
                break;
            case 5:
                showCount = 5;
                break;
            case 6:
            case 9:
                showCount = 6;
                break;
        }

        // Existing children are reused and rebound. Only the shortfall is created, and any extra
        // views are removed from index showCount onward.
        int delta = showCount - getChildCount();
        if (delta >= 0) {
            for (int i = 0; i < delta; i++) {
                SimpleDraweeView simpleDraweeView = new SimpleDraweeView(mContext);
                addView(simpleDraweeView);
            }
        } else {
            removeViews(showCount, Math.abs(delta));
        }

        // Larger cells load the medium-sized image instead of the thumbnail
        switch (showCount) {
            case 1:
            case 3:
            case 4:
            case 6:
                // Index 0 is the large cell in the one, three, four and six layouts; in the two
                // and five layouts both top cells are half width.
                mImageUrls[0] = mImageUrls[0].replace("thumbnail", "bmiddle");
                break;
            case 2:
            case 5:
                mImageUrls[0] = mImageUrls[0].replace("thumbnail", "bmiddle");
                mImageUrls[1] = mImageUrls[1].replace("thumbnail", "bmiddle");
                break;
        }

        for (int i = 0; i < showCount; i++) {
            customDraweeView(i, mImageUrls[i], showCount);
        }
    }

    /**
     * Each bind builds a new hierarchy with a loading placeholder and a pressed-state overlay,
     * then a controller for the URI.
     */
    private void customDraweeView(int index, String picUrl, int showCount) {
        Uri imageUri = Uri.parse(picUrl);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) getChildAt(index);

        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(getResources())
                        .setPlaceholderImage(R.drawable.pic_loading_hint)
                        .setPressedStateOverlay(getResources().getDrawable(R.drawable.image_overlay_pressed));
        // The last shown cell gets a count of the hidden images: 7 URLs give "+3", 8 give "+4" and
        // 9 give "+3".
        switch (mImageUrls.length) {
            case 7:
            case 8:
                if (index == 3) {
                    setOverlay(showCount, builder);
                }
                break;
            case 9:
                if (index == 5) {
                    setOverlay(showCount, builder);
                }
                break;
        }

        GenericDraweeHierarchy hierarchy = builder.build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(imageUri)
                .setAutoPlayAnimations(true)
                .build();
        simpleDraweeView.setHierarchy(hierarchy);
        simpleDraweeView.setController(controller);

        simpleDraweeView.setOnClickListener(this);
        // The view id is set to the cell index, and onClick passes that id as the position.
        simpleDraweeView.setId(index);
    }

    private void setOverlay(int showCount, GenericDraweeHierarchyBuilder builder) {
        builder.setOverlay(new FSTextDrawable(mContext, "+" + (mImageUrls.length - showCount)));
    }

    @Override
    public void onClick(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Adding the pivot to the top-left screen position gives the view's centre, unless a
        // different pivot was set.
        location[0] += view.getPivotX();
        location[1] += view.getPivotY();
        // The URL array passed here already has its leading entries rewritten by setImageUrls.
        ImagePreviewController.init(mContext, view.getId(), mImageUrls, location);
    }
}
