/*
 * Background service that polls an update-check URL, downloads the advertised patch over WiFi and
 * merges it into the installed package. onStartCommand starts a timer task for the URL it is
 * given. A received URL starts CheckUpdateTask, whose JSON result goes to handleCheckResult, which
 * sends message code 13 with the download address to the handler. Download callbacks post message
 * codes 16 (progress), 15 (error) and 14 (complete) through the same handler. The downloading flag
 * is set before a download thread starts and cleared in onError or onComplete, which keeps a
 * second download from starting.
 */
package com.renvanex.sdk.update.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.renvanex.sdk.update.apkpath.ApkPatcher;
import com.renvanex.sdk.update.download.DownloadListener;
import com.renvanex.sdk.update.download.PatchDownloader;

public class UpdateService extends Service {
    private static final String TAG = "UpdateService";
    /**
     * Stays null until a download task sets it; startPatchDownload, cancelDownload and applyPatch
     * do nothing or return -2 while it is null.
     */
    PatchDownloader downloader = null;
    String checkUrl = "";
    private Timer checkTimer = null;
    boolean bound = false;
    /**
     * Set to true before a download thread starts and by each progress callback; cleared only in
     * onError and onComplete, and read by downloadUpdate to turn away overlapping downloads.
     */
    boolean downloading = false;

    private final ServiceCallback binder = new UpdateBinder(this);

    Handler handler = new UpdateServiceHandler(this);

    /**
     * 下载监听器
     */
    DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onProgress(final int totalSize, final int currPos, final int rate) {
            downloading = true;
            // The callback may run on the download thread, so the work is posted to the handler
            // and the message is then sent from the handler's own thread.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // Logs only when currPos is not a multiple of 1024: 2048 is not logged, 2049
                    // is.
                    if (currPos % 1024 > 0) {
                        Log.i(TAG, "onProgress(" + totalSize + ", " + currPos + ", " + rate + ")");
                    }
                    try {
                        if (handler != null) {
                            Message message = new Message();
                            message.what = 16;
                            message.getData().putLong("totalSize", totalSize);
                            message.getData().putLong("currPos", currPos);
                            message.getData().putInt("rate", rate);
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onError(final int errorCode) {
            Log.e(TAG, "onError(" + errorCode + ")");
            downloading = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (handler != null) {
                            Message message = new Message();
                            message.what = 15;
                            message.getData().putInt("errorCode", errorCode);
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onComplete(final int rate) {
            Log.e(TAG, "onComplete()");
            downloading = false;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (handler != null) {
                            Message message = new Message();
                            message.what = 14;
                            message.getData().putInt("rate", rate);
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    };

    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        IntentFilter connectivityFilter = new IntentFilter();
        // The receiver is given this service and hears network changes while the service is alive;
        // onDestroy unregisters it.
        connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        if (connectivityReceiver != null) {
            registerReceiver(connectivityReceiver, connectivityFilter);
        }

        super.onCreate();

    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Each start replaces checkUrl with the intent's checkURL extra, which
        // UpdateUtils.startUpdateService puts there.
        checkUrl = intent.getStringExtra("checkURL");

        if (checkTimer == null) {
            checkTimer = new Timer();
            // First run after 600000 ms (10 minutes), then every 1800000 ms (30 minutes). Only the
            // first start creates the timer, so the task keeps the URL it got then, and later
            // starts only change the checkUrl field.
            checkTimer.schedule(new CheckUrlTimerTask(this, checkUrl), 10 * 60 * 1000, 30 * 60 * 1000);
        }

        // If the process is killed, the system restarts the service and hands the last intent
        // back, so checkURL is read again.
        return START_REDELIVER_INTENT;
    }


    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        bound = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");

        //释放资源
        try {
            // unregisterReceiver throws if the receiver is not registered; the catch swallows
            // that, but the timer cancel below is then skipped.
            if (connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
            }
            if (checkTimer != null) {
                checkTimer.cancel();
                checkTimer = null;
            }
        } catch (Exception e) {
            //没注册会报错
        }
        super.onDestroy();
    }


    /**
     * 开启定时任务，定时进行版本更新信息的检测
     */
    private void startCheckTimer(final String urlString) {

        // Same schedule and null guard as onStartCommand, so at most one timer exists whichever
        // path creates it.
        if (checkTimer == null) {
            checkTimer = new Timer();
            checkTimer.schedule(new CheckUrlTimerTask(this, urlString), 10 * 60 * 1000, 30 * 60 * 1000);
        }

    }

    /**
     * 启动版本更新信息检测线程
     */
    void onUrlReceived(String urlString) {
        Log.i(TAG, "URL = " + urlString);
        // An empty or null URL starts no check thread.
        if (urlString != null && urlString.length() > 0) {
            new Thread(new CheckUpdateTask(this)).start();
        }
    }


    /**
     * 处理版本更新信息检测结果，获取到版本更新信息则将下载地址发送给handler
     * <p/>
     * JSON格式为：
     * {
     * "code"    : 整型, 返回码(0:没有错误)
     * "message" : 字符串, 提示消息
     * "data"    : [
     * {
     * "updateVersion": 字符串, 更新版本号
     * "updateUrl": 字符串, 更新地址
     * "updateHttpsUrl" : 字符串, 更新加密后地址
     * "updatePatchSize" : 整型, 补丁包大小
     * "updateType" : 整型, 更新类型(1:强制更新, 0:非强制更新)
     * }
     * ]
     * }
     */
    void handleCheckResult(String result) {
        Log.i(TAG, "result = " + result);
        if (result != null && result.length() > 0) {
            try {
                // A top-level value that is not a JSON object fails this cast; a missing code,
                // data or field throws JSONException, which the catch only prints.
                JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
                if (json != null) {
                    int code = json.getInt("code");
                    if (code == 0) {
                        json.getString("message");
                        JSONArray data = json.getJSONArray("data");
                        // isNull is also true when the array is empty, so an empty data array
                        // leads to no action. Only the first entry is used.
                        if (!data.isNull(0)) {
                            JSONObject updateInfo = data.getJSONObject(0);
                            String updateVersion = updateInfo.getString("updateVersion");
                            // updateURL and patchSize are not used below, but each
                            // getString/getInt throws when its key is missing, so they must be
                            // present for the update to go on.
                            String updateURL = updateInfo.getString("updateUrl");
                            String updateHttps = updateInfo.getString("updateHttpsUrl");
                            int patchSize = updateInfo.getInt("updatePatchSize");
                            int updateType = updateInfo.getInt("updateType");

                            SharedPreferences spf = getApplicationContext().getSharedPreferences("UpdateType", MODE_PRIVATE);
                            SharedPreferences.Editor editor = spf.edit();
                            // The update type is saved under the version string in the UpdateType
                            // preferences, one entry per version, replacing any earlier value.
                            editor.putInt(updateVersion, updateType);
                            editor.commit();

                            // 1:强制更新, 0:非强制更新
                            if (updateType == 1 || updateType == 0) {
                                Message message = new Message();
                                message.what = 13;
                                message.getData().putString("downloadURL", updateHttps);
                                handler.sendMessage(message);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取当前WiFi连接状态
     */
    final boolean isWifiConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo =
                connectivityManager.getNetworkInfo(
                        ConnectivityManager.TYPE_WIFI);
        // True only when WiFi network info exists and reports connected; mobile data alone gives
        // false.
        return activeNetInfo != null && activeNetInfo.isConnected();
    }

    /**
     * 合并已下载的补丁，合并结果按文件名记录；已记录为1的补丁不再重复合并，没有补丁文件时返回-2
     */
    int applyPatch() {
        int result = 1;
        if (downloader != null && downloader.getFile() != null) {
            SharedPreferences hadpatch = getApplicationContext().getSharedPreferences("HadPatchFile", MODE_PRIVATE);
            // Results are kept in HadPatchFile under the downloaded file name; -4 marks a file
            // never patched.
            int hadpatchSuccess = hadpatch.getInt(downloader.getFileName(), -4);
            Log.i(TAG, " hadpatch = " + hadpatchSuccess);
            // A stored 1 skips the patch and returns the starting value 1. Any other stored
            // result, or -4, runs the patch again and replaces the stored result. For example, a
            // first call stores 1 and a second call returns 1 without patching.
            if (hadpatchSuccess != 1) {
                result = ApkPatcher.patch(getApplicationContext(), ApkPatcher.getPatchPath(getApplicationContext()), downloader.getFile().getAbsolutePath());
                SharedPreferences.Editor editor = hadpatch.edit();
                editor.putInt(downloader.getFileName(), result);
                editor.commit();
            }
        } else {
            // -2 means there is no downloader or no downloaded file to merge.
            result = -2;
        }
        return result;
    }


    public final void startPatchDownload() {
        // Starts only when a downloader exists, WiFi is up and the downloader reports no download
        // of its own in progress.
        if (downloader != null && isWifiConnected() && !downloader.isDownloading()) {
            new Thread(new PatchDownloadTask(this)).start();
        }
    }


    /**
     * 中断下载
     */
    public final void cancelDownload() {
        if (downloader != null) {
            downloader.cancel();
        }
    }

    public final void downloadUpdate(String downloadURL) {

        if (isWifiConnected() && !downloading) {
            // A URL equal to the current downloader's file name goes back through
            // startPatchDownload instead of starting a new DownloadTask.
            if (downloader != null && downloadURL.equals(downloader.getFileName())) {
                Log.i(TAG, "downloadPathFile  startDownload");
                startPatchDownload();
            } else {
                //中断旧的下载
                cancelDownload();
                // Set before the thread starts, so another call arriving before the first progress
                // callback is already turned away.
                downloading = true;
                //开始下载
                new Thread(new DownloadTask(this, downloadURL)).start();
            }
        }
    }

}
