/*
 * Client side of the update flow: init builds the check URL from the app version and the given
 * ids, saves it per version, and starts and binds UpdateService with it. checkUpdate runs
 * CheckUpdateTask on a new thread, and handleCheckResult posts the parsed result to a main-looper
 * handler as message 1 (forced) or 0 (optional). The dialog methods then show the size or install
 * prompt, and showSizeDialog reads patchInfo, which handleCheckResult must have set. onDestroy
 * unbinds the service bound in init.
 */
package com.renvanex.sdk.update.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.renvanex.sdk.update.service.ActionReceiverService;
import com.renvanex.sdk.update.service.IUpdateService;
import com.renvanex.sdk.update.service.UpdateService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateUtils {
    private static final String TAG = "UpdateUtils";
    Context context = null;
    /**
     * Set only by handleCheckResult from the first data entry's patch size and updateHttpsUrl;
     * null until a successful check.
     */
    PatchInfo patchInfo = null;
    IUpdateService updateBinder = null;
    String checkUrl = "";
    UpdateListener listener = null;
    public UpdateUtils(Context context,UpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 显示下载大小提示框
     * @param updateType：更新类型
     */
    void showSizeDialog(int updateType){
        // Requires patchInfo from an earlier successful handleCheckResult; otherwise there is no
        // size to read.
        int updatePatchSize = patchInfo.getSize();
        String message = null;
        // Picks the unit from the size: 1572864 bytes reads as 1.50M, 2048 as 2.00K, 500 as 500B.
        if(updatePatchSize >= 1024*1024){
            message = String.format("您的版本过低,需要进行资源更新,约%.2fM,即刻体验全新版本!", updatePatchSize*1.0/(1024*1024));
        }else if(updatePatchSize >= 1024){
            message = String.format("您的版本过低,需要进行资源更新,约%.2fK,即刻体验全新版本!", updatePatchSize*1.0/1024);
        }else{
            message = String.format("您的版本过低,需要进行资源更新,约%dB,即刻体验全新版本!", updatePatchSize);
        }
        // 1:强制更新
        if(updateType == 1){
            // The prompt is shown only for type 1 and cannot be dismissed by back or by touching
            // outside; other types build the message but show nothing.
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("省流量更新",new SizeDialogListener(this))
                    .show();

        }
    }

    /**
     * 显示更新提示框
     * @param updateHttpsURL：加密后的下载路径
     * @param updateType：更新类型
     */
    void showInstallDialog(final String updateHttpsURL, final int updateType){
        // 1:强制更新, 0:非强制更新
        if(updateType == 1){
            new AlertDialog.Builder(context)
                    .setMessage("您的游戏版本过低！我们已经为您准备好了安装包，全新功能等你体验！")
                    .setCancelable(false)
                    .setPositiveButton("安装", new InstallDialogListener(this, updateHttpsURL, updateType))
                    .show();
        }else if(updateType == 0){
            // For type 0 the cancel label goes on the positive button and install on the negative
            // one, each with its own listener; a type other than 0 or 1 shows no dialog.
            new AlertDialog.Builder(context)
                    .setMessage("您的游戏版本过低！我们已经为您准备好了安装包，全新功能等你体验！")
                    .setCancelable(false)
                    .setPositiveButton("取消", new CancelDialogListener(this))
                    .setNegativeButton("安装", new InstallNegativeListener(this, updateHttpsURL, updateType))
                    .show();
        }
    }

    /**
     * Bound to the main looper, so messages sent from the check thread are handled on the UI
     * thread, where the dialogs can be shown.
     */
    Handler handler = new UpdateUtilsHandler(this, Looper.getMainLooper());

    /**
     * 启动版本更新信息检测线程
     */
    public void checkUpdate() {
        // The network check runs off the calling thread; its result arrives through
        // handleCheckResult.
        new Thread(new CheckUpdateTask(this)).start();
    }

    /**
     * 处理版本更新信息检测结果，获取到版本更新信息则将更新信息发送到主线程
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
                JSONObject json = (JSONObject) new JSONTokener(result).nextValue();//读json
                if (json != null) {
                    int code = json.getInt("code");
                    if (code == 0) {
                        String message = json.getString("message");
                        JSONArray data = json.getJSONArray("data");
                        // An empty data array counts as null here, so no prompt is raised and
                        // patchInfo keeps its old value.
                        if (!data.isNull(0)) {
                            JSONObject updateInfo = data.getJSONObject(0);
                            String updateVersion = updateInfo.getString("updateVersion");
                            String updateURL = updateInfo.getString("updateUrl");
                            String updateHttps = updateInfo.getString("updateHttpsUrl");
                            int patchSize = updateInfo.getInt("updatePatchSize");
                            int updateType = updateInfo.getInt("updateType");
                            // Saved before the type is tested, so showSizeDialog can read the size
                            // whatever the type is.
                            patchInfo = new PatchInfo(patchSize, updateHttps);

                            /**按版本号保存更新类型*/
                            SharedPreferences spf = context.getSharedPreferences("UpdateType", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = spf.edit();
                            editor.putInt(updateVersion, updateType);
                            editor.commit();

                            // Message code 1 is forced and 0 is optional; both carry downloadURL
                            // and version, and other types send nothing.
                            if (updateType == 1) {
                                if (handler != null) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.getData().putString("downloadURL", updateHttps);
                                    msg.getData().putString("version", updateVersion);
                                    handler.sendMessage(msg);
                                }
                            } else if (updateType == 0) {
                                if (handler != null) {
                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.getData().putString("downloadURL", updateHttps);
                                    msg.getData().putString("version", updateVersion);
                                    handler.sendMessage(msg);
                                }
                            }

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private void startUpdateService(String url) {

        Intent action_Receiver_Service = new Intent(context, ActionReceiverService.class);
        // ActionReceiverService is started first, then UpdateService with the check URL that its
        // onStartCommand reads.
        context.startService(action_Receiver_Service);
        Intent updateServiceIntent = new Intent(context, UpdateService.class);
        updateServiceIntent.putExtra("checkURL", url);
        context.startService(updateServiceIntent);

        // UpdateService was started before it is bound, so it keeps running after unbindService.
        context.bindService(updateServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new UpdateServiceConnection(this);

    private void unbindUpdateService() {
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
    }

    /**
     * 初始化版本更新类
     * @param env 1:测试环境, 其他:线上环境
     */
    public void init(int areaid, int gameid, int channel, int env) {
        PackageManager manager = context.getPackageManager();
        // Stays empty if the package lookup fails, and the URL and preference key then use an
        // empty version.
        String versionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The host can be overridden with the update.host system property.
        String host = System.getProperty("update.host", "https://updates.example");
        // For areaid 1, gameid 2, channel 3, version 1.0 and env 0, the query becomes
        // areaid=1&gameid=2&channel=3&version=1.0&env=online; only env 1 selects test.
        if (env == 1) {
            checkUrl = String.format("%s/needApkDiffUpdate?areaid=%d&gameid=%d&channel=%d&version=%s&env=%s", host, areaid, gameid, channel, versionName, "test");
        } else {
            checkUrl = String.format("%s/needApkDiffUpdate?areaid=%d&gameid=%d&channel=%d&version=%s&env=%s", host, areaid, gameid, channel, versionName, "online");
        }

        // The URL is saved under the version name in checkURLInfo, replacing any earlier URL saved
        // for the same version.
        SharedPreferences spf = context.getSharedPreferences("checkURLInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(versionName, checkUrl);
        editor.commit();
        startUpdateService(checkUrl);
    }


    public void onDestroy() {
        // Unbinds the connection that startUpdateService bound; the service keeps running because
        // it was also started.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
    }

}
