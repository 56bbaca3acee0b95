/*
 * Wraps Weibo open API endpoints. Each public method builds WeiboParameters with the app key, adds
 * paging options where the endpoint takes them, and hands a URL from URLs to the inherited
 * requestAsync with GET. The public constructor loads the stored token through AccessTokenKeeper,
 * so requests use whatever token was saved earlier. A Handler on the main looper backs
 * requestInMainLooper, which relays successful responses onto the main thread.
 */
package cn.quabevex.app.weiboapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

public class FSApi extends AbsOpenAPI {

    private Handler mMainLooperHandler;
    private static final String TAG="FSApi";
    private FSApi(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
        mMainLooperHandler = new Handler(Looper.getMainLooper());
    }

    public FSApi(Context context) {
        // Every request's mAppKey comes from this literal.
        this(context, "YOUR_WEIBO_APP_KEY",
                AccessTokenKeeper.readAccessToken(context));
    }

    public void logout(RequestListener listener) {
        WeiboParameters params = new WeiboParameters(mAppKey);
        requestAsync(URLs.USER_LOGOUT, params, "GET", listener);
    }

    public void worldTimeline(String firstWeiboID, int loadType, RequestListener listener) {
        WeiboParameters params = new WeiboParameters(mAppKey);
        // 0：刷新第一页，1：从 firstWeiboID 往后加载
        switch (loadType) {
            case 0:
                params.put("page", 1);
                break;
            case 1:
                params.put("max_id", firstWeiboID);
                break;
        }
        params.put("feature", 1);

        requestAsync(URLs.WORLD_TIME_LINE, params, "GET", listener);
    }

    public void mostRecentWeibo(RequestListener listener) {
        WeiboParameters params = new WeiboParameters(mAppKey);
        requestAsync(URLs.NEW_PUBLIC_WEIBO, params, "GET", listener);
    }

    public void hotUserRecommend(RequestListener listener) {
        WeiboParameters params = new WeiboParameters(mAppKey);
        requestAsync(URLs.RECOMMENDED_USER, params, "GET", listener);
    }

    public void dailyHotTopic(RequestListener listener) {
        WeiboParameters params = new WeiboParameters(mAppKey);
        requestAsync(URLs.DAILY_HOT_TOPIC, params, "GET", listener);
    }

    public void quabeVexTimeline(String firstWeiboID, int loadType, RequestListener listener) {
        WeiboParameters params = new WeiboParameters(mAppKey);
        // 0：刷新第一页，1：从 firstWeiboID 往后加载
        switch (loadType) {
            case 0:
                params.put("page", 1);
                break;
            case 1:
                params.put("max_id", firstWeiboID);
                break;
        }
        params.put("feature", 1);

        requestAsync(URLs.FRIENDS_SAY_TIMELINE, params, "GET", listener);
    }

    public void userTimeline(int page, RequestListener listener) {
        WeiboParameters params = new WeiboParameters(mAppKey);
        // The page number is passed through unchecked.
        params.put("page", page);

        requestAsync(URLs.USER_TIMELINE, params, "GET", listener);
    }

    /**
     * Only onComplete reaches the caller's listener, and it is delivered on the main thread. An
     * exception is printed and the caller's listener is not told of it.
     */
    private void requestInMainLooper(String url, WeiboParameters params,
                String httpMethod, final RequestListener listenerInMainThread) {
        requestAsync(url, params, httpMethod, new RequestListener() {
            @Override
            public void onComplete(final String string) {
                // The response string is captured as final so the posted Runnable can pass it on
                // later from the main thread's queue.
                mMainLooperHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listenerInMainThread.onComplete(string);
                    }
                });
            }
            @Override
            public void onWeiboException(WeiboException e) {
                e.printStackTrace();

            }
        });
    }
}
