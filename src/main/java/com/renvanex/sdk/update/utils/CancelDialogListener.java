/*
 * Button handler that only forwards the click to the listener held by UpdateUtils.
 */
package com.renvanex.sdk.update.utils;

import android.content.DialogInterface;

/**
 * "取消"：告诉调用方玩家不更新
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
    private final UpdateUtils utils;

    CancelDialogListener(UpdateUtils utils) {
        this.utils = utils;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        utils.listener.onCancel();
    }
}
