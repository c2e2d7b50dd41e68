/*
 * Stand-in for what a device gives the app under Robolectric (not part of the app): the media
 * store (MediaProvider) seeded from stubs/media/songs.csv and pictures.csv, whose files it writes
 * under the emulated external storage (the songs as 8 kHz mono 8-bit WAV files of the listed
 * length, album art and pictures as one-colour PNG files); the player's knowledge of those files'
 * lengths (ShadowMediaPlayer); audio focus granted; the media permissions granted; the binding of
 * MediaService, which the system does on a device; and the game corner's content server
 * (ContentServer). install() is the one entry point of the tests and the start (StartApp).
 */
package com.sylevex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.sylevex.musike.MediaService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.imageio.ImageIO;

public final class Device {

    private static final int RATE = 8000;

    private Device() {
    }

    /**
     * Sets it all up for the current Robolectric test: call it first in each test (or @Before).
     * Returns the provider, whose rows are the seeded songs (ids 1 to 12 in songs.csv order).
     */
    public static MediaProvider install() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Every audio focus request is answered with granted here. On a device, a request can also
        // fail or be delayed.
        shadowOf(app.getSystemService(AudioManager.class)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);

        MediaProvider provider = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        try {
            seed(app.getContentResolver());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        // a device delivers the app's start of the service before its binding
        Intent intent = new Intent(app, MediaService.class);
        MediaService service = Robolectric.buildService(MediaService.class, intent).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MediaService.class), service.onBind(intent));

        ContentServer.start();
        return provider;
    }

    private static List<String> rows(String name) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get("stubs", "media", name), StandardCharsets.UTF_8);
        return lines.subList(1, lines.size());
    }

    private static void seed(ContentResolver resolver) throws IOException {
        File root = Environment.getExternalStorageDirectory();
        for (String line : rows("songs.csv")) {
            // title,artist,album,folder,duration_ms,album_art
            String[] fields = line.split(",", -1);
            File file = new File(root, fields[3] + "/" + fields[0] + ".wav");
            int duration = Integer.parseInt(fields[4]);
            writeWav(file, duration, 220 + 40 * fields[0].length());
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, file.getPath());
            values.put(MediaStore.Audio.Media.TITLE, fields[0]);
            values.put(MediaStore.Audio.Media.ARTIST, fields[1]);
            values.put(MediaStore.Audio.Media.ALBUM, fields[2]);
            values.put(MediaStore.Audio.Media.DURATION, duration);
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-wav");
            values.put(MediaStore.Audio.Media.SIZE, file.length());
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // a device's decoder knows the file's length
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                    new ShadowMediaPlayer.MediaInfo(duration, 0));

            if (!fields[5].isEmpty()) {
                Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media.ALBUM_ID}, null, null, null);
                cursor.moveToFirst();
                String albumId = cursor.getString(0);
                cursor.close();
                File art = new File(root, "Android/data/com.android.providers.media/albumthumbs/" + albumId + ".png");
                writePng(art, 300, 300, fields[5]);
                ContentValues artValues = new ContentValues();
                artValues.put(MediaStore.Audio.Albums.ALBUM_ART, art.getPath());
                resolver.update(Uri.parse("content://media/external/audio/albumart"), artValues,
                        MediaStore.Audio.Media.ALBUM_ID + " = ?", new String[]{albumId});
            }
        }
        for (String line : rows("pictures.csv")) {
            // file,width,height,colour
            String[] fields = line.split(",", -1);
            File file = new File(root, fields[0]);
            writePng(file, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), fields[3]);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getPath());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.WIDTH, Integer.parseInt(fields[1]));
            values.put(MediaStore.Images.Media.HEIGHT, Integer.parseInt(fields[2]));
            values.put(MediaStore.Images.Media.SIZE, file.length());
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /** A tone of the given pitch, as 8-bit mono PCM at 8 kHz. */
    private static void writeWav(File file, int millis, int hz) throws IOException {
        int samples = millis * (RATE / 1000);
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE)
                .putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int n = 0; n < samples; n++) {
            wav.put((byte) (128 + 60 * Math.sin(2 * Math.PI * hz * n / RATE)));
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), wav.array());
    }

    private static void writePng(File file, int width, int height, String colour) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(colour).getRGB();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }
}
