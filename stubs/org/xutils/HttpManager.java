/*
 * Stand-in for xUtils (can't be had here): a form POST on a background thread through
 * java.net.HttpURLConnection; the answer's text goes to the callback on the main thread.
 */
package org.xutils;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class HttpManager {
    private final ExecutorService executor = Executors.newCachedThreadPool();

    HttpManager() {
    }

    @SuppressWarnings("unchecked")
    public <T> Callback.Cancelable post(final RequestParams params, final Callback.CommonCallback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final Future<?> future = executor.submit(() -> {
            try {
                final String body = postForm(params);
                mainHandler.post(() -> {
                    // The body is always handed over as a String, whatever T is, unlike xUtils,
                    // which converts the response to the callback's result type.
                    callback.onSuccess((T) body);
                    callback.onFinished();
                });
            } catch (final IOException e) {
                mainHandler.post(() -> {
                    callback.onError(e, false);
                    callback.onFinished();
                });
            }
        });
        return new Callback.Cancelable() {
            @Override
            public void cancel() {
                // Cancelling here never calls onCancelled or onFinished, unlike xUtils, which
                // reports a cancel through them.
                future.cancel(true);
            }

            @Override
            public boolean isCancelled() {
                return future.isCancelled();
            }
        };
    }

    private static String postForm(RequestParams params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(params.getUri()).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params.toFormBody().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + params.getUri());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                in.transferTo(buffer);
                return buffer.toString(StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
