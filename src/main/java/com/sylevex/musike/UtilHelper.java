package com.sylevex.musike;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Small helpers shared by the screens: sizes, the shuffle picks over the queue's played flags,
 * the ads switch and sharing audio files.
 */
public class UtilHelper {

    private static final boolean SHOW_ADS = true;
    private static final Random random = new Random();

    private UtilHelper() {
    }

    public static float convertDpToPixel(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPixels(int dp) {
        // This uses the system's resources, so it needs no Context, but it takes the whole
        // device's density rather than an activity's.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The index of a random song not yet played; when every song has played, any index.
     */
    public static int getRandom(List<SongsData> songs) {
        // Indices are collected first so that each unplayed song is equally likely to be picked.
        ArrayList<Integer> unplayed = new ArrayList<>();
        for (int i = 0; i < songs.size(); i++) {
            if (!songs.get(i).getPlayed()) {
                unplayed.add(i);
            }
        }
        if (unplayed.isEmpty()) {
            // This returns -1 on an empty list, so callers must check. Once every song has played,
            // repeats are allowed until resetSongStatus clears the flags.
            return songs.isEmpty() ? -1 : random.nextInt(songs.size());
        }
        return unplayed.get(random.nextInt(unplayed.size()));
    }

    public static boolean isRandomSongAvailable(List<SongsData> songs) {
        for (SongsData song : songs) {
            if (!song.getPlayed()) {
                return true;
            }
        }
        return false;
    }

    public static void resetSongStatus(List<SongsData> songs) {
        for (SongsData song : songs) {
            song.resetPlayed();
        }
    }

    /**
     * Whether interstitial ads are shown between screens.
     */
    public static boolean getShowAds() {
        return SHOW_ADS;
    }

    public static void shareMusic(String path, Context context) {
        Uri uri = getAudioContentUri(path, context);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startShare(intent, context);
    }

    public static void shareMusic(ArrayList<String> paths, Context context) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            Uri uri = getAudioContentUri(path, context);
            if (uri != null) {
                uris.add(uri);
            }
        }
        // When none of the paths is in the media store, nothing is shared and no chooser opens.
        if (uris.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startShare(intent, context);
    }

    private static void startShare(Intent intent, Context context) {
        // Without this grant, the receiving app can't open the content URIs it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "Share Music");
        // Starting an activity from a context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * The media store's content URI of the audio file at path, or null when the store doesn't list
     * it; file URIs can't leave the app at the app's target SDK.
     */
    public static Uri getAudioContentUri(String path, Context context) {
        ArrayList<SongsData> songs = new ArrayList<>();
        // Only the first match's id is used.
        if (MediaStoreHelper.getSongbyFile(context, path, songs) <= 0) {
            return null;
        }
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songs.get(0).getId());
    }
}
