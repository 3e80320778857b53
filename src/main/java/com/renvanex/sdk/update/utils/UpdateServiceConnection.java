/*
 * Keeps the service binder in UpdateUtils while bound and sets it back to null on disconnect. The
 * cast expects the service to return an IUpdateService binder, such as UpdateBinder.
 */
package com.renvanex.sdk.update.utils;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renvanex.sdk.update.service.IUpdateService;

class UpdateServiceConnection implements ServiceConnection {
    private final UpdateUtils utils;

    UpdateServiceConnection(UpdateUtils utils) {
        this.utils = utils;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        utils.updateBinder = (IUpdateService) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        utils.updateBinder = null;
    }
}
