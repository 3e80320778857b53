/*
 * A service that refuses binding by returning null from onBind.
 */
package com.renvanex.sdk.update.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ActionReceiverService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
