/*
 * Downloads one URL over HTTP into update.patch in the internal files directory, blocking the
 * caller, and reports progress, an error code or completion to a listener. Its volatile flags let
 * other threads cancel the loop and read its state. getFile hands out the file only after a
 * finished run that was not cancelled.
 */
package com.renvanex.sdk.update.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在调用线程上把一个补丁地址下载到应用目录，进度、错误和完成报告给DownloadListener
 */
public class PatchDownloader {
    private final String url;
    private final File file;
    private final DownloadListener listener;
    private volatile boolean downloading = false;
    private volatile boolean cancelled = false;
    private volatile boolean complete = false;

    public PatchDownloader(Context context, String url, DownloadListener listener) {
        this.url = url;
        this.listener = listener;
        file = new File(context.getFilesDir(), "update.patch");
    }

    public void download() {
        downloading = true;
        // Each call resets the flags, so the same downloader can run again; a new run truncates
        // and rewrites the same file.
        cancelled = false;
        complete = false;
        int errorCode = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // Any status other than 200, for example 404, becomes the error code; I/O failures
                // use -1.
                errorCode = responseCode;
            } else {
                int totalSize = connection.getContentLength();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int currPos = 0;
                    for (int n; !cancelled && (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        currPos += n;
                        // The long product avoids int overflow: 4096 of 8192 bytes gives 50, and
                        // an unknown length of -1 gives 0.
                        listener.onProgress(totalSize, currPos, totalSize > 0 ? (int) (currPos * 100L / totalSize) : 0);
                    }
                }
            }
        } catch (IOException e) {
            Log.e("PatchDownloader", "download " + url, e);
            errorCode = -1;
        }
        downloading = false;
        if (errorCode != 0) {
            listener.onError(errorCode);
        } else if (!cancelled) {
            complete = true;
            listener.onComplete(100);
        }
    }

    /**
     * 中断下载
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * 下载完成的补丁文件，未完成时为null
     */
    public File getFile() {
        return complete ? file : null;
    }

    /**
     * 补丁名：即补丁的下载地址
     */
    public String getFileName() {
        return url;
    }
}
