/*
 * Tests setting a song as the default ringtone, directly through RingToneActivity or after cutting
 * a span in RingdroidEditActivity, and the editors' refusals of bad spans and files. The
 * write-settings permission is granted or refused by changing the app-op for this app. Each
 * screen's started intent is taken from the application's shadow and used to build the next
 * activity. Results are read from toasts and from the default ringtone URI resolved through the
 * content resolver.
 */
package com.sylevex.musike;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AppOpsManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sylevex.musike.Activity.EditActivity;
import com.sylevex.musike.Activity.MainActivity;
import com.sylevex.musike.Activity.RingToneActivity;
import com.sylevex.musike.Activity.SongSelectActivity;
import com.sylevex.musike.ringtoneCutter.RingdroidEditActivity;
import com.sylevex.stubs.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

    private Application app;

    @Before
    public void setUp() {
        Device.install();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * MODE_ERRORED refuses the write-settings app-op for this uid and package; MODE_ALLOWED grants
     * it.
     */
    private void allowWriteSettings(boolean allowed) {
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * Runs every task already posted to the main looper, without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Null when no default ringtone is set.
     */
    private Uri ringtone() {
        return RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
    }

    /** The default ringtone's row, as the phone resolves it through the media store. */
    private Cursor ringtoneRow(String... columns) {
        // Queries the default ringtone URI itself; the assertion fails when that URI resolves to
        // no row.
        Cursor row = app.getContentResolver().query(ringtone(), columns, null, null, null);
        assertTrue(row.moveToFirst());
        return row;
    }

    /**
     * Pops the next activity started from the application, checks its class, and returns the
     * intent so the test can build that activity from it.
     */
    private Intent started(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Job 16: a song set directly from its menu, after the user grants the write-settings permission. */
    @Test
    public void setsSongDirectlyOnceWritingSettingsIsAllowed() {
        // Refused first, so RingToneActivity has to ask.
        allowWriteSettings(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<SongsData> songs = new ArrayList<>();
        MediaStoreHelper.GetAllMediaMp3Files(app, songs);
        // Clicks the menu button on the first row of the songs fragment's list.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof songsfragment) {
                ((ViewGroup) fragment.getView().findViewById(R.id.simpleListView)).getChildAt(0).findViewById(R.id.button).performClick();
            }
        }
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the set-ringtone item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.itemSetRingTone));
        // "set directly" rather than the editor
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.buttonCancel).performClick();
        Intent intent = started(RingToneActivity.class);

        Activity asking = Robolectric.buildActivity(RingToneActivity.class, intent).setup().get();
        idle();
        // The request goes to the system write-settings screen for this package, for a result.
        ShadowActivity.IntentForResult settings = shadowOf(asking).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.sylevex.musike", settings.intent.getDataString());
        // Granted before the result is delivered, so the activity finds it allowed when it checks
        // again.
        allowWriteSettings(true);
        shadowOf(asking).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(asking.isFinishing());
        // The default ringtone now resolves to the path of songs.get(0), the first listed song.
        assertEquals(songs.get(0).getData(), ringtoneRow(MediaStore.Audio.Media.DATA).getString(0));
        assertEquals("Set as ringtone successfully ", ShadowToast.getTextOfLatestToast());

        // refused again: a message, and no second request
        allowWriteSettings(false);
        // Clears the ringtone so the null check below shows this refusal set nothing.
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, null);
        asking = Robolectric.buildActivity(RingToneActivity.class, intent).setup().get();
        idle();
        settings = shadowOf(asking).getNextStartedActivityForResult();
        // Cleared so the check at the end sees only activities started after the refusal.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(asking).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Unable to Complete Operation", ShadowToast.getTextOfLatestToast());
        assertNull(ringtone());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Job 16: a song picked for a ringtone, cut from 2 s to 5 s in the editor, is a 3 s WAV and the default ringtone. */
    @Test
    public void spanCutInTheEditorBecomesTheDefaultRingtone() throws Exception {
        // The ringtone menu item opens SongSelectActivity; tapping the Lighthouse row opens the
        // editor with a file_path extra.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.itemRingtone);
        SongSelectActivity select = Robolectric.buildActivity(SongSelectActivity.class, started(SongSelectActivity.class)).setup().get();
        ViewGroup list = select.findViewById(R.id.simpleListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.textView)).getText().toString().equals("Lighthouse")) {
                row.performClick();
            }
        }
        Intent intent = started(RingdroidEditActivity.class);
        File song = new File(intent.getStringExtra("file_path"));
        assertEquals("Lighthouse.wav", song.getName());

        RingdroidEditActivity editor = Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
        ((SeekBar) editor.findViewById(R.id.seekStart)).setProgress(2000);
        ((SeekBar) editor.findViewById(R.id.seekEnd)).setProgress(5000);
        // Start 2000 ms and end 5000 ms give a 3000 ms span.
        editor.findViewById(R.id.buttonSave).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("Lighthouse Ringtone is now the default ringtone", ShadowToast.getTextOfLatestToast());

        // Columns come back in the order asked: 0 is DATA, 1 IS_RINGTONE, 2 DURATION.
        Cursor row = ringtoneRow(MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.DURATION);
        assertEquals(1, row.getInt(1));
        assertEquals(3000, row.getLong(2));
        byte[] cut = Files.readAllBytes(new File(row.getString(0)).toPath());
        byte[] source = Files.readAllBytes(song.toPath());
        // WAV headers are little-endian; in the 44-byte header the byte rate sits at offset 28 and
        // the data chunk's size at 40.
        ByteBuffer header = ByteBuffer.wrap(cut).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFFWAVE", new String(cut, 0, 4) + new String(cut, 8, 4));
        int byteRate = header.getInt(28);
        // Three seconds of data is 3 × byteRate bytes.
        assertEquals(3 * byteRate, header.getInt(40));
        // The cut's data after its 44-byte header must equal the source's bytes from 2 s to 5 s;
        // with a byte rate of 1000 that is source bytes 2044 to 5044.
        assertArrayEquals(Arrays.copyOfRange(source, 44 + 2 * byteRate, 44 + 5 * byteRate), Arrays.copyOfRange(cut, 44, cut.length));
    }

    /** The editors refuse an end that is not after the start, and the cutter a file that is neither WAV nor MP3. */
    @Test
    public void editorsRefuseAnEndBeforeTheStartAndFilesTheyCannotCut() {
        ArrayList<SongsData> songs = new ArrayList<>();
        MediaStoreHelper.GetAllMediaMp3Files(app, songs);
        // The third song's path is used for both editors.
        String wav = songs.get(2).getData();

        RingdroidEditActivity editor = Robolectric.buildActivity(RingdroidEditActivity.class,
                new Intent(app, RingdroidEditActivity.class).putExtra("file_path", wav)).setup().get();
        ((SeekBar) editor.findViewById(R.id.seekStart)).setProgress(5000);
        ((SeekBar) editor.findViewById(R.id.seekEnd)).setProgress(2000);
        // Start 5000 and end 2000: the end is not after the start.
        editor.findViewById(R.id.buttonSave).performClick();
        assertEquals(app.getString(R.string.editor_end_before_start), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        // A picture file, which the cutter cannot read as audio.
        String picture = new File(Environment.getExternalStorageDirectory(), "Pictures/Sunset.png").getPath();
        editor = Robolectric.buildActivity(RingdroidEditActivity.class,
                new Intent(app, RingdroidEditActivity.class).putExtra("file_path", picture)).setup().get();
        ((SeekBar) editor.findViewById(R.id.seekEnd)).setProgress(1000);
        editor.findViewById(R.id.buttonSave).performClick();
        assertEquals(app.getString(R.string.editor_cannot_cut), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // Neither refusal set a ringtone.
        assertNull(ringtone());

        // The marker editor is opened with a ClipInfo and its end set to 500; Save must refuse,
        // stay open and leave the result canceled.
        EditActivity markers = Robolectric.buildActivity(EditActivity.class, new Intent(app, EditActivity.class)
                .putExtra("ClipInfo", new ClipInfo(wav, 1.0, 4.0, 3))).setup().get();
        ((SeekBar) markers.findViewById(R.id.seekEnd)).setProgress(500);
        markers.findViewById(R.id.buttonSave).performClick();
        assertEquals(app.getString(R.string.editor_end_before_start), ShadowToast.getTextOfLatestToast());
        assertFalse(markers.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(markers).getResultCode());
    }
}
