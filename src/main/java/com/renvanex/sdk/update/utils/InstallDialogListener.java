/*
 * Starts an ACTION_VIEW intent for the merged update.apk with the APK MIME type, using the utils
 * context.
 */
package com.renvanex.sdk.update.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.renvanex.sdk.update.apkpath.ApkPatcher;

import java.io.File;

/**
 * "安装"：用系统安装器打开合并好的新APK
 */
class InstallDialogListener implements DialogInterface.OnClickListener {
    private final UpdateUtils utils;

    InstallDialogListener(UpdateUtils utils, String updateHttpsURL, int updateType) {
        this.utils = utils;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uses a plain file URI of the external files path that ApkPatcher writes to.
        intent.setDataAndType(Uri.fromFile(new File(ApkPatcher.getPatchPath(utils.context))), "application/vnd.android.package-archive");
        utils.context.startActivity(intent);
    }
}
