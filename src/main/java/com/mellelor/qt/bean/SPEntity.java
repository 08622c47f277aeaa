/*
 * Preference-backed settings object: public fields on a PreferenceSupport subclass annotated with
 * the name gouku_toolkit, holding plain strings, two nested beans and a string list.
 */
package com.mellelor.qt.bean;

import com.mellelor.library.easy.PreferenceRename;
import com.mellelor.library.easy.PreferenceSupport;
import com.mellelor.qt.activity.webview.entity.JsShowAdVideoBean;

import java.util.List;

@PreferenceRename("gouku_toolkit")
public class SPEntity extends PreferenceSupport{
    public String boxid;
    public String invite_code; // 邀请码
    public String webView_url; //webViewUrl
    public String oaid;  //oaid
    public JsShowAdVideoBean jsShowAdVideoBean;
    public MessageShare2BoxInfoBean messageShare2BoxInfoBean;
    public List<String> packageNameList;
}
