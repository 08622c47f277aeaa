/*
 * MVP view contract with one callback that receives a result string for display.
 */
package com.mellelor.qt.activity.view;

import com.mellelor.library.mvp.MVPView;

/**
 * 控件
 */
public interface IMainView extends MVPView {
    void showWebViewUrlInfo(String result);
}
