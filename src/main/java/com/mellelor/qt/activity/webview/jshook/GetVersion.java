/*
 * Lets the page read the app's version name, which SystemInfoUtils looks up through the Context
 * given to the constructor.
 */
package com.mellelor.qt.activity.webview.jshook;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.mellelor.library.dw.util.SystemInfoUtils;

public class GetVersion {
    private Context context;

    public GetVersion(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public String getVersion() {
        return SystemInfoUtils.getAppVersionName(context);
    }
}
