package com.sylevex.musike.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sylevex.musike.MediaStoreHelper;
import com.sylevex.musike.R;

/**
 * An editor that picks a span of a song with a start and an end bar, in milliseconds, and saves it.
 */
public abstract class SpanEditActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    private SeekBar mStartBar;
    private SeekBar mEndBar;
    private TextView mStartText;
    private TextView mEndText;

    /**
     * Shows the layout with the title in its toolbar, whose back arrow leaves the editor.
     */
    protected void onCreate(Bundle savedInstanceState, int layout, int title) {
        // Set before super.onCreate and setContentView, so the views take the theme.
        setTheme(R.style.NormalBaseTheme);
        super.onCreate(savedInstanceState);
        setContentView(layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Sets both bars up to length and at start and end, and starts taking the save button.
     */
    protected void showSpan(int length, int start, int end) {
        // Must run after onCreate has set the layout. The bars and texts stay null until this
        // runs, and the save button does nothing before it.
        mStartText = findViewById(R.id.textStart);
        mEndText = findViewById(R.id.textEnd);
        mStartBar = findViewById(R.id.seekStart);
        mEndBar = findViewById(R.id.seekEnd);
        mStartBar.setMax(length);
        mEndBar.setMax(length);
        // SeekBar keeps progress within 0 to max, so a marker beyond length shows at the end. The
        // listeners are not attached yet, so showTimes is called explicitly below.
        mStartBar.setProgress(start);
        mEndBar.setProgress(end);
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
        // Fires for user drags and program changes alike. The bars are not held apart while
        // dragging; their order is only checked on save.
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

    /**
     * The end must come strictly after the start. Equal values, such as 5000 and 5000, are refused
     * with a message and nothing is saved.
     */
    protected void onSave() {
        int start = mStartBar.getProgress();
        int end = mEndBar.getProgress();
        if (end <= start) {
            Toast.makeText(this, R.string.editor_end_before_start, Toast.LENGTH_SHORT).show();
            return;
        }
        save(start, end);
    }

    /**
     * Saves the span from start to end, which ends after it starts.
     */
    protected abstract void save(int start, int end);
}
