/*
 * Rebuilds a newer APK by applying a bsdiff patch to the installed APK, and writes the result to a
 * fixed update.apk in the external files directory.
 */
package com.renvanex.sdk.update.apkpath;

import android.content.Context;
import android.util.Log;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ApkPatcher {

    /**
     * 合并出的新APK路径，在安装器能读取的外部存储目录
     */
    public static String getPatchPath(Context context) {
        return new File(context.getExternalFilesDir(null), "update.apk").getAbsolutePath();
    }

    /**
     * 用补丁(bspatch)合并已安装的APK，写到newApkPath
     * @return 1:成功, -1:失败
     */
    public static int patch(Context context, String newApkPath, String patchPath) {
        try (OutputStream out = new FileOutputStream(newApkPath)) {
            // Both the installed APK and the patch are read fully into memory; any failure, such
            // as a missing patch file, is logged and returned as -1.
            Patch.patch(Files.readAllBytes(Paths.get(context.getPackageCodePath())), Files.readAllBytes(Paths.get(patchPath)), out);
            return 1;
        } catch (Exception e) {
            Log.e("ApkPatcher", "patch " + patchPath, e);
            return -1;
        }
    }
}
