/*
 * Tests the update prompt flow against a local server. A forced update first shows the size and
 * downloads, then offers to install. An optional update that is already merged lets the player
 * cancel. No newer version means no dialog.
 */
package com.renvanex.sdk.update.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.renvanex.Fixtures;
import com.renvanex.sdk.update.apkpath.ApkPatcher;
import com.renvanex.stubs.UpdateServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilsTest {

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void clickPositive(AlertDialog dialog) {
        // Clicks the positive button, then drains the main looper so the posted work runs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void forcedUpdateShowsSizeDownloadsThenInstalls() throws Exception {
        Activity game = Robolectric.setupActivity(Activity.class);
        UpdateServerStub server = Fixtures.startServer(game, true, 1);
        Fixtures.setWifi(game, true);
        Fixtures.bindUpdateService(game);
        UpdateUtils utils = new UpdateUtils(game, null);
        utils.init(1, 2, 3, 0);
        utils.checkUpdate();
        Fixtures.await(() -> dialog() != null);
        AlertDialog sizeDialog = dialog();
        // Keeps the message so a later check can confirm it quotes the downloaded patch size in
        // bytes.
        String message = shadowOf(sizeDialog).getMessage().toString();

        clickPositive(sizeDialog);
        Fixtures.await(() -> game.getSharedPreferences("HadPatchFile", 0).getInt(utils.patchInfo.getUrl(), -4) == 1);
        long patchSize = new File(game.getFilesDir(), "update.patch").length();
        // For example, a 2048-byte patch must appear as 约2048B.
        assertTrue(message, message.contains("约" + patchSize + "B"));

        // The second check finds the URL marked 1, so the install dialog replaces the size dialog.
        utils.checkUpdate();
        Fixtures.await(() -> dialog() != sizeDialog);
        clickPositive(dialog());
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(ApkPatcher.getPatchPath(game), install.getData().getPath());

        utils.onDestroy();
        // onDestroy releases the single service connection.
        assertEquals(1, shadowOf(game.getApplication()).getUnboundServiceConnections().size());
        server.stop();
    }

    @Test
    public void optionalMergedUpdateCancelTellsListener() throws Exception {
        Activity game = Robolectric.setupActivity(Activity.class);
        UpdateServerStub server = Fixtures.startServer(game, true, 0);
        boolean[] cancelled = {false};
        UpdateUtils utils = new UpdateUtils(game, () -> cancelled[0] = true);
        utils.init(1, 2, 3, 1);
        // The check result waits as a main-looper message; marking the URL merged before idling
        // makes the handler choose the install dialog.
        new CheckUpdateTask(utils).run();
        game.getSharedPreferences("HadPatchFile", 0).edit().putInt(utils.patchInfo.getUrl(), 1).commit();
        shadowOf(Looper.getMainLooper()).idle();

        // For this optional update, the positive button reports a cancel to the listener.
        clickPositive(dialog());
        assertTrue(cancelled[0]);
        server.stop();
    }

    @Test
    public void noUpdateShowsNothing() throws Exception {
        Activity game = Robolectric.setupActivity(Activity.class);
        UpdateServerStub server = Fixtures.startServer(game, false, 1);
        UpdateUtils utils = new UpdateUtils(game, null);
        utils.init(1, 2, 3, 0);
        new CheckUpdateTask(utils).run();
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog appears when only 1.0 is served.
        assertNull(dialog());
        server.stop();
    }
}
