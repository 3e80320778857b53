/*
 * On each connectivity broadcast, asks the service whether Wi-Fi is connected, then starts the
 * patch download if it is or cancels the current one if not; the intent is never read.
 */
package com.renvanex.sdk.update.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 连上WiFi时下载补丁，断开时中断下载
 */
class ConnectivityReceiver extends BroadcastReceiver {
    private final UpdateService service;

    ConnectivityReceiver(UpdateService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (service.isWifiConnected()) {
            service.startPatchDownload();
        } else {
            service.cancelDownload();
        }
    }
}
