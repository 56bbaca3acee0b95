/*
 * Stand-in for the Weibo SDK's sign-in (a sign-in service, not rebuilt here): authorize asks
 * the API server's oauth2/access_token for a token with the app key, and hands the answer to the
 * listener on the main thread, as the Bundle that Oauth2AccessToken.parseAccessToken reads.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class SsoHandler {
    private static final String TOKEN_URL = "https://api.weibo.com/oauth2/access_token";

    private final Activity mActivity;
    private final AuthInfo mAuthInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mActivity = activity;
        mAuthInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        WeiboParameters params = new WeiboParameters(mAuthInfo.getAppKey());
        params.put("client_id", mAuthInfo.getAppKey());
        params.put("redirect_uri", mAuthInfo.getRedirectUrl());
        params.put("scope", mAuthInfo.getScope());
        new AsyncWeiboRunner(mActivity).requestAsync(TOKEN_URL, params, "POST", new RequestListener() {
            @Override
            public void onComplete(String response) {
                Bundle values = new Bundle();
                try {
                    JSONObject answer = new JSONObject(response);
                    for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        values.putString(key, answer.get(key).toString());
                    }
                } catch (JSONException e) {
                    listener.onWeiboException(new WeiboException(e.toString()));
                    return;
                }
                listener.onComplete(values);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                listener.onWeiboException(e);
            }
        });
    }

    /**
     * The stand-in opens no other activity, so there is no result to pass on.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
