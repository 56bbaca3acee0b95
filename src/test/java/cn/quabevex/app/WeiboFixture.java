package cn.quabevex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.quabevex.app.fsmain.fragment.FragmentController;
import cn.quabevex.app.weiboapi.AccessTokenKeeper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.WeiboParameters;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import weiboserver.WeiboServer;

/**
 * The Weibo API replacement on 127.0.0.1 with the tests' own data, pointed at by the SDK
 * stand-in's setting, and helpers to sign in and to wait for the app's answers.
 * Data: account 1 (m); 2 (f, remark 小青) follows it back; 3 (m) is followed one way; 4 (f,
 * verified) follows it but is not followed; 5 (m) neither. 30 posts, newest first: 0-23 by 1 and 2 in turn,
 * 24-26 by 3, 27-29 by 4; post i was i * 10 minutes ago and has i % 10 pictures.
 */
public class WeiboFixture extends ExternalResource {
    WeiboServer server;

    @Override
    protected void before() throws Throwable {
        StringBuilder posts = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            int user = i < 24 ? 1 + i % 2 : i < 27 ? 3 : 4;
            posts.append(i == 0 ? "" : ",").append("{\"user\":").append(user)
                    .append(",\"minutes_ago\":").append(i * 10).append(",\"pictures\":").append(i % 10)
                    .append(",\"text\":\"第").append(i).append("条 @小青 #话题").append(i % 3 == 0 ? "A" : "B")
                    .append("# http://t.cn/Abc1234 [哈哈]\",\"source\":\"")
                    .append(i % 2 == 0 ? "<a href=\\\"http://src/a\\\">客户端A</a>" : "").append("\"}");
        }
        server = WeiboServer.start(0, "{\"app_key\":\"YOUR_WEIBO_APP_KEY\",\"account\":1,\"users\":["
                + user(1, "小维", "", "m", false) + "," + user(2, "阿青", "小青", "f", false) + ","
                + user(3, "老周", "", "m", false) + "," + user(4, "旅行家", "", "f", true) + ","
                + user(5, "路人", "", "m", false) + "],"
                + "\"follows\":[[1,2],[2,1],[1,3],[4,1]],\"posts\":[" + posts + "]}");
        System.setProperty("weibo.api.origin", server.origin());
        FragmentController.destroyController();
    }

    private static String user(int id, String name, String remark, String gender, boolean verified) {
        return "{\"id\":" + id + ",\"screen_name\":\"" + name + "\",\"remark\":\"" + remark
                + "\",\"gender\":\"" + gender + "\",\"verified\":" + verified + ",\"verified_reason\":\""
                + (verified ? "旅行博主" : "") + "\",\"description\":\"" + (verified ? "去远方" : "") + "\"}";
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("weibo.api.origin");
    }

    /** Asks the server for a token, as sign-in does, and keeps it. */
    static Oauth2AccessToken signIn() {
        WeiboParameters params = new WeiboParameters("YOUR_WEIBO_APP_KEY");
        params.put("client_id", "YOUR_WEIBO_APP_KEY");
        JSONObject answer = JSON.parseObject(AsyncWeiboRunner.request(
                "https://api.weibo.com/oauth2/access_token", params, "POST"));
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(answer.getString("uid"));
        token.setToken(answer.getString("access_token"));
        token.setExpiresTime(System.currentTimeMillis() + 3600_000);
        Context context = RuntimeEnvironment.getApplication();
        AccessTokenKeeper.writeAccessToken(context, token);
        return token;
    }

    /** Runs the main looper until the condition holds, while the network threads answer. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
