/*
 * Opens MainActivity, picks the sleep timer menu item through the activity's shadow, and checks
 * the dialog that appears: its runtime class, that it is showing, and its title text. The class is
 * compared by its name as a string.
 */
package com.sylevex.musike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sylevex.musike.Activity.MainActivity;
import com.sylevex.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyDialogBuilderTest {

    @Test
    public void sleepTimerDialogIsAMyDialogAndShows() {
        Device.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // clickMenuItem passes the item to the activity's options-item handling without opening
        // the menu, and the idle that follows lets the dialog show.
        shadowOf(main).clickMenuItem(R.id.itemSleepTimer);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("com.sylevex.musike.UIElementHelper.MyDialog", dialog.getClass().getName());
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.main_sleep_timer), ((MaterialDialog) dialog).getTitleView().getText());
    }
}
