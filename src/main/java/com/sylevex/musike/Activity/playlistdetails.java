/*
 * Shows the songs of one playlist chosen by intent extras: in onCreate, built-in lists (recent
 * when PlayId is -1, favourites otherwise) come from PlayListHelper getters, and user playlists
 * are read through the ContentResolver. Each song can carry a clip marker of start and end
 * milliseconds; markers are applied by setMarkers, edited in EditActivity and written back by
 * saveClippedInfo. The list reloads on adapter refresh callbacks, on album or artist screens
 * returning Refresh, and on a playlistItemsChanged notification for this playlist id. Each reload
 * sets RESULT_OK with Refresh so the caller can update too, and the player events in
 * getObserverIds keep the adapter's playing-song highlight current.
 */
package com.sylevex.musike.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sylevex.musike.ClipInfo;
import com.sylevex.musike.MediaStoreHelper;
import com.sylevex.musike.NowPlayingHelper;
import com.sylevex.musike.PlayListHelper;
import com.sylevex.musike.R;
import com.sylevex.musike.SongsData;
import com.sylevex.musike.StorageUtil;
import com.sylevex.musike.songsAdaptor;
import com.sylevex.musike.utils.PlayerNotificationManager;
import com.sylevex.musike.utils.ThemeUtils;

import java.io.File;
import java.util.ArrayList;

public class playlistdetails extends BaseActivity implements songsAdaptor.AdapterCallBackListener {

    private boolean isBuiltIn = false;
    private long mPlayId;
    String mPlayName;
    private ListView mSongsListView;
    private ArrayList<SongsData> mSonglist;

    View mBottomSheetView;
    final String TAG = "playlistdetails";
    BottomSheetBehavior sheetBehavior;

    songsAdaptor msongsAdaptor;
    /**
     * Index of the song sent to EditActivity; the edit result carries only ClipInfo, so this is
     * how onActivityResult finds which song to update.
     */
    private int mCurrentEditPosition;

    SongsData TempSongdata;
    int temppos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTheme(R.style.NormalBaseTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playlistdetails);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // Falls back to 0 when the extra is absent.
        mPlayId = intent.getLongExtra("PlayId", 0);
        mPlayName = intent.getStringExtra("PlayName");
        isBuiltIn = intent.getBooleanExtra("inBuilt", false);

        mSonglist = new ArrayList<>();
        setTitle(mPlayName);
        mSonglist.clear();
        int lsize = 0;
        if(isBuiltIn == true) {
            if(mPlayId == -1) {
                lsize = PlayListHelper.getRecentCount();
                mSonglist = PlayListHelper.getPlaylistRecent();
            }
            else {
                lsize = PlayListHelper.getFavCount();
                mSonglist = PlayListHelper.getPlaylistFav();
            }
        }
        else{
            // Fills mSonglist in place and returns the number of songs found.
            lsize = PlayListHelper.getSongListForPlaylist(getContentResolver(),mSonglist, Long.toString(mPlayId));
        }

        mSongsListView = findViewById(R.id.ListViewPlayListDetails);
        // The adapter is created even for an empty list, since the player callbacks and
        // ReloadList use msongsAdaptor.
        if(lsize >0 )
            PlayListHelper.setMarkers(this, mPlayId, mSonglist);
        msongsAdaptor = new songsAdaptor(this, this,mSonglist,songsAdaptor.SCREEN_PLAYLIST_DETAILS, mPlayId);
        msongsAdaptor.setPlayListId(mPlayId);
        msongsAdaptor.setCallback(this);
        mSongsListView.setAdapter(msongsAdaptor);
        // Nested scrolling exists from API 21, so only then does the list take part in the
        // layout's nested scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSongsListView.setNestedScrollingEnabled(true);
        }

        msongsAdaptor.setListAndMenuListener(new songsAdaptor.ListAndMenuListeners() {
            @Override
            public void onMenuClick(SongsData songdata, int position, int menuitem) {
                // The marker item toggles: an already clipped song has its marker removed,
                // otherwise the clip editor opens.
                if(menuitem == R.id.itemGoArtist)
                    OnGoToArtist(songdata);
                else if (menuitem == R.id.itemGoAlbum)
                    OnGoToAlbumn(songdata);
                else if (menuitem == R.id.itemMarker && songdata.isClipped())
                    onItemRemoveMarker(songdata, position);
                else if (menuitem == R.id.itemMarker)
                    OnItemSetMarker(songdata, position);
            }
        });


        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code here executes on main thread after user presses button
                onBackPressed();
            }
        });

        mBottomSheetView = findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(mBottomSheetView);


        // Points the now-playing bottom sheet at this activity; onResume binds it again each time
        // the screen returns.
        NowPlayingHelper.setContext(this);
        NowPlayingHelper.setupBottomSheet(findViewById(R.id.bottom_sheet));


    }
    /**
     * Clearing sets the clip to not clipped with 0 and 0, then saves the whole list's markers and
     * redraws the rows.
     */
    void onItemRemoveMarker(SongsData songdata, int pos){
        if(songdata.isClipped()) {
            songdata.setClippedInfo(false, 0, 0);
            saveClippedInfo();
            msongsAdaptor.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the full marker set from the current list, recording playlist id, play order, song
     * id, start, end and list index for each clipped song. With no clipped songs the stored record
     * for this playlist is removed, so cleared markers do not come back on the next load.
     */
    void saveClippedInfo(){
        ArrayList<StorageUtil.ClippedData> clippedList = new ArrayList<>();
        SongsData sdata;
        for(int i = 0; i < mSonglist.size(); i++) {
            sdata = mSonglist.get(i);
            if(sdata.isClipped()) {
                clippedList.add(new StorageUtil.ClippedData(mPlayId, sdata.getPlayOrder(), sdata.getId(),
                        sdata.getStartTime(), sdata.getEndTime(), i));
            }
        }

        if(clippedList.size() >0 )
            new StorageUtil(this).saveClippedData(clippedList, mPlayId);
        else
            new StorageUtil(this).removeClippedData(mPlayId);
    }

    @Override
    public void onDestroy() {
        // Clears mAdView, a field inherited from BaseActivity.
        mAdView = null;
        super.onDestroy();
    }

    /**
     * Converts the stored milliseconds to seconds, clamps a negative start to 0 and uses 15 s when
     * the end is not after the start; an unmarked song with 0 and 0 opens as start 0, end 15,
     * duration 15. The duration is truncated to whole seconds.
     */
    void OnItemSetMarker(SongsData songdata,int currentEditPosition){
        mCurrentEditPosition = currentEditPosition;
        double startTime = ((double) songdata.getStartTime()) / 1000;
        double endTime =  ((double) songdata.getEndTime()) / 1000;
        if(startTime <=0)
            startTime = 0;
        if(endTime <= startTime)
            endTime = 15;
        double duration = endTime - startTime;
        ClipInfo clipInfo = new ClipInfo(songdata.getData(),startTime,endTime,(int)duration);
        // Fills the file details into clipInfo before it is put into the intent; the editor is
        // started whether or not this read succeeds.
        ReadParameters(clipInfo);
        Intent editActivity = new Intent(this, EditActivity.class);
        editActivity.putExtra("ClipInfo", clipInfo);
        startActivityForResult(editActivity,REQUEST_EDIT);
    }

    /**
     * Opens the file with MediaExtractor, selects the first track whose MIME type starts with
     * audio/, and copies file type, size, channel count, sample rate and duration into clipInfo.
     * Any exception is logged and false is returned, and the extractor is released in finally on
     * both paths.
     */
    public boolean ReadParameters(ClipInfo clipInfo)
    {
        MediaExtractor extractor = new MediaExtractor();
        File file = new File(clipInfo.getPath());
        try {
            int fileSize,channels,sampleRate;
            long totalDuration;


            String filePath = file.getPath();
            // The split argument is a regex, so the dot is escaped; /music/song.mp3 yields mp3,
            // and a path without a dot yields the whole path.
            String[] parts = filePath.split("\\.");
            String fileType = parts[parts.length-1];
            // File length is cast to int, so sizes above Integer.MAX_VALUE bytes do not fit.
            fileSize = (int)file.length();

            extractor.setDataSource(file.getPath());
            int numTracks = extractor.getTrackCount();
            int audioTrackIndex;
            MediaFormat format = null;
            for (audioTrackIndex = 0; audioTrackIndex < numTracks; ++audioTrackIndex) {
                MediaFormat formatTemp = extractor.getTrackFormat(audioTrackIndex);
                if (formatTemp.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    extractor.selectTrack(audioTrackIndex);
                    format = formatTemp;
                    break;
                }
            }
            // The loop only reaches numTracks when no break happened, meaning no audio track was
            // found.
            if (audioTrackIndex == numTracks) {
                throw new Exception("No audio track found in " + file);
            }
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            // durationUs is the MediaFormat duration key, in microseconds; getLong throws when the
            // key is absent, which lands in the catch and returns false.
            totalDuration = format.getLong("durationUs");

            clipInfo.setFileType(fileType);
            clipInfo.setFileSize(fileSize);
            clipInfo.setChannels(channels);
            clipInfo.setSampleRate(sampleRate);
            clipInfo.setTotalDuration(totalDuration);

            String parameters = "Parameters of file : " + clipInfo.getPath() + "\r\n" +
                    "File Type : " + fileType + "\r\n" +
                    "File Size : " + fileSize+"\r\n" +
                    "Channels : " + channels +"\r\n" +
                    "Sample Rate: " + sampleRate +"\r\n";

            Log.d(TAG,parameters);

            return true;
        }
        catch (Exception e)
        {
            Log.d(TAG,"Exception occured while Reading Parameters" + ": " + e);
        }
        finally {
            extractor.release();
        }
        return false;
    }

    @Override
    public void onResume(){
        super.onResume();

        Log.d(TAG, "On Resume called");
        NowPlayingHelper.setCurrentView(mBottomSheetView, this);

        boolean portrait = (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE); //specifying default orientation as portrait
        ThemeUtils.showTheme(findViewById(R.id.coordinatorLayout),portrait, getApplicationContext());

    }

    /**
     * Request codes that let onActivityResult tell the editor, album and artist screens apart.
     */
    private static final int REQUEST_EDIT = 2;
    private static final int REQUEST_GOTOALBUM = 3;
    private static final int REQUEST_GOTOARTIST = 4;


    /**
     * Replaces mSonglist, empties the adapter and refills it: -1 loads recent, -2 favourites, any
     * other id the stored playlist. An empty result still reports Refresh to the caller and then
     * finishes, since the screen has nothing to show.
     */
    public void ReloadList(){
        // A new list is needed because getSongListForPlaylist appends into the list it is given;
        // the built-in branches replace it with the returned list.
        mSonglist = new ArrayList<>();
        msongsAdaptor.clear();
        int lsize =0;
        if(mPlayId == -1) {
            lsize = PlayListHelper.getRecentCount();
            mSonglist = PlayListHelper.getPlaylistRecent();
        }
        else if(mPlayId == -2) {
            lsize = PlayListHelper.getFavCount();
            mSonglist = PlayListHelper.getPlaylistFav();
        }
        else {
            lsize = PlayListHelper.getSongListForPlaylist(getContentResolver(),mSonglist, Long.toString(mPlayId));
        }
        if(lsize > 0) {
            PlayListHelper.setMarkers(this, mPlayId, mSonglist);
            msongsAdaptor.addAll(mSonglist);
            msongsAdaptor.notifyDataSetChanged();
            UpdateActivityResult();
        }
        else{
            //finish playListDetails page because at this stage nothing can be played.
            UpdateActivityResult();
            finish();
        }
    }

    @Override
    public void OnSongAdaptorCallBack(int action)
    {
        if(action == songsAdaptor.REFRESH_LIST){
            //refresh List Callback
            Log.d(TAG, "refresh List Called");
            ReloadList();
        }
    }

    /**
     * Gives the calling screen RESULT_OK with Refresh set to true when this screen closes.
     */
    public void UpdateActivityResult(){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Refresh",true);
        setResult(Activity.RESULT_OK,returnIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "OnActivity Result");
        // Album and artist screens trigger a reload only when they report Refresh as true.
        if((requestCode == REQUEST_GOTOALBUM || requestCode == REQUEST_GOTOARTIST )&& resultCode == Activity.RESULT_OK){
            boolean refresh = intent.getBooleanExtra("Refresh",false);
            if(refresh == true){
                Log.d(TAG, "Refresh List");
                ReloadList();
            }

        }
        else if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK) {
            ClipInfo clipInfo = (ClipInfo) intent.getSerializableExtra("ClipInfo");
            SongsData songData = mSonglist.get(mCurrentEditPosition);
            songData.setClippedInfo(true,(int)(clipInfo.getStartTime()*1000),(int)(clipInfo.getEndTime()*1000));
            msongsAdaptor.notifyDataSetChanged();
            saveClippedInfo();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void OnGoToAlbumn(SongsData songData){
        long albumId = songData.getAlbumId();
        // Album art path is looked up by MediaStoreHelper and passed along with the album id and
        // name.
        String albumArt = MediaStoreHelper.GetAlbumArt(this, albumId);
        String albumName = songData.getAlbumnName();
        Intent goToAlbum = new Intent(this, AlbumnDetailsActivity.class);
        goToAlbum.putExtra("albumnId", albumId);
        goToAlbum.putExtra("albumnName",albumName);
        goToAlbum.putExtra("albumnArt",albumArt);
        startActivityForResult(goToAlbum, REQUEST_GOTOALBUM);
    }

    public void OnGoToArtist(SongsData songData){
        String artistName = songData.getArtist();
        long artistId = songData.getArtistId();
        Intent goToArtist = new Intent(this, ArtistDetailsActivity.class);
        goToArtist.putExtra("artistId",artistId);
        goToArtist.putExtra("artistName",artistName);
        startActivityForResult(goToArtist, REQUEST_GOTOARTIST);
    }


    /**
     * The seven player notification ids this screen subscribes to through BaseActivity.
     */
    @Override
    protected int[] getObserverIds() {
        return new int[]{
                PlayerNotificationManager.start,
                PlayerNotificationManager.pause,
                PlayerNotificationManager.stop,
                PlayerNotificationManager.resume,
                PlayerNotificationManager.completion,
                PlayerNotificationManager.playlistItemsChanged,
                PlayerNotificationManager.error
        };
    }

    /**
     * Every playback state event only refreshes the adapter's playing-song highlight;
     * playlistItemsChanged carries a playlist id and reloads only when it is this one.
     */
    @Override
    protected void  onReceivedPlayerNotification(int id, Object... args) {
        super.onReceivedPlayerNotification(id, args);

        if(id == PlayerNotificationManager.start){
            Log.d(TAG, "Player start");
            msongsAdaptor.setPlayingSong();
        }
        else if(id == PlayerNotificationManager.pause){
            Log.d(TAG, "Player pause");
            msongsAdaptor.setPlayingSong();
        }
        else if(id == PlayerNotificationManager.completion || id == PlayerNotificationManager.error){
            msongsAdaptor.setPlayingSong();
            Log.d(TAG, "Player complete");
        }
        else if(id == PlayerNotificationManager.stop){
            Log.d(TAG, "Player stop");
            msongsAdaptor.setPlayingSong();
        }
        else if(id == PlayerNotificationManager.resume){
            Log.d(TAG, "Player resume");
            msongsAdaptor.setPlayingSong();
        }
        else if(id == PlayerNotificationManager.playlistItemsChanged){
            // args[0] must be a Long, or the cast throws ClassCastException.
            Long playListId = (Long) args[0];
            // Comparing the Long with the long field unboxes it, so this is a value comparison
            // rather than a reference comparison.
            if(playListId == mPlayId) {
                ReloadList();
            }
        }

    }

}
