package com.sylevex.musike.ringtoneCutter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.sylevex.musike.Activity.SpanEditActivity;
import com.sylevex.musike.MediaStoreHelper;
import com.sylevex.musike.R;
import com.sylevex.musike.UtilHelper;

import java.io.File;
import java.io.IOException;

/**
 * Ringtone editor: picks a span of the file given under "file_path", writes it to a new file in
 * the ringtones folder, adds that to the media store as a ringtone and makes it the default one.
 */
public class RingdroidEditActivity extends SpanEditActivity {
    private static final String TAG = "RingdroidEditActivity";
    private File mFile;
    private AudioCutter mCutter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, R.layout.activity_ringdroid_edit, R.string.editor_ringtone_title);

        mFile = new File(getIntent().getStringExtra("file_path"));
        long length = 0;
        try {
            mCutter = AudioCutter.open(mFile);
        } catch (IOException e) {
            Log.d(TAG, "Unable to read " + mFile + ": " + e);
        }
        if (mCutter != null) {
            length = mCutter.getDurationMs();
        } else {
            // Files that can't be cut still show their length when the platform can read it.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(mFile.getPath());
                length = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                retriever.release();
            } catch (Exception e) {
                Log.d(TAG, "Unknown length of " + mFile + ": " + e);
            }
        }

        ((TextView) findViewById(R.id.textFileName)).setText(mFile.getName());
        ((TextView) findViewById(R.id.textLength)).setText(getString(R.string.editor_length, MediaStoreHelper.GetTimeFromMilli(length)));
        showSpan((int) length, 0, (int) length);
    }

    @Override
    protected void onSave() {
        // Without a cutter, onSave never reaches save; the toast tells the user instead.
        if (mCutter == null) {
            Toast.makeText(this, R.string.editor_cannot_cut, Toast.LENGTH_SHORT).show();
            return;
        }
        super.onSave();
    }

    @Override
    protected void save(int start, int end) {
        String name = mFile.getName();
        // The extension is dropped only when the dot is not the first character, so a name like
        // ".ogg" is kept whole.
        if (name.lastIndexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        try {
            File out;
            try {
                out = newFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), name);
            } catch (IOException e) {
                // Scoped storage may refuse the shared folder; the app's own folder always takes it.
                out = newFile(getExternalFilesDir(Environment.DIRECTORY_RINGTONES), name);
            }
            long duration = mCutter.cut(start, end, out);
            // Both extensions are 4 characters, so this strips the extension and leaves, for
            // example, "Song Ringtone 2".
            String title = out.getName().substring(0, out.getName().length() - 4);
            Uri uri = addRingtone(out, title, duration);
            if (uri == null) {
                // This goes to the same log and toast as an I/O failure; the written file stays on
                // disk.
                throw new IOException("The media store did not take " + out);
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
            Toast.makeText(this, getString(R.string.editor_ringtone_set, title), Toast.LENGTH_SHORT).show();
            finish();
        } catch (IOException e) {
            Log.d(TAG, "Unable to save the ringtone: " + e);
            Toast.makeText(this, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new, still empty file in dir named after the song, numbered when the name is taken.
     */
    private File newFile(File dir, String name) throws IOException {
        dir.mkdirs();
        // Names run "Song Ringtone.mp3", then "Song Ringtone 2.mp3", "Song Ringtone 3.mp3" and so
        // on.
        File file = new File(dir, name + " Ringtone" + mCutter.getExtension());
        for (int i = 2; file.exists(); i++) {
            file = new File(dir, name + " Ringtone " + i + mCutter.getExtension());
        }
        // If another file appears between the exists check and here, this fails rather than
        // overwriting that file.
        if (!file.createNewFile()) {
            throw new IOException("Unable to create " + file);
        }
        return file;
    }

    /**
     * Inserts the file's row, or updates it where the media store already indexed the new file.
     */
    private Uri addRingtone(File file, String title, long duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mCutter.getMimeType());
        // The size is read after the cut, so it is the written file's length.
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        ContentResolver resolver = getContentResolver();
        // Looking up the path first means a row the media scanner already added is not duplicated.
        Uri uri = UtilHelper.getAudioContentUri(file.getAbsolutePath(), this);
        if (uri != null) {
            resolver.update(uri, values, null, null);
            return uri;
        }
        // Both folders that the file may be in are on external storage.
        return resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }
}
