/*
 * Plain mutable data holder; the amount is a long, so counts above the int range still fit.
 */
package cn.quabevex.app.entity;

/**
 * 一个热门话题：话题名和讨论数。
 */
public class Trend {
    private String name;
    private long amount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }
}
