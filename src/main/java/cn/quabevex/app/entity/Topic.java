/*
 * Holds the daily hot-topic answer. trends stays a raw string that its readers parse themselves.
 */
package cn.quabevex.app.entity;

/**
 * 每日热门话题的返回。trends 按时间分组，这里保留它的 JSON 文本。
 */
public class Topic {
    private String trends;

    public String getTrends() {
        return trends;
    }

    public void setTrends(String trends) {
        this.trends = trends;
    }
}
