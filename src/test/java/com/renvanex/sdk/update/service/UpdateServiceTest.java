/*
 * Tests the update service against a local server. A timed check downloads and merges a patch
 * once. Losing Wi-Fi and getting it back stops and restarts a download. Failed downloads and bad
 * patches record no success in HadPatchFile.
 */
package com.renvanex.sdk.update.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.renvanex.Fixtures;
import com.renvanex.sdk.update.apkpath.ApkPatcher;
import com.renvanex.sdk.update.download.DownloadListener;
import com.renvanex.sdk.update.download.PatchDownloader;
import com.renvanex.stubs.UpdateServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    private UpdateServerStub server;
    private UpdateService service;
    private SharedPreferences hadPatch;

    @Before
    public void setUp() throws Exception {
        server = Fixtures.startServer(RuntimeEnvironment.getApplication(), true, 1);
        Fixtures.setWifi(RuntimeEnvironment.getApplication(), true);
        // Starts the service with the check URL for version 1.0 in the checkURL extra.
        Intent start = new Intent().putExtra("checkURL", server.url() + "/needApkDiffUpdate?version=1.0");
        service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
        hadPatch = service.getSharedPreferences("HadPatchFile", 0);
    }

    @After
    public void tearDown() {
        service.onDestroy();
        server.stop();
    }

    @Test
    public void timedCheckDownloadsAndMergesPatchOnce() throws Exception {
        // Runs the timer task directly instead of waiting for a schedule.
        new CheckUrlTimerTask(service, service.checkUrl).run();
        // Waits until HadPatchFile holds 1 for the downloader's URL, the value UpdateUtilsHandler
        // treats as merged.
        Fixtures.await(() -> service.downloader != null && hadPatch.getInt(service.downloader.getFileName(), -4) == 1);
        File merged = new File(ApkPatcher.getPatchPath(service));
        // The merged file must match the installed APK with the 1.1 suffix, byte for byte.
        assertArrayEquals(Fixtures.newerApk(service), Files.readAllBytes(merged.toPath()));

        // Deletes the output and applies again: the result is still 1 but no file is written, so a
        // recorded merge is not repeated.
        assertTrue(merged.delete());
        assertEquals(1, service.applyPatch());
        assertFalse("a merged patch is not merged again", merged.exists());
    }

    @Test
    public void wifiLostStopsDownloadWifiBackStartsIt() throws Exception {
        boolean[] lost = {false};
        // Sets up its own downloader; the first progress callback turns Wi-Fi off and delivers the
        // connectivity change, which cancels the download midway.
        service.downloader = new PatchDownloader(service, server.patchUrl("1.0", "1.1"), new DownloadListener() {
            @Override
            public void onProgress(int totalSize, int currPos, int rate) {
                if (!lost[0]) {
                    lost[0] = true;
                    Fixtures.setWifi(service, false);
                    new ConnectivityReceiver(service).onReceive(service, null);
                }
            }

            @Override
            public void onError(int errorCode) { }

            @Override
            public void onComplete(int rate) { }
        });
        // With Wi-Fi on, this broadcast makes the service run the downloader set up above.
        service.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Fixtures.await(() -> lost[0] && !service.downloader.isDownloading());
        assertNull(service.downloader.getFile());

        Fixtures.setWifi(service, true);
        // With Wi-Fi back, the same downloader runs again and completes.
        service.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Fixtures.await(() -> service.downloader.getFile() != null);

        // isWifiConnected must return false, not throw, when there is no Wi-Fi network info.
        shadowOf((ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertFalse("no Wi-Fi hardware", service.isWifiConnected());
    }

    @Test
    public void failedDownloadAndBadPatchRecordNoSuccess() throws Exception {
        // A path the server does not serve: the download ends with no file.
        service.downloadUpdate(server.url() + "/missing");
        Fixtures.await(() -> !service.downloading);
        assertNull(service.downloader.getFile());

        // The check URL returns text, not a patch, so the merge fails and the entry is negative.
        service.downloadUpdate(service.checkUrl);
        Fixtures.await(() -> hadPatch.contains(service.checkUrl));
        assertTrue(hadPatch.getInt(service.checkUrl, 1) < 0);
    }
}
