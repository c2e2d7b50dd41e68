/*
 * Lists the device's audio files, collected by MediaStoreHelper, in a ListView. Tapping one sets
 * it as the ringtone through RingToneActivity.setRingTone and closes the screen, while onResume
 * applies the current theme background.
 */
package com.sylevex.musike.Activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sylevex.musike.MediaStoreHelper;
import com.sylevex.musike.R;
import com.sylevex.musike.SongsData;
import com.sylevex.musike.songSelectAdaptor;
import com.sylevex.musike.utils.ThemeUtils;

import java.util.ArrayList;

public class SongSelectActivity extends AppCompatActivity implements songSelectAdaptor.SelectionListeners{

    ArrayList<SongsData> msongsList;
    songSelectAdaptor msongsAdaptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTheme(R.style.NormalBaseTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.songselectactivity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Select Music");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code here executes on main thread after user presses button
                onBackPressed();
            }
        });

        ListView simpleList = findViewById(R.id.simpleListView);

        msongsList = new ArrayList<SongsData>();

        // Fills msongsList in place, so the adapter created next sees the loaded songs.
        MediaStoreHelper.GetAllMediaMp3Files(this, msongsList);
        msongsAdaptor = new songSelectAdaptor(this, msongsList, this);
        simpleList.setAdapter(msongsAdaptor);
    }

    @Override
    public void onSongClick(SongsData songdata, int position) {
        // The selected song's id and data path go to the ringtone helper, then finish returns to
        // the calling screen.
        RingToneActivity.setRingTone(this,songdata.getId(), songdata.getData(), true, true);
        finish();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Any orientation other than landscape is treated as portrait; re-applied on every resume
        // so a theme change made elsewhere shows on return.
        boolean portrait = (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE); //specifying default orientation as portrait
        ThemeUtils.showTheme(findViewById(R.id.constraintlayout),portrait, getApplicationContext());

    }

    @Override
    public void onDestroy() {
        msongsList = null;
        msongsAdaptor = null;
        super.onDestroy();
    }

}
