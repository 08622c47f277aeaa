/*
 * Plain holder of two public strings, kept inside SPEntity.
 */
package com.mellelor.qt.bean;

/**
 * 分享接口
 */

public class MessageShare2BoxInfoBean {
    public String javascriptInterfaceName;
    public String shareMethodName;
}
