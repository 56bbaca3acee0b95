/*
 * Stand-in for the Weibo SDK's network runner (the SDK is not served). It makes the real HTTP
 * request (GET query or POST form) on a background thread and answers on the main thread.
 * The system property weibo.api.origin, when set, takes the place of https://api.weibo.com,
 * so that the app can talk to a server on this machine.
 */
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncWeiboRunner {
    private static final String WEIBO_ORIGIN = "https://api.weibo.com";

    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(final String url, final WeiboParameters params, final String httpMethod,
                             final RequestListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String response = request(url, params, httpMethod);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(response);
                        }
                    });
                } catch (final WeiboException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onWeiboException(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Runs one request on the calling thread: the body of a 2xx answer, or a WeiboException
     * with the error body (or the cause) as its message.
     */
    public static String request(String url, WeiboParameters params, String httpMethod) {
        String origin = System.getProperty("weibo.api.origin");
        if (origin != null && url.startsWith(WEIBO_ORIGIN)) {
            url = origin + url.substring(WEIBO_ORIGIN.length());
        }
        String query = params.encode();
        boolean post = "POST".equals(httpMethod);
        try {
            HttpURLConnection connection =
                    (HttpURLConnection) new URL(post ? url : url + "?" + query).openConnection();
            connection.setRequestMethod(post ? "POST" : "GET");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                return read(connection.getInputStream());
            }
            throw new WeiboException(read(connection.getErrorStream()));
        } catch (IOException e) {
            throw new WeiboException(e.toString());
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
        }
        return body.toString("UTF-8");
    }
}
