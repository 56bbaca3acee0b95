/*
 * Stand-in for the Weibo SDK's error (the SDK is not served). The message is the server's error
 * body, or the cause of a failed request.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
