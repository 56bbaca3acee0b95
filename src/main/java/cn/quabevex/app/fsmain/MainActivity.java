/*
 * Main screen with three bottom tabs (friends say, explore, user). Tapping a tab's LinearLayout
 * marks its icon and label pair as selected and swaps the fragment through a FragmentController
 * bound to main_fragment_container. It also switches the title bar between a two-button RadioGroup
 * on the home tab and a plain text title on the other tabs. Checking a radio button pages a
 * ViewPager that is looked up by id. Views passed to addToRoot stack as overlays in
 * main_container; Back pops them one at a time, and when none are left it sends the task to the
 * background. initView runs in onCreate before onResume, which reuses the fields it fills.
 */
package cn.quabevex.app.fsmain;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.quabevex.app.R;
import cn.quabevex.app.base.BaseActivity;
import cn.quabevex.app.fsmain.fragment.FragmentController;
import cn.quabevex.app.fsmain.fragment.QuabeVexFragment;

import com.umeng.analytics.MobclickAgent;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    //导航栏相关控件
    private TextView mNavIvFS;
    private TextView mNavTvFS;
    private TextView mNavIvExplore;
    private TextView mNavTvExplore;
    private TextView mNavIvUser;
    private TextView mNavTvUser;

    //顶部标题栏相关控件
    private RadioGroup mTitleRadioGroup;
    /**
     * Shown in place of the radio group on the explore and user tabs, holding that tab's name.
     */
    private TextView mTitleTextView;

    /**
     * Indices accepted by switchNavButton; any other value leaves all six nav views disabled.
     */
    private static final int NAV_BUTTON_FS = 0;
    private static final int NAV_BUTTON_EXPLORE = 1;
    private static final int NAV_BUTTON_USER = 2;
    /**
     * Icon and label views of all three tabs. switchNavButton disables every one and then
     * re-enables a single pair, so the enabled state is what marks the selected tab.
     */
    private TextView[] mTextViews;

    /**
     * Ids of the three clickable tab containers; onClick switches on these same ids.
     */
    private int[] mNavIDs = {R.id.btn_nav_friends_say, R.id.btn_nav_explore, R.id.btn_nav_user};
    private FragmentController mFragmentController;

    /**
     * Overlay stack: addToRoot adds children on top, and Back removes them last-added first.
     */
    private FrameLayout mMainViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
    }

    /**
     * 切换顶部TitleRadioGroup的选中项
     * index=0 切换至好友圈
     * index=1 切换至话题
     */
    public void switchTitleRadioGroup(int index) {
        // Checking a different button fires onCheckedChanged, so this also moves the tab
        // ViewPager; indexes other than 0 and 1 are ignored.
        switch (index) {
            case 0:
                mTitleRadioGroup.check(R.id.radio_friends_say);
                break;
            case 1:
                mTitleRadioGroup.check(R.id.radio_world);
                break;
            default:
                break;
        }
    }

    public void addToRoot(View view) {
        // FrameLayout draws later children above earlier ones, so the new view covers the current
        // content until Back removes it in removeChildOneByOne.
        mMainViewContainer.addView(view);
        // setStatusBarColor exists only from API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(0xff232323);
        }
    }

    private void initView() {
        mMainViewContainer = (FrameLayout) findViewById(R.id.main_container);
        // The controller is given this activity and the container id where it shows fragments; it
        // is released in onDestroy.
        mFragmentController = FragmentController.getInstance(this, R.id.main_fragment_container);

        mNavIvFS = (TextView) findViewById(R.id.iv_nav_friends_say);
        mNavTvFS = (TextView) findViewById(R.id.tv_nav_friends_say);
        mNavIvExplore = (TextView) findViewById(R.id.iv_nav_explore);
        mNavTvExplore = (TextView) findViewById(R.id.tv_nav_explore);
        mNavIvUser = (TextView) findViewById(R.id.iv_nav_user);
        mNavTvUser = (TextView) findViewById(R.id.tv_nav_user);
        mTextViews = new TextView[]{mNavIvFS, mNavTvFS, mNavIvExplore, mNavTvExplore, mNavIvUser, mNavTvUser};

        mTitleTextView = (TextView) findViewById(R.id.title_text);
        mTitleRadioGroup = (RadioGroup) findViewById(R.id.fs_title_switch_button);
        // Registered before any check call, so every later selection change reaches
        // onCheckedChanged.
        mTitleRadioGroup.setOnCheckedChangeListener(this);

        for (int navID : mNavIDs) {
            // Each tab id must name a LinearLayout in activity_main or this cast fails; clicks go
            // to onClick.
            LinearLayout btn = (LinearLayout) findViewById(navID);
            btn.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        int clickedId = view.getId();
        switch (clickedId) {
            case R.id.btn_nav_friends_say: {
                // Tapping the home button while home is already shown scrolls its list to the top
                // instead of switching. This needs the "quabeVex" fragment to be a
                // QuabeVexFragment.
                if (mFragmentController.getIsHomeShown()) {
                    QuabeVexFragment homeFragment = (QuabeVexFragment) mFragmentController.getFragment(FragmentController.TAG_FRIENDS_SAY);
                    homeFragment.jumpToTop();
                } else {
                    switchNavButton(NAV_BUTTON_FS);
                    // INVISIBLE hides a view but keeps its space in the layout, so the title bar
                    // keeps its size when the radio group and the text swap.
                    mTitleRadioGroup.setVisibility(View.VISIBLE);
                    mTitleTextView.setVisibility(View.INVISIBLE);
                    mFragmentController.showFragment(FragmentController.TAG_FRIENDS_SAY);
                }
            }
            break;
            case R.id.btn_nav_explore: {
                // The explore and user tabs show the text title, set to the tab's name, instead of
                // the radio group.
                switchNavButton(NAV_BUTTON_EXPLORE);
                mTitleTextView.setVisibility(View.VISIBLE);
                mTitleTextView.setText("发现");
                mTitleRadioGroup.setVisibility(View.INVISIBLE);
                mFragmentController.showFragment(FragmentController.TAG_EXPLORE);
            }
            break;
            case R.id.btn_nav_user: {
                switchNavButton(NAV_BUTTON_USER);
                mTitleTextView.setVisibility(View.VISIBLE);
                mTitleTextView.setText("我");
                mTitleRadioGroup.setVisibility(View.INVISIBLE);
                mFragmentController.showFragment(FragmentController.TAG_USER);
            }
            break;
            default:
                break;
        }
    }

    private void switchNavButton(int toIndex) {
        for (TextView textView : mTextViews) {
            textView.setEnabled(false);
        }
        switch (toIndex) {
            case NAV_BUTTON_FS: {
                mNavIvFS.setEnabled(true);
                mNavTvFS.setEnabled(true);
            }
            break;
            case NAV_BUTTON_EXPLORE: {
                mNavIvExplore.setEnabled(true);
                mNavTvExplore.setEnabled(true);
            }
            break;
            case NAV_BUTTON_USER: {
                mNavIvUser.setEnabled(true);
                mNavTvUser.setEnabled(true);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup checkedRadioGroup, int checkedId) {
        // The pager is looked up on every change rather than kept in a field; when it is not in
        // the current view hierarchy, the selection change does nothing.
        ViewPager tabsViewPager = (ViewPager) findViewById(R.id.fs_tab_view_pager);
        if (tabsViewPager != null) {
            // Maps the checked button id to a page: radio_friends_say to 0 and radio_world to 1,
            // with smooth scrolling.
            switch (checkedRadioGroup.getCheckedRadioButtonId()) {
                case R.id.radio_friends_say:
                    tabsViewPager.setCurrentItem(0, true);
                    break;
                case R.id.radio_world:
                    tabsViewPager.setCurrentItem(1, true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including a return from another activity, resets to the home tab, so a
        // previously chosen tab is not kept.
        switchNavButton(NAV_BUTTON_FS);
        mTitleRadioGroup.setVisibility(View.VISIBLE);
        mTitleTextView.setVisibility(View.INVISIBLE);
        mFragmentController.showFragment(FragmentController.TAG_FRIENDS_SAY);
        // Paired with the call in onPause so that Umeng analytics records the session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the controller obtained with getInstance in initView.
        FragmentController.destroyController();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for Back consumes the key-down, so the default Back handling does not run
        // and onKeyUp decides what Back does.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // One overlay is removed per Back press; with none, moveTaskToBack(true) hides the
            // whole task instead of finishing this activity.
            if (mMainViewContainer.getChildCount() > 0) {
                removeChildOneByOne();
                result = true;
            } else {
                result = moveTaskToBack(true);
            }
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Removes only the top child, the last added, one per Back press. The status bar
     * color set in addToRoot is replaced on every removal, even if overlays remain.
     */
    private void removeChildOneByOne() {
        View view = mMainViewContainer.getChildAt(mMainViewContainer.getChildCount() - 1);
        AnimationSet set = new AnimationSet(true);
        // The pivot is the view's centre, taken as integer halves of its size; for example, 1080
        // by 1920 gives 540, 960. The view shrinks to 20% and fades out over 200 ms.
        ScaleAnimation sa = new ScaleAnimation(1, 0.2f, 1, 0.2f, view.getWidth() / 2, view.getHeight() / 2);
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        set.addAnimation(sa);
        set.addAnimation(aa);
        set.setDuration(200);
        view.startAnimation(set);
        mMainViewContainer.removeView(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(0xfff36838);
        }
    }
}
