/*
 * Builds a full-screen, swipeable image preview overlay on top of the host activity. The
 * constructor inflates the layout and creates one drawee per URL. It hands those drawees to a
 * pager, zooms and fades the overlay in, then attaches it to the activity root. Page changes keep
 * a 1-based "n/total" indicator in sync. Tapping the load-origin label reloads only the current
 * page at the larger size.
 */
package cn.quabevex.app.widget;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.quabevex.app.R;
import cn.quabevex.app.fsmain.MainActivity;
import cn.quabevex.app.fsmain.QuabeVexPagerAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

public class ImagePreviewController implements
    ViewPager.OnPageChangeListener, View.OnClickListener {

  /**
   * Kept as MainActivity rather than Context because the constructor ends by calling addToRoot on
   * it.
   */
  private MainActivity mContext;

  private String[] mImageUrls;
  private ViewPager mViewPager;
  private TextView mIndicatorTextView;
  /**
   * Index i holds the view for mImageUrls[i]; loadOriginImage relies on this to map the pager's
   * current item back to its URL.
   */
  private ArrayList<SimpleDraweeView> mImages;

  /**
   * The instance is not kept here; it stays reachable only through the listeners it sets on the
   * inflated views. The context must be a MainActivity or the cast fails. pivotPoint needs at
   * least two entries, and position must index imageUrls.
   */
  public static void init(Context context, int position, String[] imageUrls, int[] pivotPoint) {
    new ImagePreviewController(context, position, imageUrls, pivotPoint);
  }

  private ImagePreviewController(Context context, int position, 
      String[] imageUrls, int[] pivotPoint) {
    this.mContext = (MainActivity) context;
    this.mImageUrls = imageUrls;
    LayoutInflater inflater =
        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    FrameLayout imagePreviewLayout = (FrameLayout) inflater
        .inflate(R.layout.image_preview_layout, null);
    this.mIndicatorTextView = (TextView) imagePreviewLayout.findViewById(R.id.indicator_text);
    // Converts the 0-based position to 1-based, e.g. position 0 with 5 URLs shows "1/5".
    mIndicatorTextView.setText((position + 1) + "/" + mImageUrls.length);

    // 加载质量图片
    TextView load_origin = (TextView) imagePreviewLayout.findViewById(R.id.load_origin);
    load_origin.setOnClickListener(this);

    this.mViewPager = (ViewPager) imagePreviewLayout.findViewById(R.id.image_preview_page);
    // One view is built per URL up front and reused, so the pager's pages are these views.
    mImages = new ArrayList<SimpleDraweeView>();
    for (String imageUrl : mImageUrls) {
      SimpleDraweeView simpleDraweeView = buildPreviewDraweeView(imageUrl);
      mImages.add(simpleDraweeView);
    }
    mViewPager.setAdapter(new QuabeVexPagerAdapter(mImages));
    mViewPager.setOnPageChangeListener(this);
    // Must follow setAdapter, since the pager can only select an item its adapter supplies.
    mViewPager.setCurrentItem(position);

    AnimationSet set = new AnimationSet(true);
    // This scales from 20% to full size around the pixel point pivotPoint[0], pivotPoint[1], and
    // fades in over the same 200 ms.
    ScaleAnimation sa =
        new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, pivotPoint[0], pivotPoint[1]);
    AlphaAnimation aa = new AlphaAnimation(0, 1.0f);
    set.addAnimation(sa);
    set.addAnimation(aa);
    set.setDuration(200);
    imagePreviewLayout.startAnimation(set);
    this.mContext.addToRoot(imagePreviewLayout);
  }

  @Override
  public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {

  }

  @Override
  public void onPageSelected(int pos) {
    // Same format as the initial text, so swiping to index 2 of 5 shows "3/5".
    mIndicatorTextView.setText((pos + 1) + "/" + mImageUrls.length);
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  @Override
  public void onClick(View v) {
    loadOriginImage();
  }

  private void loadOriginImage() {
    int position = mViewPager.getCurrentItem();
    SimpleDraweeView currentSimpleDraweeView = mImages.get(position);
    String oldUrl = mImageUrls[position];
    String newUrl = null;

    // For example, ".../bmiddle/a.jpg" becomes ".../large/a.jpg". If the URL holds neither
    // "bmiddle" nor "thumbnail", replace changes nothing and newUrl equals oldUrl.
    if(oldUrl.contains("bmiddle")) {
      newUrl = oldUrl.replace("bmiddle", "large");
    } else {
      newUrl = oldUrl.replace("thumbnail", "large");
    }

    Uri oldUri = Uri.parse(oldUrl);
    Uri newUri = Uri.parse(newUrl);
    ImageRequest oldRequest = ImageRequest.fromUri(oldUri);
    ImageRequest newRequest = ImageRequestBuilder.newBuilderWithSource(newUri)
        .setProgressiveRenderingEnabled(true)
        .build();

    // The low-res request shows while the progressive large image arrives. Passing the old
    // controller lets Fresco reuse it instead of allocating a fresh one.
    DraweeController controller = Fresco.newDraweeControllerBuilder()
        .setLowResImageRequest(oldRequest)
        .setImageRequest(newRequest)
        .setOldController(currentSimpleDraweeView.getController())
        .build();
    currentSimpleDraweeView.setController(controller);
  }

  private SimpleDraweeView buildPreviewDraweeView(String imageUrl) {
    SimpleDraweeView simpleDraweeView = new SimpleDraweeView(mContext);
    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
        ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
    simpleDraweeView.setLayoutParams(params);

    // Pages start at the medium size rather than the thumbnail; a URL without "thumbnail" is used
    // as is.
    String url = imageUrl.replace("thumbnail", "bmiddle");
    Uri uri = Uri.parse(url);
    // FIT_CENTER keeps the whole image visible at its aspect ratio. The placeholder and progress
    // bar cover the time before the image arrives.
    GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(mContext.getResources())
        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
        .setPlaceholderImage(R.drawable.pic_loading_hint)
        .setProgressBarImage(new ProgressBarDrawable())
        .build();

    DraweeController controller = Fresco.newDraweeControllerBuilder()
        .setUri(uri)
        .setAutoPlayAnimations(true)
        .build();
    simpleDraweeView.setHierarchy(hierarchy);
    simpleDraweeView.setController(controller);

    return simpleDraweeView;
  }
}
