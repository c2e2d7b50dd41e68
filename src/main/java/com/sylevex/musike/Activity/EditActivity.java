package com.sylevex.musike.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.sylevex.musike.ClipInfo;
import com.sylevex.musike.R;
import com.sylevex.musike.ringtoneCutter.AudioCutter;

import java.io.File;
import java.io.IOException;

/**
 * Sets the start and end markers of the song in the "ClipInfo" extra (times in seconds) and
 * returns the edited clip under the same name.
 */
public class EditActivity extends SpanEditActivity {
    private static final String TAG = "EditActivity";
    private ClipInfo mClipInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, R.layout.activity_edit, R.string.editor_markers_title);

        // The caller must put a ClipInfo under "ClipInfo"; without it, getPath throws here.
        mClipInfo = (ClipInfo) getIntent().getSerializableExtra("ClipInfo");
        File file = new File(mClipInfo.getPath());
        // The total duration is in microseconds, and 0 when the platform could not read the file.
        long length = mClipInfo.getTotalDuration() / 1000;
        // Tries the stored duration first, then reads the file itself. Example: 185000000 µs
        // becomes 185000 ms.
        if (length <= 0) {
            try {
                AudioCutter cutter = AudioCutter.open(file);
                if (cutter != null) {
                    length = cutter.getDurationMs();
                }
            } catch (IOException e) {
                Log.d(TAG, "Unable to read " + file + ": " + e);
            }
        }
        // Last resort: the end marker becomes the length, so the end bar starts at its maximum.
        if (length <= 0) {
            length = (long) (mClipInfo.getEndTime() * 1000);
        }

        ((TextView) findViewById(R.id.textSongName)).setText(file.getName());
        // Milliseconds in an int cover spans of up to about 24 days.
        showSpan((int) length, (int) (mClipInfo.getStartTime() * 1000), (int) (mClipInfo.getEndTime() * 1000));
    }

    @Override
    protected void save(int start, int end) {
        // Converts the bars back to seconds, so 12345 ms is stored as 12.345.
        mClipInfo.setStartTime(start / 1000.0);
        mClipInfo.setEndTime(end / 1000.0);
        // Integer division keeps whole seconds only: a 5500 ms span is stored as 5.
        mClipInfo.setDuration((end - start) / 1000);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ClipInfo", mClipInfo);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
