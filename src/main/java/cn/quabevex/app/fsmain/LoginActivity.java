/*
 * Login screen. It shows a three-page guide pager with a radio-group indicator kept in step both
 * ways, plus a login button that starts Weibo SSO authorisation. A new SsoHandler is made on each
 * click, and onActivityResult hands the SSO result to it. When the token is valid, AuthListener
 * reports the user id to analytics, saves the token, opens MainActivity and closes this screen.
 * Pressing back closes every tracked activity.
 */
package cn.quabevex.app.fsmain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.quabevex.app.R;
import cn.quabevex.app.base.BaseActivity;
import cn.quabevex.app.utils.LogUtil;
import cn.quabevex.app.utils.Util;
import cn.quabevex.app.weiboapi.AccessTokenKeeper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity
        implements View.OnClickListener, ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "LoginActivity";
    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;

    private List<View> pages = new ArrayList<>();
    private ViewPager mViewPager;
    private RadioGroup mVPIndicator;
    private PagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // initData must run before initView, because it creates the adapter that initView hands to
        // the pager.
        initData();
        initView();
    }

    private void initData() {
        // Built once with the app key, the redirect address and a comma-separated list of
        // requested scopes.
        mAuthInfo = new AuthInfo(this,
                "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

        int[] ids = {R.layout.layout_guide_one, R.layout.layout_guide_two, R.layout.layout_guide_three};
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        for (int id : ids) {
            // Inflating with a null parent means each page's root layout params from XML are not
            // applied; the pager adapter attaches the pages later.
            pages.add(inflater.inflate(id, null));
        }
        mPagerAdapter = new QuabeVexPagerAdapter(pages);
    }

    private void initView() {
        Button loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.vp_login);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(this);

        mVPIndicator = (RadioGroup) findViewById(R.id.vp_indicator);
        mVPIndicator.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new handler is made on every click, before the id check, so onActivityResult always
        // forwards to the handler of the latest attempt.
        mSsoHandler = new SsoHandler(this, mAuthInfo);
        switch (v.getId()) {
            case R.id.btn_login:
                authAllInOne();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Maps the three indicator buttons to pages 0, 1 and 2; onPageSelected does the reverse
        // mapping.
        switch (i) {
            case R.id.point_one:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.point_two:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.point_three:
                mViewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    private void authAllInOne() {
        LogUtil.d(TAG, "start auth");
        // Any exception from authorize is only logged; the user sees no message.
        try {
            mSsoHandler.authorize(new AuthListener());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "authorize error");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        // 重要：发起认证的Activity中需要重写onActivityResult方法
        if (mSsoHandler != null) {
            // Null until the login button has been pressed, so results arriving before that are
            // ignored.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 微博认证授权回调类
     * 1. SSO 授权时，需要在{@link #onActivityResult} 中调用{@link SsoHandler#authorizeCallBack}
     * 后，该回调才会被执行。
     * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
     */
    private class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle bundle) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
            // An invalid session shows the signature-error message, and the user stays on this
            // screen.
            if (accessToken.isSessionValid()) {
                reportUser(accessToken);

                // 保存 Token
                AccessTokenKeeper.writeAccessToken(LoginActivity.this, accessToken);
                // 启动MainActivity
                simpleStartActivity(MainActivity.class);
                // Finishing here keeps back navigation from MainActivity from returning to login.
                finish();

            } else {
                Util.showToast(LoginActivity.this, R.string.app_signature_wrong, Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Util.showToast(LoginActivity.this, R.string.auth_exception, Toast.LENGTH_LONG);
            e.printStackTrace();
            // This overload of LogUtil.e takes the activity itself as the tag.
            LogUtil.e(LoginActivity.this, "微博获取数据错误\n" + e.getMessage());
        }

        @Override
        public void onCancel() {
            Util.showToast(LoginActivity.this, R.string.auth_cancel, Toast.LENGTH_LONG);
        }
    }

    private void reportUser(Oauth2AccessToken accessToken) {
        String uid = accessToken.getUid();
        MobclickAgent.onProfileSignIn(uid);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes this screen, then every other tracked activity is finished as well.
        finishAllActivities();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Mirrors the selected page onto the indicator; positions other than 0 to 2 change
        // nothing.
        LogUtil.d(this, "checked" + position);
        switch (position) {
            case 0:
                mVPIndicator.check(R.id.point_one);
                break;
            case 1:
                mVPIndicator.check(R.id.point_two);
                break;
            case 2:
                mVPIndicator.check(R.id.point_three);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}
}
