/*
 * Plain mutable bean: every setter stores its argument unchanged and every getter returns it, with
 * no validation, so null strings pass through. userId and userFlag default to 0 and the string
 * fields to null on a new instance.
 */
package com.mellelor.qt.db;

/**
 * t_user 表的一行
 */
public class UserEntity {
    private int userId;
    private int userFlag;
    private String userName;
    private String userPassword;
    /**
     * Times are held as strings; no format is enforced here.
     */
    private String createTime;
    private String updateTime;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserFlag() {
        return userFlag;
    }

    public void setUserFlag(int userFlag) {
        this.userFlag = userFlag;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
