/*
 * Base activity for every screen. It locks the screen to portrait, and it keeps each live activity
 * in one static list: onCreate adds it and onDestroy removes it. finishAllActivities can then
 * close every screen that is still open.
 */
package cn.quabevex.app.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 基类Activity
 */
public class BaseActivity extends FragmentActivity {
    /**
     * The list is static, so all subclasses share it for the whole process; each entry lives from
     * onCreate until onDestroy.
     */
    protected static List<Activity> mActivities = new ArrayList<>();
    protected Oauth2AccessToken mAccessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeActivity(this);
    }

    protected void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    protected void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * Activities that are already finishing are skipped, so finish() is not called on them a
     * second time.
     */
    public void finishAllActivities() {
        for (Activity activity : mActivities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    protected void simpleStartActivity(Class<? extends Activity> tarActivity) {
        Intent intent = new Intent(this, tarActivity);
        startActivity(intent);
    }
}
