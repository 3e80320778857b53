/*
 * Asks the bound update service to download from patchInfo's URL; a click needs updateBinder
 * connected and patchInfo set.
 */
package com.renvanex.sdk.update.utils;

import android.content.DialogInterface;

/**
 * "省流量更新"：让更新服务下载补丁
 */
class SizeDialogListener implements DialogInterface.OnClickListener {
    private final UpdateUtils utils;

    SizeDialogListener(UpdateUtils utils) {
        this.utils = utils;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        utils.updateBinder.downloadUpdate(utils.patchInfo.getUrl());
    }
}
