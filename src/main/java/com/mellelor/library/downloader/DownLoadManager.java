/*
 * Downloads each added task on its own thread, streaming the HTTP body into a .part file next to
 * the target and renaming it when complete. Tasks live in an insertion-ordered map guarded by the
 * manager's synchronized methods; only a success removes one, so stopped or failed tasks stay
 * listed and startAllTask retries them. Download threads report through notifyListener, which
 * reads the listener on the main thread.
 */
package com.mellelor.library.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mellelor.library.downloader.dbcontrol.FileHelper;
import com.mellelor.library.downloader.dbcontrol.bean.SQLDownLoadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * 下载管理：每个任务在自己的后台线程下载到下载文件夹，先写入 .part 文件，完成后改名；
 * 支持断点时从已有的 .part 文件续传（HTTP Range）。回调在主线程进行。
 */
public class DownLoadManager {
    private static final String PART_SUFFIX = ".part";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, DownLoader> tasks = new LinkedHashMap<>();
    private String userID = "";
    private boolean supportBreakpoint;
    private DownLoadListener allTaskListener;

    public DownLoadManager(Context context) {
    }

    public void changeUser(String userID) {
        this.userID = userID;
    }

    public void setSupportBreakpoint(boolean supportBreakpoint) {
        this.supportBreakpoint = supportBreakpoint;
    }

    public void setAllTaskListener(DownLoadListener listener) {
        this.allTaskListener = listener;
    }

    /**
     * 添加任务并立即开始下载
     *
     * @return -1 文件已下载；0 任务已存在；1 已添加
     */
    public synchronized int addTask(String taskID, String url, String fileName) {
        // The finished-file check comes first, so even a known task ID returns -1 once its renamed
        // file exists.
        File target = new File(FileHelper.getBaseFilePath(), fileName);
        if (target.isFile()) {
            return -1;
        }
        // A known ID is restarted rather than replaced: the stored url and fileName are kept and
        // the new ones ignored, and start does nothing if that task is still running.
        DownLoader existing = tasks.get(taskID);
        if (existing != null) {
            existing.start();
            return 0;
        }
        SQLDownLoadInfo info = new SQLDownLoadInfo();
        info.setTaskID(taskID);
        info.setUrl(url);
        info.setFileName(fileName);
        info.setFilePath(target.getAbsolutePath());
        DownLoader downLoader = new DownLoader(info);
        tasks.put(taskID, downLoader);
        downLoader.start();
        return 1;
    }

    public synchronized ArrayList<TaskInfo> getAllTask() {
        ArrayList<TaskInfo> list = new ArrayList<>();
        for (DownLoader downLoader : tasks.values()) {
            TaskInfo taskInfo = new TaskInfo(downLoader.info.getTaskID(), downLoader.info.getFileName());
            taskInfo.setFileSize(downLoader.info.getFileSize());
            taskInfo.setDownFileSize(downLoader.info.getDownloadSize());
            taskInfo.setOnDownloading(downLoader.running);
            list.add(taskInfo);
        }
        return list;
    }

    public synchronized void startAllTask() {
        for (DownLoader downLoader : tasks.values()) {
            downLoader.start();
        }
    }

    public synchronized void stopAllTask() {
        for (DownLoader downLoader : tasks.values()) {
            downLoader.stop();
        }
    }

    private synchronized void finished(DownLoader downLoader) {
        tasks.remove(downLoader.info.getTaskID());
    }

    /** Hands an event to the task listener on the main thread. */
    private void notifyListener(Consumer<DownLoadListener> event) {
        // The listener field is read when the posted runnable runs, not when posted, so events
        // queued before setAllTaskListener reach the later listener, and with no listener they are
        // dropped.
        mainHandler.post(() -> {
            if (allTaskListener != null) {
                event.accept(allTaskListener);
            }
        });
    }

    private class DownLoader implements Runnable {
        final SQLDownLoadInfo info;
        /**
         * Stays true from start until run reports success, stop or error; while it is true start
         * returns at once, so one task never gets two threads.
         */
        volatile boolean running;
        /**
         * Only checked between buffer reads in copy; setting it does not close the connection, so
         * the thread ends after the current read returns.
         */
        volatile boolean stopped;

        DownLoader(SQLDownLoadInfo info) {
            this.info = info;
        }

        synchronized void start() {
            if (running) {
                return;
            }
            running = true;
            stopped = false;
            new Thread(this, "download-" + info.getTaskID()).start();
        }

        void stop() {
            stopped = true;
        }

        @Override
        public void run() {
            notifyListener(listener -> listener.onStart(info));
            File target = new File(info.getFilePath());
            File part = new File(target.getPath() + PART_SUFFIX);
            HttpURLConnection connection = null;
            try {
                target.getParentFile().mkdirs();
                // Resumes only with breakpoint support and an existing .part file; for example a
                // 4000-byte part requests bytes=4000-.
                long offset = supportBreakpoint && part.isFile() ? part.length() : 0;
                connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
                if (offset > 0) {
                    connection.setRequestProperty("Range", "bytes=" + offset + "-");
                }
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code + " for " + info.getUrl());
                }
                // A 200 means the server ignored Range and sent the whole body, so offset resets
                // to 0 and copy truncates the .part file instead of appending.
                if (code == HttpURLConnection.HTTP_OK) {
                    offset = 0;
                }
                long length = connection.getContentLengthLong();
                // Total size is resumed bytes plus remaining length, e.g. 4000 + 6000 = 10000; an
                // unknown Content-Length stores -1, which keeps computed progress at 0.
                info.setFileSize(length < 0 ? -1 : offset + length);
                info.setDownloadSize(offset);
                copy(connection.getInputStream(), part, offset > 0);
                // A stop leaves the .part file in place so a later start can resume from its
                // length.
                if (stopped) {
                    running = false;
                    notifyListener(listener -> listener.onStop(info, true));
                    return;
                }
                if (!part.renameTo(target)) {
                    throw new IOException("cannot move " + part + " to " + target);
                }
                info.setFileSize(target.length());
                info.setDownloadSize(target.length());
                finished(this);
                running = false;
                notifyListener(listener -> listener.onSuccess(info));
            } catch (IOException e) {
                running = false;
                notifyListener(listener -> listener.onError(info));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void copy(InputStream in, File part, boolean append) throws IOException {
            byte[] buffer = new byte[8192];
            int lastProgress = -1;
            try (InputStream input = in; OutputStream out = new FileOutputStream(part, append)) {
                int read;
                while (!stopped && (read = input.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    info.setDownloadSize(info.getDownloadSize() + read);
                    // Events fire only when the whole percentage changes: with fileSize 10000, an
                    // 8192-byte first read gives 81 and one event, the last 1808 bytes give 100
                    // and another.
                    int progress = info.getFileSize() > 0 ? (int) (info.getDownloadSize() * 100 / info.getFileSize()) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        notifyListener(listener -> listener.onProgress(info, true));
                    }
                }
            }
        }
    }
}
