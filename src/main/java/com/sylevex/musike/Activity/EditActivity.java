package com.sylevex.musike.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sylevex.musike.ClipInfo;
import com.sylevex.musike.MediaStoreHelper;
import com.sylevex.musike.R;
import com.sylevex.musike.ringtoneCutter.AudioCutter;

import java.io.File;
import java.io.IOException;

/**
 * Sets the start and end markers of the song in the "ClipInfo" extra (times in seconds) and
 * returns the edited clip under the same name.
 */
public class EditActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "EditActivity";
    private ClipInfo mClipInfo;
    private SeekBar mStartBar;
    private SeekBar mEndBar;
    private TextView mStartText;
    private TextView mEndText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.NormalBaseTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.editor_markers_title);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mClipInfo = (ClipInfo) getIntent().getSerializableExtra("ClipInfo");
        File file = new File(mClipInfo.getPath());
        // The total duration is in microseconds, and 0 when the platform could not read the file.
        long length = mClipInfo.getTotalDuration() / 1000;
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
        if (length <= 0) {
            length = (long) (mClipInfo.getEndTime() * 1000);
        }

        ((TextView) findViewById(R.id.textSongName)).setText(file.getName());
        mStartText = findViewById(R.id.textStart);
        mEndText = findViewById(R.id.textEnd);
        mStartBar = findViewById(R.id.seekStart);
        mEndBar = findViewById(R.id.seekEnd);
        mStartBar.setMax((int) length);
        mEndBar.setMax((int) length);
        mStartBar.setProgress((int) (mClipInfo.getStartTime() * 1000));
        mEndBar.setProgress((int) (mClipInfo.getEndTime() * 1000));
        mStartBar.setOnSeekBarChangeListener(this);
        mEndBar.setOnSeekBarChangeListener(this);
        showTimes();

        findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showTimes();
    }

    private void showTimes() {
        mStartText.setText(getString(R.string.editor_start, MediaStoreHelper.GetTimeFromMilli(mStartBar.getProgress())));
        mEndText.setText(getString(R.string.editor_end, MediaStoreHelper.GetTimeFromMilli(mEndBar.getProgress())));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void onSave() {
        int start = mStartBar.getProgress();
        int end = mEndBar.getProgress();
        if (end <= start) {
            Toast.makeText(this, R.string.editor_end_before_start, Toast.LENGTH_SHORT).show();
            return;
        }
        mClipInfo.setStartTime(start / 1000.0);
        mClipInfo.setEndTime(end / 1000.0);
        mClipInfo.setDuration((end - start) / 1000);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ClipInfo", mClipInfo);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
