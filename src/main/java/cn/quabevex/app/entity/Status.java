/*
 * Holds one Weibo post as fastjson fills it from a timeline answer, matched by property names such
 * as created_at and pic_urls, with the author nested as a User.
 */
package cn.quabevex.app.entity;

import java.util.ArrayList;

/**
 * 一条微博。pic_urls 的每一项是一个 {"thumbnail_pic": url} 对象的 JSON 文本。
 */
public class Status {
    private String id;
    /**
     * Kept as the server's time text and not parsed into a date.
     */
    private String created_at;
    private String text;
    private String source;
    /**
     * Stays null when the answer has no pic_urls key, because then no setter call is made.
     */
    private ArrayList<String> pic_urls;
    private User user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public ArrayList<String> getPic_urls() {
        return pic_urls;
    }

    public void setPic_urls(ArrayList<String> pic_urls) {
        this.pic_urls = pic_urls;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
