/*
 * Base for API wrappers. Subclasses call requestAsync, which adds the held token as access_token
 * and hands the request to a new SDK AsyncWeiboRunner bound to the held context.
 */
package cn.quabevex.app.weiboapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 微博 OpenAPI 的基类：保存 Context、App Key 和 Token，每个请求都带上 Token。
 */
public abstract class AbsOpenAPI {
    protected Context mContext;
    protected String mAppKey;
    protected Oauth2AccessToken mAccessToken;

    public AbsOpenAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        mContext = context;
        mAppKey = appKey;
        mAccessToken = accessToken;
    }

    /**
     * The listener is called back on the main thread.
     */
    protected void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        // Changes the caller's params in place. A null mAccessToken makes this line throw.
        params.put("access_token", mAccessToken.getToken());
        // mAppKey is not sent by this method.
        new AsyncWeiboRunner(mContext).requestAsync(url, params, httpMethod, listener);
    }
}
