/*
 * Persists a Weibo OAuth2 token's uid, access token, refresh token and expiry time in one named
 * SharedPreferences file, reads them back into a new token object, and clears them. The three
 * static methods share the file name and key constants, so readAccessToken finds what
 * writeAccessToken stored. Each method returns early on a null Context.
 */
package cn.quabevex.app.weiboapi;

import android.content.Context;
import android.content.SharedPreferences;

import cn.quabevex.app.utils.LogUtil;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 该类用于保存、读取和清除微博授权 Token。
 *
 */
public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    private static final String KEY_UID           = "uid";
    private static final String KEY_ACCESS_TOKEN  = "access_token";
    private static final String KEY_REFRESH_TOKEN  = "refresh_token";
    private static final String KEY_EXPIRES_IN    = "expires_in";
    private static final String TAG ="AccessTokenKeeper";
    /**
     * 保存 Token 对象到 SharedPreferences。
     *
     * @param context 应用程序上下文环境
     * @param token   Token 对象
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // LogUtil.d has an empty body, so this and the other log calls here produce nothing.
        LogUtil.d(TAG, "write token to file");
        // A null token leaves previously stored values untouched rather than clearing them.
        if (null == context || null == token) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_UID, token.getUid());
        editor.putString(KEY_ACCESS_TOKEN, token.getToken());
        editor.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
        // The expires_in key holds getExpiresTime, the same value readAccessToken passes back to
        // setExpiresTime.
        editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
        //commit到硬盘上
        editor.apply();
    }

    /**
     * 从 SharedPreferences 读取 Token 信息。
     *
     * @param context 应用程序上下文环境
     *
     * @return 返回 Token 对象
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        if (null == context) {
            return null;
        }

        // Missing keys give empty strings and an expiry of 0, so a non-null object is returned
        // whether or not a token was ever saved.
        Oauth2AccessToken token = new Oauth2AccessToken();
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        token.setUid(pref.getString(KEY_UID, ""));
        token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));

        if (token.isSessionValid()) {
            LogUtil.d(TAG, "token is valid");
            LogUtil.i(TAG, "uid:" + pref.getString(KEY_UID, ""));
        } else {
            LogUtil.d(TAG, "token is not valid");
        }

        return token;
    }

    /**
     * 清空 SharedPreferences 中 Token信息。
     *
     * @param context 应用程序上下文环境
     */
    public static void clear(Context context) {
        if (null == context) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        // clear drops every key in this preference file, not only the four written above.
        pref.edit().clear().apply();
    }
}
