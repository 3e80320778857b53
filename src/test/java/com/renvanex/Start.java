/*
 * Runs both features end to end under Robolectric. First an update check against a local server
 * shows a dialog. Then a saved permission list is shown on screen, and each row is printed.
 */
package com.renvanex;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvanex.addpermission.common.ResourceManger;
import com.renvanex.addpermission.common.SharedPreferencesUtils;
import com.renvanex.addpermission.ui.ShowPermissionActivity;
import com.renvanex.sdk.update.utils.UpdateUtils;
import com.renvanex.stubs.UpdateServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** The start (mvn -q test -Dtest=Start): a game's part, under Robolectric as the host. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Activity game = Robolectric.setupActivity(Activity.class);
        // Serves the installed APK plus a newer one, so the check below finds an update.
        UpdateServerStub server = Fixtures.startServer(game, true, 1);
        Fixtures.setWifi(game, true);
        // Registers the service binder so that a bind from UpdateUtils can connect under
        // Robolectric.
        Fixtures.bindUpdateService(game);
        UpdateUtils utils = new UpdateUtils(game, () -> System.out.println("The player turned the update down."));
        utils.init(1, 1, 1, 1);
        utils.checkUpdate();
        // Pumps the main looper until a dialog appears, and fails after about ten seconds.
        Fixtures.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        System.out.println("Update dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        utils.onDestroy();
        server.stop();

        // Saves two permissions as raw JSON before the screen opens and reads them.
        SharedPreferencesUtils.getInstance(game).putString("[{\"name\":\"相机\",\"desc\":\"扫码登录\"},{\"name\":\"存储\",\"desc\":\"保存截图\"}]");
        ShowPermissionActivity.start(game);
        Activity screen = Robolectric.buildActivity(ShowPermissionActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(ResourceManger.getId(screen, "R.id.show_permission_list"));
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // Takes child 0 of each row as the name text view and child 1 as the description text
            // view.
            System.out.println("Permission: " + ((TextView) row.getChildAt(0)).getText() + " - " + ((TextView) row.getChildAt(1)).getText());
        }
    }
}
