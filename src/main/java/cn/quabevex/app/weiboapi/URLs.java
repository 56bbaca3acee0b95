/*
 * Holds the Weibo endpoint addresses as interface constants. Every address except the logout one
 * is built by appending a path to the shared API root, so changing the root moves them all
 * together.
 */
package cn.quabevex.app.weiboapi;

public interface URLs {
    String WEIBO_URL_ROOT = "https://api.weibo.com/2/";
    String USER_LOGOUT = "https://api.weibo.com/oauth2/revokeoauth2";
    String WORLD_TIME_LINE = WEIBO_URL_ROOT + "statuses/home_timeline.json";
    String FRIENDS_SAY_TIMELINE = WEIBO_URL_ROOT + "statuses/bilateral_timeline.json";
    String NEW_PUBLIC_WEIBO = WEIBO_URL_ROOT + "statuses/public_timeline.json";
    String RECOMMENDED_USER = WEIBO_URL_ROOT + "suggestions/users/hot.json";
    String DAILY_HOT_TOPIC = WEIBO_URL_ROOT + "trends/daily.json";
    String DELETE_WEIBO = WEIBO_URL_ROOT + "statuses/destroy.json";
    String USER_TIMELINE = WEIBO_URL_ROOT + "statuses/user_timeline.json";
}
