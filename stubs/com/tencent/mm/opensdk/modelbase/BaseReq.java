/*
 * Stand-in for the WeChat open SDK (can't be had here): the base of a request to WeChat's app.
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    /** The request's command, as WeChat's app reads it. */
    public abstract int getType();

    /** Writes the request's fields into the bundle handed to WeChat's app. */
    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putString("_wxapi_basereq_transaction", transaction);
    }
}
