/*
 * The app's start under Robolectric (not a test: surefire's default includes leave it out, so CI
 * does not run it). It starts the app as the launcher does: the device's stand-ins up
 * (Device.install), MusicApplication created by Robolectric from the manifest, MainActivity
 * launched; it prints the texts the screen shows and saves target/screenshot-main.png. Then it
 * taps the first song of the Songs tab, lets it play to its end, prints what plays, and saves
 * target/screenshot-playing.png once the next song has started. Run it with
 *   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.sylevex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sylevex.musike.Activity.MainActivity;
import com.sylevex.musike.NowPlayingHelper;
import com.sylevex.musike.R;
import com.sylevex.musike.SongsData;
import com.sylevex.musike.songsfragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private ShadowMediaPlayer player;

    @Test
    public void start() throws IOException {
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        Device.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(Duration.ofMillis(100));
        View screen = activity.getWindow().getDecorView();
        System.out.println("== The screen:");
        printTexts(screen);
        save(screen, "screenshot-main.png");

        ListView songs = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof songsfragment) {
                songs = fragment.getView().findViewById(R.id.simpleListView);
            }
        }
        System.out.println("== Tapping the first song of the Songs tab");
        songs.getChildAt(0).performClick();
        main.idleFor(Duration.ofMillis(100));
        printPlaying();
        int duration = player.getMediaInfo().duration;
        System.out.println("== " + duration + " ms later:");
        main.idleFor(Duration.ofMillis(duration));
        printPlaying();
        main.idleFor(Duration.ofMillis(1000));
        printPlaying();
        save(screen, "screenshot-playing.png");
    }

    private void printPlaying() {
        SongsData song = NowPlayingHelper.getCurrentSong();
        System.out.println("Playing: " + song.getSongName() + " by " + song.getArtist() + " (player "
                + player.getState() + ", at " + player.getCurrentPositionRaw() + " of "
                + player.getMediaInfo().duration + " ms)");
    }

    /** The visible TextViews' texts (toolbar, tab titles, list rows, the sheet), in tree order. */
    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View view, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
