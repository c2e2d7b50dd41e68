/*
 * Tests the equalizer screen together with the audio effects that EqualizerHelper keeps in static
 * fields. setUp builds MainActivity and then calls newProcess(), which resets that static state
 * and sets the effects up again from the saved settings. effect() reads the private effect fields
 * by reflection so the tests can check the real effect values. A test opens the screen from
 * MainActivity, changes the settings, and calls leave() so that MainActivity saves them. It then
 * runs newProcess() again and checks that the effects and the reopened screen come back with the
 * same values.
 */
package com.sylevex.musike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sylevex.musike.Activity.EqualizerAcitivity;
import com.sylevex.musike.Activity.MainActivity;
import com.sylevex.stubs.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

    /**
     * The band levels of the preset at list index 2, in the same units as getBandLevel; each
     * slider shows 1500 plus its level, so -200 shows as 1300.
     */
    private static final short[] CLASSICAL = {500, 300, -200, 400, 400};
    private ActivityController<MainActivity> main;
    private EqualizerAcitivity screen;

    @Before
    public void setUp() throws Exception {
        Device.install();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs MainActivity's startup work before newProcess wipes and rebuilds the helper's
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        newProcess();
    }

    /**
     * The app in a new process: EqualizerHelper's static state as a new process has it, then the
     * effects set up from the saved settings, as the player's service connection does.
     */
    private static void newProcess() throws Exception {
        // Final fields are left alone; each other static field goes back to a fresh value: int and
        // short to 0, ArrayList to an empty list, anything else to null.
        for (Field field : EqualizerHelper.class.getDeclaredFields()) {
            Class<?> type = field.getType();
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                // The casts to Object make 0 box as Integer and (short) 0 box as Short, because
                // Field.set on a short field accepts a Short but not an Integer.
                field.set(null, type == int.class ? (Object) 0 : type == short.class ? (Object) (short) 0
                        : type == ArrayList.class ? new ArrayList<>() : null);
            }
        }
        assertTrue(EqualizerHelper.initEqualizer(RuntimeEnvironment.getApplication()));
    }

    /** The effect that EqualizerHelper drives: Equalizer, BassBoost, Virtualizer or PresetReverb. */
    private static <T extends AudioEffect> T effect(Class<T> type) throws Exception {
        // Relies on the helper naming each effect field m plus the class's simple name, such as
        // mEqualizer for Equalizer.
        Field field = EqualizerHelper.class.getDeclaredField("m" + type.getSimpleName());
        field.setAccessible(true);
        return type.cast(field.get(null));
    }

    /** Opens the equalizer from the now-playing sheet, as the user does. */
    private void open() {
        main.get().findViewById(R.id.buttonEqualize).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Takes main to the background as the new screen covers it, so that leave() can bring it
        // back with restart().
        main.pause().stop();
        screen = Robolectric.buildActivity(EqualizerAcitivity.class, intent).setup().get();
    }

    /** Back to the main screen, then the app is left: MainActivity saves the settings. */
    private void leave() {
        screen.finish();
        // Brings main back to the foreground and then out of it again.
        main.restart().start().resume().pause().stop();
    }

    private static void choose(View row, int item) {
        row.performClick();
        // Presets and reverb both open a popup window whose list uses this same id, so one helper
        // serves both rows.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listViewreverblist);
        shadowOf(list).performItemClick(item);
    }

    private static void touch(View view, float x, float y) {
        // A down and an up at the same point make a tap on the knob at that spot.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void drag(SeekBar slider, int progress) {
        // setProgress alone reports no user touch and no end of a drag, so the stop-tracking
        // callback is called directly to finish the drag.
        slider.setProgress(progress);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
    }

    private SeekBar band(int band) {
        // The band sliders are looked up with the band index as their view id, so band(1) is the
        // slider for band 1.
        return screen.findViewById(band);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Job 14: switched on, a band, the reverb and both knobs set on the screen drive the effects and are kept across launches. */
    @Test
    public void settingsDriveTheEffectsAndAreKept() throws Exception {
        open();
        // The sliders stay disabled until the switch turns the effects on.
        assertFalse(band(1).isEnabled());
        screen.findViewById(R.id.eqbutton).performClick();
        assertTrue(band(1).isEnabled());
        assertTrue(effect(Equalizer.class).getEnabled() && effect(BassBoost.class).getEnabled()
                && effect(Virtualizer.class).getEnabled() && effect(PresetReverb.class).getEnabled());

        // A slider range of 0 to 3000 centred on 1500, so progress 2100 gives level 2100 - 1500 =
        // 600.
        assertEquals(3000, band(1).getMax());
        drag(band(1), 2100);
        assertEquals(600, effect(Equalizer.class).getBandLevel((short) 1));
        choose(screen.findViewById(R.id.layout_reverb), 1);
        // Item 1 of the reverb list is large hall, and the label and the effect's preset must
        // agree.
        assertEquals("LARGEHALL", text(R.id.reverb_value));
        assertEquals(PresetReverb.PRESET_LARGEHALL, effect(PresetReverb.class).getPreset());
        View bass = screen.findViewById(R.id.knob_bass);
        // A tap at the top centre of the bass knob is expected to set strength 500; a tap at the
        // right middle of the virtualizer knob is expected to set 835.
        touch(bass, bass.getWidth() / 2f, 0);
        assertEquals(500, effect(BassBoost.class).getRoundedStrength());
        View virt = screen.findViewById(R.id.knob_virt);
        touch(virt, virt.getWidth(), virt.getHeight() / 2f);
        assertEquals(835, effect(Virtualizer.class).getRoundedStrength());
        assertTrue(((FrameLayout) screen.findViewById(R.id.eqaulizegraphics)).getChildAt(0) instanceof EqualizerGraphics);
        leave();

        // The effects must be rebuilt from the saved settings alone, before any screen is opened.
        newProcess();
        assertTrue(effect(Equalizer.class).getEnabled());
        assertEquals(600, effect(Equalizer.class).getBandLevel((short) 1));
        assertEquals(PresetReverb.PRESET_LARGEHALL, effect(PresetReverb.class).getPreset());
        assertEquals(500, effect(BassBoost.class).getRoundedStrength());
        assertEquals(835, effect(Virtualizer.class).getRoundedStrength());
        // A fresh MainActivity stands in for the relaunched app, since the earlier one has been
        // stopped.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        open();
        assertTrue(band(1).isEnabled());
        assertEquals(2100, band(1).getProgress());
        // Custom is shown because a band was moved by hand rather than set by a preset.
        assertEquals("Custom", text(R.id.presets_title));
        assertEquals("LARGEHALL", text(R.id.reverb_value));
    }

    /** Presets set every band and leave the custom levels, which Custom brings back; off is kept off. */
    @Test
    public void presetsCustomLevelsAndOff() throws Exception {
        open();
        screen.findViewById(R.id.eqbutton).performClick();
        drag(band(1), 2100);
        choose(screen.findViewById(R.id.layout_presets), 2);
        assertEquals("Classical", text(R.id.presets_title));
        // Every band level must equal the preset's value, and every slider must show 1500 plus
        // that value; for band 0 that is 500 and 2000.
        for (short i = 0; i < 5; i++) {
            assertEquals(CLASSICAL[i], effect(Equalizer.class).getBandLevel(i));
            assertEquals(1500 + CLASSICAL[i], band(i).getProgress());
        }
        // Item 0 is Custom, which restores the hand-set level of 600 and its slider position of
        // 2100.
        choose(screen.findViewById(R.id.layout_presets), 0);
        assertEquals(600, effect(Equalizer.class).getBandLevel((short) 1));
        assertEquals(2100, band(1).getProgress());

        choose(screen.findViewById(R.id.layout_presets), 2);
        // A second press on the switch turns the effects off; the chosen preset must survive the
        // restart while the effects stay off.
        screen.findViewById(R.id.eqbutton).performClick();
        assertFalse(effect(Equalizer.class).getEnabled() || effect(BassBoost.class).getEnabled());
        assertFalse(band(0).isEnabled());
        leave();
        newProcess();
        assertFalse(effect(Equalizer.class).getEnabled());
        main = Robolectric.buildActivity(MainActivity.class).setup();
        open();
        assertFalse(band(0).isEnabled());
        assertEquals("Classical", text(R.id.presets_title));
    }

    /** A band moved after a preset shows "Custom"; that level must survive the next launch. */
    @Test
    public void bandMovedAfterAPresetIsKept() throws Exception {
        open();
        screen.findViewById(R.id.eqbutton).performClick();
        choose(screen.findViewById(R.id.layout_presets), 2);
        // Progress 2200 gives 2200 - 1500 = 700; moving band 3 afterwards must leave band 2 at
        // 700.
        drag(band(2), 2200);
        assertEquals("Custom", text(R.id.presets_title));
        assertEquals(700, effect(Equalizer.class).getBandLevel((short) 2));
        drag(band(3), 1600);
        assertEquals(700, effect(Equalizer.class).getBandLevel((short) 2));
        leave();
        newProcess();
        assertEquals(700, effect(Equalizer.class).getBandLevel((short) 2));
    }

    /** A stopped equalizer is set up again, on a new effect, with its bands. */
    @Test
    public void stoppedEqualizerIsSetUpAgain() throws Exception {
        Equalizer stopped = effect(Equalizer.class);
        // After stopping, a new init must create a new Equalizer object and list its five bands
        // again.
        EqualizerHelper.stopEqualizer();
        assertTrue(EqualizerHelper.initEqualizer(RuntimeEnvironment.getApplication()));
        assertNotSame(stopped, effect(Equalizer.class));
        assertEquals(5, EqualizerHelper.getEqualizerBandList().size());
    }
}
