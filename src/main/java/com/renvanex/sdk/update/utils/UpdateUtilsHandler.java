/*
 * Runs check results on the given looper and chooses between the install dialog and the size
 * dialog by the URL's HadPatchFile entry.
 */
package com.renvanex.sdk.update.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 主线程：补丁已合并则提示安装，否则提示下载大小
 */
class UpdateUtilsHandler extends Handler {
    private final UpdateUtils utils;

    UpdateUtilsHandler(UpdateUtils utils, Looper looper) {
        super(looper);
        this.utils = utils;
    }

    @Override
    public void handleMessage(Message msg) {
        // 1:强制更新, 0:非强制更新
        if (msg.what == 1 || msg.what == 0) {
            String url = msg.getData().getString("downloadURL");
            // Only a stored 1 counts as merged; a missing key defaults to -4, and that value or
            // any other value leads to the size dialog.
            int hadpatch = utils.context.getSharedPreferences("HadPatchFile", Context.MODE_PRIVATE).getInt(url, -4);
            if (hadpatch == 1) {
                utils.showInstallDialog(url, msg.what);
            } else {
                utils.showSizeDialog(msg.what);
            }
        }
    }
}
