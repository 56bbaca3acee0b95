/*
 * Splash screen that reads the saved access token and, 2000 ms later, opens MainActivity when the
 * session is valid or LoginActivity otherwise, finishing itself either way. The delayed step is a
 * Runnable posted to a Handler, and Back or onDestroy removes it before it runs.
 */
package cn.quabevex.app.fsmain;

import android.os.Bundle;
import android.os.Handler;

import cn.quabevex.app.R;
import cn.quabevex.app.base.BaseActivity;
import cn.quabevex.app.utils.LogUtil;
import cn.quabevex.app.weiboapi.AccessTokenKeeper;

public class SplashActivity extends BaseActivity {

    private static final String TAG = "SplashActivity";
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity, so the
     * posted Runnable runs on that thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        judgeLoginState();
    }

    private void judgeLoginState() {
        // The token is read once here; the Runnable checks isSessionValid when it runs, not now.
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (mAccessToken.isSessionValid()) {
                    LogUtil.d(TAG, "token is valid");
                    LogUtil.i(TAG, "uid:" + mAccessToken.getUid());
                    simpleStartActivity(MainActivity.class);
                    finish();
                } else {
                    LogUtil.d(TAG, "token is not valid and start LoginActivity");
                    simpleStartActivity(LoginActivity.class);
                    finish();
                }
            }
        };
        mHandler.postDelayed(mRunnable, 2000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removing the pending Runnable keeps a Back press from being followed by a jump to the
        // next screen.
        mHandler.removeCallbacks(mRunnable);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash that is gone, e.g. recreated, must not start the next screen a second time.
        mHandler.removeCallbacks(mRunnable);
    }
}
