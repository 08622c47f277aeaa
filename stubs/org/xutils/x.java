/*
 * Stand-in for xUtils (can't be had here): its entry point.
 */
package org.xutils;

import android.app.Application;

public final class x {
    private static final HttpManager HTTP = new HttpManager();
    private static Application app;

    private x() {
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static class Ext {
        private Ext() {
        }

        public static void init(Application application) {
            app = application;
        }
    }
}
