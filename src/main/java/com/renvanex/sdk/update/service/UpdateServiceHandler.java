/*
 * Bound to the main looper whatever thread creates it, so the download start and the patch merge
 * that it dispatches run on the main thread; it ignores any other message codes.
 */
package com.renvanex.sdk.update.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 13:收到下载地址，开始下载; 14:下载完成，合并补丁
 */
class UpdateServiceHandler extends Handler {
    private final UpdateService service;

    UpdateServiceHandler(UpdateService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 13) {
            service.downloadUpdate(msg.getData().getString("downloadURL"));
        } else if (msg.what == 14) {
            service.applyPatch();
        }
    }
}
