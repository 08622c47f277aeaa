/*
 * Exposes a Dialog through one getter; the implementer decides which Dialog is returned.
 */
package com.mellelor.library.http.subsciber;

import android.app.Dialog;

/**
 * 请求时展示进度框的接口，实现本接口dialog的rxhttp可以直接调用自己的dialog
 */
public interface IProgressDialog {
    Dialog getDialog();
}
