/*
 * The top-level shape of a timeline answer. statuses stays null if the key is missing, since only
 * setStatuses fills it.
 */
package cn.quabevex.app.entity;

import java.util.ArrayList;

/**
 * 时间线接口返回的微博列表
 */
public class StatusList {
    private ArrayList<Status> statuses;

    public ArrayList<Status> getStatuses() {
        return statuses;
    }

    public void setStatuses(ArrayList<Status> statuses) {
        this.statuses = statuses;
    }
}
