/*
 * Process-wide singleton that init installs as the default uncaught-exception handler; it writes
 * each crash's thread name and stack trace to a timestamped file, then forwards to the handler
 * installed before it.
 */
package com.mellelor.qt.crash;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 未捕获异常：把堆栈写入 files/crash 下的文件，再交给原来的处理器
 */
public class CrashHandlers implements Thread.UncaughtExceptionHandler {
    private static final CrashHandlers INSTANCE = new CrashHandlers();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    public static CrashHandlers getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping itself keeps a repeated init from chaining this handler to itself, which would
        // recurse forever.
        if (current != this) {
            defaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // context is set only by init, so this handler must not be installed by other means.
        File dir = new File(context.getFilesDir(), "crash");
        dir.mkdirs();
        // Millisecond timestamps give each crash its own file name.
        File file = new File(dir, "crash-" + System.currentTimeMillis() + ".log");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            Log.e("CrashHandlers", "cannot write " + file, e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
