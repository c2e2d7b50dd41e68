/*
 * Sets a song as the phone's default ringtone, either directly or through the ringtone editor, and
 * obtains the write-settings permission this needs. setRingTone is the core: with permission it
 * opens RingdroidEditActivity with the file path or stores the song's MediaStore URI through
 * setRingManager; without it, it can start this activity, which sends the user to the system
 * write-settings screen. On return, onActivityResult retries setRingTone with launchActivity
 * false, so a second refusal ends in a toast rather than another round trip, and the activity
 * finishes. ProvideRingToneMakerChoice is the popup where the user picks editor or direct set.
 */
package com.sylevex.musike.Activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sylevex.musike.R;
import com.sylevex.musike.ringtoneCutter.RingdroidEditActivity;

public class RingToneActivity extends AppCompatActivity {
    private static String TAG = "RingToneActivity";
    /**
     * The song and mode to apply, copied from the launching intent so the retry in
     * onActivityResult can reuse them; a missing SongId reads as 0.
     */
    long songId;
    String songPath;
    boolean UseEditor = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        Intent intent = getIntent();
        songId = intent.getLongExtra("SongId", 0);
        songPath = intent.getStringExtra("SongPath");
        UseEditor = intent.getBooleanExtra("UseEditor", false);
        // Opening the settings screen is posted to this thread's message queue rather than run
        // inline, so it happens after onCreate returns.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        openAndroidPermissionsMenu();

                    }
                }, 0);


    }


    private void openAndroidPermissionsMenu() {
        // Below M nothing opens; setRingTone only starts this activity when
        // checkSystemWritePermission returns false, which cannot happen there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            // On return, neither request code 1 nor the result code is checked; setRingTone reads
            // the permission again instead.
            startActivityForResult(intent, 1);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        Log.d(TAG, "OnActivity Result");
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // launchActivity is false here so that, if permission is still missing,
                        // setRingTone shows a toast instead of starting this activity again.
                        setRingTone(RingToneActivity.this, songId, songPath, false, UseEditor);

                    }
                }, 0);

        // finish is requested before the posted retry runs, since that runnable only executes
        // after this method returns.
        RingToneActivity.this.finish();
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Before M, writing system settings needs no runtime grant, so the check reports true.
     */
    private static boolean checkSystemWritePermission(Context context) {
        boolean retVal = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            retVal = Settings.System.canWrite(context);
        return retVal;
    }

    /**
     * Shows a centred, focusable popup that also closes on an outside touch. Confirm opens the
     * editor and the negative button sets the ringtone directly; both pass launchActivity true, so
     * a missing permission leads to the settings screen.
     */
    public static void ProvideRingToneMakerChoice(final Context context, final long song_id, final String filePath) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.confirmdialog, null);
        final Button buttonConfirm = popupView.findViewById(R.id.buttonConfirm);
        final Button buttonCancel = popupView.findViewById(R.id.buttonCancel);

        TextView textViewHeading = popupView.findViewById(R.id.textViewHeading);
        TextView textViewDesc = popupView.findViewById(R.id.textViewDesc);


        textViewHeading.setText("Set RingTone");
        textViewDesc.setText(R.string.ringtone_content);
        buttonConfirm.setText(R.string.ringtone_positive_text);
        buttonCancel.setText(R.string.ringtone_negative_text);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        popupWindow.setOutsideTouchable(true);

        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);


        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                setRingTone(context, song_id, filePath, true, true);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setRingTone(context, song_id, filePath, true, false);
                popupWindow.dismiss();
            }
        });


    }

    private static void setRingManager(Context context, long song_id, String songPath) {
        // The MediaStore audio collection for the path is chosen and the song id appended, e.g. id
        // 42 gives that collection's URI ending in /42, which becomes the default ringtone.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(songPath);
        Uri newUri = ContentUris.withAppendedId(uri, song_id);
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
    }


    public static void setRingToneChoice(Context context, long song_id, String songPath) {
        ProvideRingToneMakerChoice(context, song_id, songPath);
    }

    /**
     * Permission is checked first on every call. With it, the editor gets only the file path while
     * the direct path uses song_id. Without it, launchActivity true starts RingToneActivity with
     * the song and the editor choice as extras, and false only shows a failure toast.
     */
    public static void setRingTone(Context context, long song_id, String songPath, boolean launchActivity, boolean useEditor) {
        boolean canWrite = checkSystemWritePermission(context);
        if (canWrite) {
            if (useEditor) {
                Intent intent = new Intent(context, RingdroidEditActivity.class);
                intent.putExtra("file_path", songPath);
                intent.putExtra("was_get_content_intent", false);
                context.startActivity(intent);
            } else {
                setRingManager(context, song_id, songPath);
                Toast.makeText(context, "Set as ringtone successfully ", Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            if (launchActivity) {

                Intent intent = new Intent(context, RingToneActivity.class);
                intent.putExtra("SongId", song_id);
                intent.putExtra("SongPath", songPath);
                intent.putExtra("UseEditor", useEditor);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "Unable to Complete Operation", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

}
