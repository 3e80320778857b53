/*
 * Checks the permission screen. Rows come from the saved JSON, with space between them for the
 * divider. OK finishes the screen and writes the shown list back, and Cancel finishes it. A
 * missing or empty list closes the screen at once.
 */
package com.renvanex.addpermission.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renvanex.addpermission.common.ResourceManger;
import com.renvanex.addpermission.common.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowPermissionActivityTest {

    private Activity open(Activity game) {
        // start only fires an intent; the helper builds the activity from that started intent and
        // runs it through setup.
        ShowPermissionActivity.start(game);
        return Robolectric.buildActivity(ShowPermissionActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    @Test
    public void showsSavedPermissionsOkSavesThemCancelCloses() {
        Activity game = Robolectric.setupActivity(Activity.class);
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(game);
        prefs.putString("[{\"name\":\"相机\",\"desc\":\"扫码\"},{\"name\":\"存储\",\"desc\":\"保存截图\"}]");
        Activity screen = open(game);

        RecyclerView list = screen.findViewById(ResourceManger.getId(screen, "R.id.show_permission_list"));
        assertEquals(2, list.getChildCount());
        TextView desc = list.getChildAt(1).findViewById(ResourceManger.getId(screen, "R.id.show_permission_desc"));
        assertEquals("保存截图", desc.getText().toString());
        // The decoration's bottom offset leaves a gap, so the second row starts below the bottom
        // of the first.
        assertTrue("divider between rows", list.getChildAt(1).getTop() > list.getChildAt(0).getBottom());

        // Overwrites the stored list while the screen is open; the check after OK then shows that
        // the two displayed rows were saved over it.
        prefs.putString("[{\"name\":\"x\"}]");
        screen.findViewById(ResourceManger.getId(screen, "R.id.show_permission_ok")).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("存储", prefs.getPermissions().get(1).get("name"));

        screen = open(game);
        screen.findViewById(ResourceManger.getId(screen, "R.id.show_permission_cancel")).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closesAtOnceWithoutPermissions() {
        Activity game = Robolectric.setupActivity(Activity.class);
        // First with nothing saved, then with an empty array.
        assertTrue(open(game).isFinishing());
        SharedPreferencesUtils.getInstance(game).putString("[]");
        assertTrue(open(game).isFinishing());
    }
}
