/*
 * Checks theme choice end to end: a built-in theme or a gallery image picked on the theme screen
 * shows in its preview, and after Ok the main and search screens use it as their background.
 * Backgrounds are compared by the colour of their centre pixel, not as whole bitmaps. The main
 * screen is stopped while the theme screen runs and restarted afterwards, as on a device, so the
 * test sees what it does when it comes back. The last test works on ThemeData and StorageUtil
 * directly, checking how the Custom entry stores its image paths.
 */
package com.sylevex.musike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.sylevex.musike.Activity.MainActivity;
import com.sylevex.musike.Activity.SearchActivity;
import com.sylevex.musike.Activity.SelectThemeActivity;
import com.sylevex.stubs.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    /**
     * The application context, set in setUp after Device.install, before each test.
     */
    private Context app;

    @Before
    public void setUp() {
        Device.install();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * For a 300 by 300 bitmap this reads the pixel at (150, 150).
     */
    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * The view's background must be a BitmapDrawable; any other drawable throws
     * ClassCastException.
     */
    private static int centre(View view) {
        return centre(((BitmapDrawable) view.getBackground()).getBitmap());
    }

    private int centre(int drawable) {
        return centre(BitmapFactory.decodeResource(app.getResources(), drawable));
    }

    /** Opens the theme screen from the main menu, as the user does. */
    private ActivityController<SelectThemeActivity> openThemes(ActivityController<MainActivity> main) {
        shadowOf(main.get()).clickMenuItem(R.id.itemThemes);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SelectThemeActivity.class.getName(), intent.getComponent().getClassName());
        // Stops the main screen as the theme screen covers it, so the later restart, start and
        // resume follow a valid lifecycle path.
        main.pause().stop();
        return Robolectric.buildActivity(SelectThemeActivity.class, intent).setup();
    }

    /** Job 15: a built-in theme picked and saved is the background of the main screen and of the others. */
    @Test
    public void pickedThemeBecomesTheBackground() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View mainRoot = main.get().findViewById(R.id.coordinatorLayout);
        ActivityController<SelectThemeActivity> themes = openThemes(main);
        SelectThemeActivity screen = themes.get();

        ((RadioButton) screen.findViewById(10001)).performClick();
        assertEquals(centre(R.drawable.woman_1), centre(screen.findViewById(R.id.themesMainView)));
        screen.findViewById(R.id.layoutOk).performClick();
        // Ok saves the choice and finishes the theme screen.
        assertTrue(screen.isFinishing());
        themes.pause().stop().destroy();

        main.restart().start().resume();
        assertEquals(centre(R.drawable.woman_1), centre(mainRoot));
        // Shows that the two drawables differ at the centre, so the equality above tells the
        // picked theme apart from color_1.
        assertTrue(centre(R.drawable.woman_1) != centre(R.drawable.color_1));
        // A search screen built after the save also reads the saved theme.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(centre(R.drawable.woman_1), centre(search.findViewById(R.id.constraintlayout)));
    }

    /** Job 15: an image picked from the gallery for the custom theme is the background once saved. */
    @Test
    public void galleryImageBecomesTheCustomTheme() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<SelectThemeActivity> themes = openThemes(main);
        SelectThemeActivity screen = themes.get();
        RecyclerView custom = screen.findViewById(11005);
        // The button of the custom list's first item checks the radio with id 10005 and also
        // starts an image picker for result.
        custom.getChildAt(0).findViewById(R.id.btn).performClick();
        assertTrue(((RadioButton) screen.findViewById(10005)).isChecked());

        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The started intent wraps the ACTION_PICK intent in EXTRA_INTENT, as a chooser does.
        Intent gallery = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        long id;
        // Looks up the id of the seeded Sunset.png, so the result can carry its content URI.
        try (Cursor cursor = app.getContentResolver().query(gallery.getData(), new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DISPLAY_NAME + " = ?", new String[]{"Sunset.png"}, null)) {
            cursor.moveToFirst();
            id = cursor.getLong(0);
        }
        // The result is delivered between pause and resume, as the system does when the picker
        // closes.
        themes.pause();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(gallery.getData(), id)));
        themes.resume();
        // Lets the posted work that loads the picked image finish before the preview is checked.
        shadowOf(Looper.getMainLooper()).idle();
        int sunset = 0xFFF97316;
        assertEquals(sunset, centre(screen.findViewById(R.id.themesMainView)));
        screen.findViewById(R.id.layoutOk).performClick();
        themes.pause().stop().destroy();

        main.restart().start().resume();
        assertEquals(sunset, centre(main.get().findViewById(R.id.coordinatorLayout)));
    }

    /** ThemeData's Custom entry: one null path, shown as the default image, until an image is kept; only the first is kept. */
    @Test
    public void customEntryKeepsOneImage() {
        ThemeData.InitThemeData(app);
        // Index 5 of the themes list is the Custom entry, as the next assertion confirms.
        ThemeData custom = ThemeData.getThemes().get(5);
        assertEquals("Custom", custom.mThemeId);
        // Before any image is kept, its path list holds a single null.
        assertEquals(Arrays.asList((String) null), custom.mThemeImagePath);
        SelectThemeActivity screen = Robolectric.buildActivity(SelectThemeActivity.class).setup().get();
        ((RadioButton) screen.findViewById(10005)).performClick();
        // With a null path, the preview shows ThemeData's default custom image.
        assertEquals(centre(ThemeData.getDefaultCustomImage()), centre(screen.findViewById(R.id.themesMainView)));

        // After two paths are saved and the themes are read again, only the first path is kept.
        new StorageUtil(app).saveCustomTheme(new ArrayList<>(Arrays.asList("/a.png", "/b.png")));
        ThemeData.InitThemeData(app);
        assertEquals(Arrays.asList("/a.png"), ThemeData.getThemes().get(5).mThemeImagePath);
    }
}
