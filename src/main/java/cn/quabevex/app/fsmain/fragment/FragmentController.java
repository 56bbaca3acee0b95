/*
 * Keeps one process-wide controller that switches the main screen between three tagged fragments
 * in one container. showFragment adds the fragment for a known tag on first use. show then hides
 * every fragment the manager holds, shows the one with that tag and records whether the home
 * fragment is now visible. The instance lives in a static field until destroyController clears it,
 * and the next getInstance call then builds a new one from the activity passed in.
 */
package cn.quabevex.app.fsmain.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.quabevex.app.base.BaseFragment;

import java.util.List;

/**
 * 该类负责控制和管理主界面中的Fragment
 */
public class FragmentController {
    /**
     * These strings serve both as fragment tags in the manager and as the keys showFragment
     * switches on; showFragment ignores any other string.
     */
    public static final String TAG_FRIENDS_SAY = "quabeVex";
    public static final String TAG_USER = "user";
    public static final String TAG_EXPLORE = "explore";

    private FragmentManager mFragmentManager;
    private int mContainerId;

    private static FragmentController mFragmentController;
    private boolean mIsHomeShown = false;

    private FragmentController(FragmentActivity activity, int containerId) {
        mFragmentManager = activity.getSupportFragmentManager();
        this.mContainerId = containerId;
    }

    /**
     * Only the first call uses its arguments. Later calls return the existing controller, with its
     * original manager and container, until destroyController runs.
     */
    public static FragmentController getInstance(FragmentActivity activity, int containerId) {
        if (mFragmentController == null) {
            mFragmentController = new FragmentController(activity, containerId);
        }
        return mFragmentController;
    }

    public static void destroyController() {
        mFragmentController = null;
    }

    /**
     * 根据传入的参数决定显示哪个Fragment
     *
     * @param fragmentTAG Fragment的TAG
     */
    public void showFragment(String fragmentTAG) {
        FragmentTransaction transaction;
        switch (fragmentTAG) {
            case TAG_FRIENDS_SAY:
                // A lookup by tag decides whether to add, so repeated calls with the same tag add
                // the fragment once and afterwards only switch to it.
                if (mFragmentManager.findFragmentByTag(fragmentTAG) == null) {
                    QuabeVexFragment quabeVexFragment = new QuabeVexFragment();
                    transaction = mFragmentManager.beginTransaction();
                    transaction.add(mContainerId, quabeVexFragment, fragmentTAG).commit();
                }
                show(fragmentTAG);
                break;
            case TAG_EXPLORE:
                if (mFragmentManager.findFragmentByTag(fragmentTAG) == null) {
                    ExploreFragment exploreFragment = new ExploreFragment();
                    transaction = mFragmentManager.beginTransaction();
                    transaction.add(mContainerId, exploreFragment, fragmentTAG).commit();
                }
                show(fragmentTAG);
                break;
            case TAG_USER:
                // 如果当前已经有一个TAG_USER的Fragment，则将其显示，否则先创建这个Fragment
                if (mFragmentManager.findFragmentByTag(fragmentTAG) == null) {
                    UserFragment userFragment = new UserFragment();
                    transaction = mFragmentManager.beginTransaction();
                    transaction.add(mContainerId, userFragment, fragmentTAG).commit();
                }
                show(fragmentTAG);
                break;
            default:
                break;
        }
    }

    private void show(String fragmentTAG) {
        // 先把当前界面隐藏，然后找到想要显示的fragment，实现界面的切换
        hide();
        BaseFragment fragment = (BaseFragment) mFragmentManager.findFragmentByTag(fragmentTAG);
        // If nothing was added under the tag, nothing is shown, every fragment stays hidden and
        // the home flag is still updated.
        if (fragment != null) {
            mFragmentManager.beginTransaction().show(fragment).commit();
        }
        setIsHomeShown(fragmentTAG);
    }

    /**
     * Only the quabeVex tag counts as home. An unknown tag leaves the flag unchanged.
     */
    private void setIsHomeShown(String fragmentTAG) {
        switch (fragmentTAG) {
            case TAG_EXPLORE:
            case TAG_USER:
                mIsHomeShown = false;
                break;
            case TAG_FRIENDS_SAY:
                mIsHomeShown = true;
                break;
            default:
                break;
        }
    }

    /**
     * True only when the quabeVex tag was the last one shown through this controller; false
     * initially.
     */
    public boolean getIsHomeShown() {
        return mIsHomeShown;
    }

    /**
     * 隐藏所有已添加的Fragment
     */
    private void hide() {
        // Hides every fragment the manager returns, including the one about to be shown. A null
        // list still commits an empty transaction.
        List<Fragment> fragments = mFragmentManager.getFragments();
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (fragments != null) {
            for (Fragment f : fragments) {
                ft.hide(f);
            }
        }
        ft.commit();
    }

    /**
     * 根据tag返回已添加的Fragment
     *
     * @param fragmentTAG Fragment的TAG
     * @return 对应的Fragment，不存在时为null
     */
    public Fragment getFragment(String fragmentTAG) {
        return mFragmentManager.findFragmentByTag(fragmentTAG);
    }
}
