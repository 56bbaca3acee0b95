/*
 * A working replacement for the Weibo API (which can't be reached here), for the app run under
 * Robolectric. It listens on 127.0.0.1 and serves, from the users, follows and posts of a JSON
 * data file (see stubs/data/weibo.json), the endpoints the app calls: the token request of the
 * SDK stand-in's SsoHandler, oauth2/revokeoauth2, the four statuses timelines,
 * suggestions/users/hot and trends/daily. Requests without a live token get Weibo's error
 * answer, {"error": ..., "error_code": 21332, "request": ...}.
 * Start: java weiboserver.WeiboServer PORT DATA_FILE (the app finds it through the system
 * property weibo.api.origin=http://127.0.0.1:PORT).
 */
package weiboserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the users, follow pairs and posts once when the server is built and keeps them in memory,
 * then answers every request through one root handler. That handler merges query and body
 * parameters, issues or checks a token, and dispatches on the path to the timeline, user-list or
 * trend builders. Post times are fixed relative to server start and the posts are sorted oldest
 * first, so a post's list index fixes its id. A client must first get a token from
 * oauth2/access_token and then pass it to every other endpoint until it is revoked. The only way
 * in is start, and stop ends serving.
 */
public class WeiboServer {
    private static final int PAGE_SIZE = 20;
    /**
     * Sent as expires_in: 30 * 24 * 3600 = 2,592,000 seconds. Nothing here checks it, so a token
     * stays valid until it is revoked or the server stops.
     */
    private static final long TOKEN_SECONDS = 30L * 24 * 3600;
    /**
     * Group 1 is the text between a pair of hashes; for "a #x# b #y#" the matcher finds x, then y.
     */
    private static final Pattern TOPIC = Pattern.compile("#([^#]+)#");

    private final HttpServer mServer;
    private final String mOrigin;
    private final String mAppKey;
    /**
     * Every token is issued for this one id, and its follows decide the home, bilateral and
     * suggestion results.
     */
    private final long mAccount;
    private final Map<Long, JSONObject> mUsers = new LinkedHashMap<>();
    /**
     * Every loaded user gets an entry, even with no follows, so looking up a known user's follows
     * never gives null.
     */
    private final Map<Long, Set<Long>> mFollowing = new HashMap<>();
    /** Oldest first; a post's id is its place in this list, plus one. */
    private final List<JSONObject> mPosts = new ArrayList<>();
    /**
     * Maps each live token to the account id it was issued for; revokeoauth2 removes an entry.
     */
    private final Map<String, Long> mTokens = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        WeiboServer server = start(Integer.parseInt(args[0]),
                new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        System.out.println("Weibo API replacement on " + server.origin());
    }

    /** Port 0 takes a free one. */
    public static WeiboServer start(int port, String dataJson) throws IOException {
        return new WeiboServer(port, JSON.parseObject(dataJson));
    }

    private WeiboServer(int port, JSONObject data) throws IOException {
        mAppKey = data.getString("app_key");
        mAccount = data.getLongValue("account");
        // Bound to loopback only; a backlog of 0 leaves the queue length to the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Read back from the bound socket, so when port 0 was asked for, the origin carries the
        // real port.
        mOrigin = "http://127.0.0.1:" + mServer.getAddress().getPort();
        for (JSONObject user : data.getJSONArray("users").toJavaList(JSONObject.class)) {
            mUsers.put(user.getLong("id"), user);
            mFollowing.put(user.getLong("id"), new HashSet<Long>());
        }
        for (JSONArray follow : data.getJSONArray("follows").toJavaList(JSONArray.class)) {
            // Each pair is [follower, followed]. A follower id that is not among the users gives
            // null here, and construction fails.
            mFollowing.get(follow.getLong(0)).add(follow.getLong(1));
        }
        long now = System.currentTimeMillis();
        for (JSONObject post : data.getJSONArray("posts").toJavaList(JSONObject.class)) {
            // Turns minutes_ago into absolute milliseconds, e.g. 90 minutes_ago gives now -
            // 5,400,000.
            post.put("time", now - post.getLongValue("minutes_ago") * 60000);
            mPosts.add(post);
        }
        // This must finish before serving, because ids come from list positions. List.sort is
        // stable, so posts with equal times keep their file order.
        mPosts.sort((a, b) -> Long.compare(a.getLongValue("time"), b.getLongValue("time")));
        // Requests are only accepted after all data is loaded and sorted.
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String origin() {
        return mOrigin;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        // Body values are added after query values, so the body wins on a duplicate key. A request
        // with no body adds nothing.
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        if (path.equals("/oauth2/access_token")) {
            // Only client_id is checked. When it is missing, equals(null) is false and the answer
            // is 400.
            if (!mAppKey.equals(params.get("client_id"))) {
                send(exchange, 400, error("invalid_client", 21324, path));
                return;
            }
            // Gives 32 hex characters.
            String token = UUID.randomUUID().toString().replace("-", "");
            mTokens.put(token, mAccount);
            JSONObject answer = new JSONObject();
            answer.put("access_token", token);
            answer.put("uid", String.valueOf(mAccount));
            answer.put("expires_in", TOKEN_SECONDS);
            send(exchange, 200, answer);
            return;
        }
        String token = params.get("access_token");
        // Every path except access_token passes this check first, so an unknown path without a
        // live token gets 403 rather than 404.
        if (token == null || !mTokens.containsKey(token)) {
            send(exchange, 403, error("invalid_access_token", 21332, path));
            return;
        }
        switch (path) {
            case "/oauth2/revokeoauth2":
                mTokens.remove(token);
                send(exchange, 200, JSON.parseObject("{\"result\":\"true\"}"));
                break;
            case "/2/statuses/bilateral_timeline.json":
                send(exchange, 200, timeline(params, authors(true, false)));
                break;
            case "/2/statuses/home_timeline.json":
                send(exchange, 200, timeline(params, authors(false, false)));
                break;
            case "/2/statuses/user_timeline.json":
                send(exchange, 200, timeline(params, authors(false, true)));
                break;
            case "/2/statuses/public_timeline.json":
                send(exchange, 200, timeline(params, mUsers.keySet()));
                break;
            case "/2/suggestions/users/hot.json":
                JSONArray users = new JSONArray();
                for (long id : mUsers.keySet()) {
                    // Lists everyone except the account and those it already follows, in data-file
                    // order, because mUsers keeps insertion order.
                    if (id != mAccount && !mFollowing.get(mAccount).contains(id)) {
                        users.add(user(id));
                    }
                }
                send(exchange, 200, users);
                break;
            case "/2/trends/daily.json":
                send(exchange, 200, dailyTrends());
                break;
            default:
                send(exchange, 404, error("request api not found!", 10020, path));
        }
    }

    /** The account, and unless ownOnly those it follows (bilateral: who follow it back). */
    private Set<Long> authors(boolean bilateral, boolean ownOnly) {
        Set<Long> authors = new HashSet<>();
        authors.add(mAccount);
        if (!ownOnly) {
            for (long followed : mFollowing.get(mAccount)) {
                // With bilateral set, a followed user is kept only if their own follow set
                // contains the account.
                if (!bilateral || mFollowing.get(followed).contains(mAccount)) {
                    authors.add(followed);
                }
            }
        }
        return authors;
    }

    /** Newest first, PAGE_SIZE a page; max_id, when not 0, keeps the posts older than it. */
    private JSONObject timeline(Map<String, String> params, Set<Long> authors) {
        // Missing parameters default to max_id 0 (no limit) and page 1.
        long maxId = Long.parseLong(params.getOrDefault("max_id", "0"));
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        List<JSONObject> statuses = new ArrayList<>();
        for (int i = mPosts.size() - 1; i >= 0; i--) {
            // Walking from the end gives newest first, and ids grow with time. For example, max_id
            // 10 keeps ids 1 to 9.
            long id = i + 1;
            if (authors.contains(mPosts.get(i).getLong("user")) && (maxId == 0 || id < maxId)) {
                statuses.add(status(id, mPosts.get(i)));
            }
        }
        JSONObject answer = new JSONObject();
        // With 45 matches, page 2 returns items 20 to 39 and page 3 returns 40 to 44. On page 4,
        // from is capped at 45, giving an empty list.
        int from = Math.min((page - 1) * PAGE_SIZE, statuses.size());
        answer.put("statuses", statuses.subList(from, Math.min(from + PAGE_SIZE, statuses.size())));
        // Counts every match after the max_id filter, not just this page.
        answer.put("total_number", statuses.size());
        return answer;
    }

    private JSONObject status(long id, JSONObject post) {
        JSONObject status = new JSONObject(true);
        status.put("id", id);
        // Weibo-style text with English day and month names, a numeric zone offset and the year
        // last. A new formatter is made on each call because SimpleDateFormat keeps state.
        status.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH)
                .format(new Date(post.getLongValue("time"))));
        status.put("text", post.getString("text"));
        status.put("source", post.getString("source"));
        JSONArray pictures = new JSONArray();
        // A post with no pictures value reads as 0 and gets an empty pic_urls array. Picture n of
        // post id gets the path /thumbnail/id_n.jpg.
        for (int i = 1; i <= post.getIntValue("pictures"); i++) {
            JSONObject picture = new JSONObject();
            picture.put("thumbnail_pic", mOrigin + "/thumbnail/" + id + "_" + i + ".jpg");
            pictures.add(picture);
        }
        status.put("pic_urls", pictures);
        status.put("user", user(post.getLongValue("user")));
        return status;
    }

    private JSONObject user(long id) {
        // An ordered copy, so adding avatar_hd never changes the stored user object.
        JSONObject user = new JSONObject(true);
        user.putAll(mUsers.get(id));
        user.put("avatar_hd", mOrigin + "/avatar/" + id + ".jpg");
        return user;
    }

    /** The #topics# of the last day's posts, most discussed first. */
    private JSONObject dailyTrends() {
        long now = System.currentTimeMillis();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject post : mPosts) {
            // Post times are fixed at startup, so posts drop out of this one-day window while the
            // server keeps running.
            if (now - post.getLongValue("time") <= 24 * 3600 * 1000L) {
                Matcher matcher = TOPIC.matcher(post.getString("text"));
                while (matcher.find()) {
                    counts.merge(matcher.group(1), 1, Integer::sum);
                }
            }
        }
        JSONArray trends = new JSONArray();
        // Counts sort in descending order. The stream sort is stable, and counts keeps first-seen
        // order from the oldest post, so ties stay in that order.
        counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(entry -> {
            JSONObject trend = new JSONObject(true);
            trend.put("name", entry.getKey());
            trend.put("amount", entry.getValue());
            trends.add(trend);
        });
        JSONObject byHour = new JSONObject();
        // All trends go under a single key for the current hour.
        byHour.put(new SimpleDateFormat("yyyy-MM-dd HH", Locale.ENGLISH).format(new Date(now)), trends);
        JSONObject answer = new JSONObject();
        answer.put("trends", byHour);
        // In seconds, unlike the millisecond post times.
        answer.put("as_of", now / 1000);
        return answer;
    }

    private static JSONObject error(String error, int code, String request) {
        JSONObject answer = new JSONObject(true);
        answer.put("error", error);
        answer.put("error_code", code);
        answer.put("request", request);
        return answer;
    }

    /**
     * A pair without '=' maps to an empty string, and a repeated key keeps its last value.
     */
    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], "UTF-8"),
                        parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies the body in 8 KB chunks until read returns -1.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, Object body) throws IOException {
        byte[] bytes = JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The length is known ahead, so the response goes out with a fixed Content-Length. Closing
        // the body stream in the try block ends the exchange.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
