/*
 * Shows the current play queue from NowPlayingHelper in a list and lets the user edit it. onCreate
 * binds a songsAdaptor in queue mode to the queue. The floating button empties the queue and the
 * item menu removes one entry; both edits change NowPlayingHelper first and then call RefreshList
 * to reload the adapter from it. Player events named in getObserverIds arrive in
 * onReceivedPlayerNotification, which asks the adapter to re-mark the playing song. onResume
 * scrolls to the current queue position and reapplies the theme for the orientation.
 */
package com.sylevex.musike.Activity;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sylevex.musike.NowPlayingHelper;
import com.sylevex.musike.R;
import com.sylevex.musike.SongsData;
import com.sylevex.musike.songsAdaptor;
import com.sylevex.musike.utils.PlayerNotificationManager;
import com.sylevex.musike.utils.ThemeUtils;

import java.util.ArrayList;

public class QueueActivity extends BaseActivity
        implements songsAdaptor.ListAndMenuListeners {

    final String TAG = "QueueFragment";

    public QueueActivity() {

    }

    songsAdaptor msongsAdaptor;
    ListView msongsListView;
    ArrayList<SongsData> msongsList;
    Uri uri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the window and the views
        // below are built with it.
        setTheme(R.style.NormalBaseTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Queue");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        msongsListView = findViewById(R.id.QueueListView);

        // The adapter starts from the queue as it stands now; later changes reach it only through
        // RefreshList.
        msongsList = NowPlayingHelper.getQueue();
        // The adapter is given this activity twice, as its activity and as its context.
        msongsAdaptor = new songsAdaptor(this, this, msongsList, songsAdaptor.SCREEN_QUEUE);
        msongsAdaptor.setListAndMenuListener(this);
        msongsListView.setAdapter(msongsAdaptor);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Fab clicked queue");
                NowPlayingHelper.emptyQueue();
                RefreshList();

            }
        });


    }

    @Override
    public void onResume() {
        Log.d(TAG, "Program Resumed");
        int position = NowPlayingHelper.getQueuePosition();
        // Position 0 is skipped since the list already opens at its top; any larger value scrolls
        // that row into view.
        if (position > 0) {
            msongsListView.setSelection(position);
        }
        super.onResume();
        Log.d(TAG, "On Resume called");
        // Any orientation other than landscape counts as portrait, an undefined one included.
        boolean isportrait = !(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        ThemeUtils.showTheme(findViewById(R.id.constraintlayout), isportrait, getApplicationContext());
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "View Destroyed");
        msongsListView = null;
        msongsAdaptor = null;
        super.onDestroy();
    }


    /**
     * Reloads the adapter from NowPlayingHelper's queue: the adapter is emptied, refilled with the
     * fetched list and told to redraw. Callers change the queue first and then call this.
     */
    public void RefreshList() {

        msongsList = NowPlayingHelper.getQueue();
        Log.d(TAG, "Lenght of Queue: " + msongsList.size());
        msongsAdaptor.clear();
        msongsAdaptor.addAll(msongsList);
        msongsAdaptor.notifyDataSetChanged();


    }

    @Override
    public void onMenuClick(SongsData songsData, int pos, int itemClick) {
        // Only the remove item changes the queue; pos is the row index the adapter reports, which
        // is passed straight to removeFromQueue.
        switch (itemClick) {
            case R.id.itemPlay:
                Log.d(TAG, "Play Clicked");

                break;
            case R.id.itemRemove:
                Log.d(TAG, "Remove Clicked Pos: " + pos);
                NowPlayingHelper.removeFromQueue(pos);
                RefreshList();
                break;

        }

    }


    @Override
    protected int[] getObserverIds() {
        // Names the six player events this activity handles in onReceivedPlayerNotification.
        return new int[]{
                PlayerNotificationManager.start,
                PlayerNotificationManager.pause,
                PlayerNotificationManager.stop,
                PlayerNotificationManager.resume,
                PlayerNotificationManager.completion,
                PlayerNotificationManager.error
        };
    }


    @Override
    protected void onReceivedPlayerNotification(int id, Object... args) {
        // The base handler runs first. After that, every listed event makes the adapter recompute
        // which row shows as playing, so start, pause, stop, resume, completion and error differ
        // only in their log line.
        super.onReceivedPlayerNotification(id, args);
        if (id == PlayerNotificationManager.start) {
            Log.d(TAG, "Player start");
            msongsAdaptor.setPlayingSong();
        } else if (id == PlayerNotificationManager.pause) {
            Log.d(TAG, "Player pause");
            msongsAdaptor.setPlayingSong();
        } else if (id == PlayerNotificationManager.completion
                || id == PlayerNotificationManager.error) {
            msongsAdaptor.setPlayingSong();
            Log.d(TAG, "Player complete");
        } else if (id == PlayerNotificationManager.stop) {
            Log.d(TAG, "Player stop");
            msongsAdaptor.setPlayingSong();
        } else if (id == PlayerNotificationManager.resume) {
            Log.d(TAG, "Player resume");
            msongsAdaptor.setPlayingSong();
        }
    }


}
