/*
 * Shows the songs that MediaStoreHelper.GetAllMediaMp3Files collects, in a songsAdaptor set up for
 * the songs-list screen. The list reloads when the adapter reports a successful delete or tag
 * edit, or when an album or artist detail screen returns with a Refresh flag. Go-to-album and
 * go-to-artist menu choices open those detail screens for a result, and the floating button clears
 * the queue and queues the whole list. Player events only make the adapter redraw, so each row's
 * thumbnail follows playback.
 */
package com.sylevex.musike;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sylevex.musike.Activity.AlbumnDetailsActivity;
import com.sylevex.musike.Activity.ArtistDetailsActivity;
import com.sylevex.musike.utils.PlayerNotificationManager;

import java.util.ArrayList;

public class songsfragment extends BaseFragment implements songsAdaptor.AdapterCallBackListener  {
    final String TAG = "SongsFragment";
    /**
     * Valid only between onCreateView and onDestroyView; onDestroyView sets it to null.
     */
    songsAdaptor msongsAdaptor;
    /**
     * At first this is the adapter's own backing list. After ReloadList it is a separate list
     * holding the same songs.
     */
    ArrayList<SongsData> msongsList;
    ContentResolver contentResolver;
    Cursor cursor;
    Uri uri;
    private AdView mAdView;
    public songsfragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_songs, container, false);
        ListView songListView = view.findViewById(R.id.simpleListView);
        msongsList = new ArrayList<SongsData>();

        // The list is filled before the adapter is made, so the first draw already shows the
        // songs.
        MediaStoreHelper.GetAllMediaMp3Files(view.getContext(), msongsList);

        msongsAdaptor = new songsAdaptor(this.getActivity(), view.getContext(), msongsList,
                songsAdaptor.SCREEN_SONGS_LIST);
        msongsAdaptor.setCallback(this);
        // Only the artist and album item ids are handled. Any other id forwarded from the menu
        // does nothing on this screen.
        msongsAdaptor.setListAndMenuListener(new songsAdaptor.ListAndMenuListeners() {
            @Override
            public void onMenuClick(SongsData data, int position, int itemId) {
                if(itemId == R.id.itemGoArtist) {
                    OnGoToArtist(data);
                } else if(itemId == R.id.itemGoAlbum) {
                    OnGoToAlbumn(data);
                }
            }
        });
        songListView.setAdapter(msongsAdaptor);
        // setNestedScrollingEnabled exists only from API 21 (Lollipop), so the call is guarded by
        // the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Enable nested scrolling on ListView for Android Lollipop and above
            songListView.setNestedScrollingEnabled(true);

        }
        FloatingActionButton fab= view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"Fab clicked song Random");
                // The queue is emptied first. When the list holds no songs it stays empty and
                // nothing plays; otherwise the new queue starts at index 0, with true as the third
                // argument, unlike row taps.
                NowPlayingHelper.emptyQueue();
                if(!msongsList.isEmpty()) {
                    NowPlayingHelper.buildFreshQueue(msongsList,0, true, true);
                }
            }
        });
        return view;
    }
    @Override
    public void onDestroyView() {
        msongsAdaptor = null;
        super.onDestroyView();
    }

    /**
     * Request code 11 is matched in onActivityResult. The album art path is looked up again here
     * instead of read from the SongsData.
     */
    public void OnGoToAlbumn(SongsData data) {
        long albumnId = data.getAlbumId();
        String albumArt = MediaStoreHelper.GetAlbumArt(getContext(),albumnId);
        String albumnName= data.getAlbumnName();
        Intent intent = new Intent(getContext(), AlbumnDetailsActivity.class);
        intent.putExtra("albumnId", albumnId);
        intent.putExtra("albumnName", albumnName);
        intent.putExtra("albumnArt", albumArt);
        startActivityForResult(intent, 11);
    }

    /**
     * Request code 12 is matched in onActivityResult.
     */
    public void OnGoToArtist(SongsData data) {
        String artist = data.getArtist();
        long artistId = data.getArtistId();
        Intent intent = new Intent(getContext(), ArtistDetailsActivity.class);
        intent.putExtra("artistId", artistId);
        intent.putExtra("artistName", artist);
        startActivityForResult(intent,12);
    }

    @Override
    public void OnSongAdaptorCallBack(int action) {
        if(action ==songsAdaptor.REFRESH_LIST) {
            ReloadList();
        }
    }

    public void ReloadList() {
        Log.d(TAG,"refresh List Called");
        // A new list is made and copied into the adapter, even when the query finds no songs, so
        // deleting the last song empties the list.
        msongsList = new ArrayList<SongsData>();
        // Uses getView() and msongsAdaptor, so it must run only while the fragment's view exists.
        MediaStoreHelper.GetAllMediaMp3Files(getView().getContext(), msongsList);
        msongsAdaptor.clear();
        msongsAdaptor.addAll(msongsList);
        msongsAdaptor.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG,"OnActivity Result");
        // Only the two detail-screen request codes with RESULT_OK are considered. A reload happens
        // only when the returned intent carries Refresh set to true, which defaults to false.
        if ((requestCode == 11 ||requestCode == 12) && resultCode == Activity.RESULT_OK) {
            boolean refresh = data.getBooleanExtra("Refresh",false);
            if(refresh) {
                Log.d(TAG,"Refresh List");
                ReloadList();
            }
        }
    }

    // =================================================
    // =================================================
    // ==============NOTIFICATION LOGICS================
    // =================================================
    // =================================================

    @Override
    protected int[] getObserverIds() {
        // The six player events that onReceivedPlayerNotification below reacts to.
        return new int[] {PlayerNotificationManager.start,
                PlayerNotificationManager.pause,
                PlayerNotificationManager.stop,
                PlayerNotificationManager.resume,
                PlayerNotificationManager.completion,
                PlayerNotificationManager.error};
    }

    @Override
    protected void onReceivedPlayerNotification(int eventID, Object... args) {
        super.onReceivedPlayerNotification(eventID, args);
        // Every branch makes the same redraw call and they differ only in the log text. The redraw
        // lets rows switch between the playing, paused and idle thumbnails.
        if(eventID == PlayerNotificationManager.start) {
            Log.d(TAG,"Player start");
            msongsAdaptor.setPlayingSong();
        } else if(eventID == PlayerNotificationManager.pause) {
            Log.d(TAG,"Player pause");
            msongsAdaptor.setPlayingSong();
        } else if(eventID == PlayerNotificationManager.completion || eventID ==PlayerNotificationManager.error) {
            msongsAdaptor.setPlayingSong();
            Log.d(TAG,"Player complete");
        } else if(eventID == PlayerNotificationManager.stop) {
            Log.d(TAG,"Player stop");
            msongsAdaptor.setPlayingSong();
        } else if(eventID == PlayerNotificationManager.resume) {
            Log.d(TAG,"Player resume");
            msongsAdaptor.setPlayingSong();
        }
    }

    @Override
    protected int getLayoutId() {
        // The same layout that onCreateView inflates.
        return R.layout.fragment_songs;
    }
}
