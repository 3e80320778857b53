/*
 * Runs an update check: reads the whole response of the check URL as UTF-8 text and passes it, or
 * null on failure, to UpdateUtils. The service's check task also uses the static get.
 */
package com.renvanex.sdk.update.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 版本更新信息检测线程
 */
public class CheckUpdateTask implements Runnable {
    private final UpdateUtils utils;

    CheckUpdateTask(UpdateUtils utils) {
        this.utils = utils;
    }

    @Override
    public void run() {
        utils.handleCheckResult(get(utils.checkUrl));
    }

    /**
     * GET请求，返回内容，失败时返回null
     */
    public static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decodes only after the whole body is buffered, so a multibyte character split across
            // two reads stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("CheckUpdateTask", "get " + url, e);
            return null;
        }
    }
}
