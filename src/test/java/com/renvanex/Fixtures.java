package com.renvanex;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.renvanex.sdk.update.service.UpdateService;
import com.renvanex.stubs.UpdateServerStub;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's part under Robolectric, shared by the tests and the start. */
public class Fixtures {

    /** The installed APK with a change: the newer version 1.1. */
    public static byte[] newerApk(Context context) throws IOException {
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        apk.write(Files.readAllBytes(new File(context.getPackageCodePath()).toPath()));
        apk.write("1.1".getBytes());
        return apk.toByteArray();
    }

    /** The stand-in over the installed APK as 1.0 (and newerApk as 1.1), with update.host pointed at it. */
    public static UpdateServerStub startServer(Context context, boolean withNewer, int updateType) throws IOException {
        File dir = Files.createTempDirectory("apks").toFile();
        Files.copy(new File(context.getPackageCodePath()).toPath(), new File(dir, "1.0.apk").toPath());
        if (withNewer) {
            Files.write(new File(dir, "1.1.apk").toPath(), newerApk(context));
        }
        UpdateServerStub server = new UpdateServerStub(dir, updateType);
        System.setProperty("update.host", server.url());
        return server;
    }

    public static void setWifi(Context context, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** Robolectric creates no bound service: UpdateService's binder is handed to bindService. */
    public static UpdateService bindUpdateService(Context context) {
        UpdateService service = Robolectric.setupService(UpdateService.class);
        shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindService(
                new ComponentName(context, UpdateService.class), service.onBind(null));
        return service;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
