/*
 * Plain holder for an ad-video reward: reward name and amount, uid and gid, all kept as strings.
 */
package com.mellelor.qt.activity.webview.entity;

public class JsShowAdVideoBean {

    public String reward_name;
    public String uid;
    public String gid;
    public String reward_amount;


}
