/*
 * Shows an artist's albums in a RecyclerView with the artist's songs in a list below it. When
 * there are two or more albums, an "All Albums" entry built with id -1 is inserted at index 0 and
 * gets a 2x2 collage of up to four covers. mCurrentIds holds the album ids whose songs are listed:
 * a click on an album narrows it to that one id, and a null click restores every id. A
 * REFRESH_LIST callback queries the albums again and then either closes the activity, rebuilds the
 * albums and songs, or reloads only the songs.
 */
package com.sylevex.musike.Activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sylevex.musike.AlbumnData;
import com.sylevex.musike.MediaStoreHelper;
import com.sylevex.musike.NowPlayingHelper;
import com.sylevex.musike.R;
import com.sylevex.musike.SongsData;
import com.sylevex.musike.UtilHelper;
import com.sylevex.musike.albumnimages_recycler_adaptor;
import com.sylevex.musike.songsAdaptor;
import com.sylevex.musike.utils.PlayerNotificationManager;
import com.sylevex.musike.utils.ThemeUtils;

import java.util.ArrayList;

public class ArtistDetailsActivity extends BaseActivity
        implements albumnimages_recycler_adaptor.OnAlbumnItemClickListener, songsAdaptor.AdapterCallBackListener {

    private final static String TAG = "ArtistDetailActivity";
    String mArtistName;
    long mArtistId;
    private ArrayList<AlbumnData> mAlbumnData;
    /**
     * Album count from the latest query, not counting the "All Albums" entry; UpdateAlbumnDetails
     * compares it with a fresh count to detect a change.
     */
    long mTotalAlbumCount;
    /**
     * Album ids passed to the song query: every entry in mAlbumnData, or just the clicked album's
     * id.
     */
    long[] mCurrentIds;
    ArrayList<SongsData> msonglist;
    ContentResolver contentResolver;
    Cursor cursor;
    albumnimages_recycler_adaptor mAlbumAdapter;
    songsAdaptor msongsAdaptor;
    ListView msongsListView;
    View mBottomSheetView;
    BottomSheetBehavior sheetBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.NormalBaseTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_details);
        Intent intent = getIntent();
        mArtistId = intent.getLongExtra("artistId", 0);
        mArtistName = intent.getStringExtra("artistName");

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        setTitle(mArtistName);
        Log.d(TAG, "Artist Name: " + mArtistName);
        //Get all albumn images for the artist
        mAlbumnData = new ArrayList<>();
        // Fills mAlbumnData in place and returns the number of albums found.
        mTotalAlbumCount = MediaStoreHelper.GetAllMediaAlbumnsForArtist(mAlbumnData, this, mArtistId);

        // Must run after the album query, because it reads mAlbumnData and may insert the "All
        // Albums" entry into it.
        initRecyclerView();
        msongsListView = findViewById(R.id.songsListView);
        msonglist = new ArrayList<>();
        // initRecyclerView has already run, so with two or more albums the list includes the
        // inserted entry and its id -1 is among these ids.
        mCurrentIds = new long[mAlbumnData.size()];
        int k = 0;
        for (AlbumnData album : mAlbumnData) {
            mCurrentIds[k] = album.getId();
            ++k;
        }

        MediaStoreHelper.GetAllSongsForArtistAlbumn(mCurrentIds, mArtistId, this, msonglist);
        msongsAdaptor = new songsAdaptor(this, this, msonglist, songsAdaptor.SCREEN_ARTIST_DETAILS);
        msongsAdaptor.setCallback(this);
        msongsListView.setAdapter(msongsAdaptor);

        mBottomSheetView = findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(mBottomSheetView);
        NowPlayingHelper.setContext(this);
        NowPlayingHelper.setupBottomSheet(findViewById(R.id.bottom_sheet));

        myToolbar.setNavigationIcon(R.drawable.ic_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "On Resume called");
        NowPlayingHelper.setCurrentView(mBottomSheetView, this);
        // Any orientation other than landscape, including undefined, counts as portrait.
        boolean portraitMode = !(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        ThemeUtils.showTheme(findViewById(R.id.coordinatorLayout), portraitMode, getApplicationContext());
    }

    /**
     * These album ids are needed to get all songs from artist
     */
    private void getAlbumIdList() {

        // Rebuilds the ids from the current mAlbumnData, so the inserted "All Albums" entry, when
        // present, is included as well.
        mCurrentIds = new long[mAlbumnData.size()];
        int k = 0;
        for (AlbumnData album : mAlbumnData) {
            mCurrentIds[k] = album.getId();
            ++k;
        }
    }

    private void initRecyclerView() {
        Log.d(TAG, "initRecyclerView: init recyclerview");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        Log.d(TAG, "Album Count: "+ Integer.toString(mAlbumnData.size()));
        // The collage is built from the real covers before the placeholder is inserted, so its
        // "all" art value never goes into the collage.
        if( mAlbumnData.size() > 1) {
            Bitmap bmAll = GetCombinedBitMap(this, GetImageURls(mAlbumnData), 100, 100);
            // Placeholder entry built with -1 as its first argument, placed at index 0 so it comes
            // first in the album list.
            AlbumnData allAlbums = new AlbumnData(-1, "All Albums", "all", "all", "0");
            mAlbumnData.add(0, allAlbums);
            mAlbumAdapter = new albumnimages_recycler_adaptor(this, mAlbumnData, this);
            mAlbumAdapter.setAllAlbumsBitMap(bmAll);
        } else {
            mAlbumAdapter = new albumnimages_recycler_adaptor(this, mAlbumnData, this);
        }
        recyclerView.setAdapter(mAlbumAdapter);
    }

    /**
     * Collects each album's art path in list order; a missing path stays in the list as whatever
     * getAlbumart returns.
     */
    public  ArrayList<String> GetImageURls(ArrayList<AlbumnData> albumnData){
        ArrayList<String> ImageList = new ArrayList<>();
        for (int i=0; i< albumnData.size(); i++){
           ImageList.add(albumnData.get(i).getAlbumart());
        }
        return ImageList;
    }

    /**
     * Returns null for fewer than two paths. Otherwise it draws up to the first four covers onto a
     * square bitmap whose sides are size dp converted to pixels. Each cover is scaled whole into
     * the quadrants that getQuadrant assigns to it; for example, 3 paths put cover 1 at top-left
     * and bottom-right, cover 2 at top-right and cover 3 at bottom-left.
     */
    public Bitmap GetCombinedBitMap(Context context, ArrayList<String> paths, int size, int marginSize){
        if(paths.size() > 1) {
            // Five or more paths are capped at four covers.
            int max_itr = 4;
            if (paths.size() <= 4){
                max_itr = paths.size();
            }
            int width, height;
            width = (int) UtilHelper.convertDpToPixel(context, size);
            height = (int) UtilHelper.convertDpToPixel(context, size);
            Bitmap bmOverlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmOverlay);

            // Rect.Rect(left, top, right, bottom)
            ArrayList<Rect> rectangles = get4Rectangles(width, height);
            Paint defaultPaint = new Paint();
            int i = 0;
            while(i < max_itr){
                // A cover that cannot be decoded is replaced by the defaultmusic resource, so
                // every quadrant is drawn.
                Bitmap albumnImage = BitmapFactory.decodeFile(paths.get(i));
                if(albumnImage == null) {
                    albumnImage = BitmapFactory.decodeResource(getResources(), R.drawable.defaultmusic);
                }
                // The source rect covers the whole image, so the cover is scaled into its quadrant
                // rather than cropped.
                Rect img_rect = new Rect(0,0,albumnImage.getWidth(), albumnImage.getHeight());
                //get index for quadrant
                i = i + 1;
                ArrayList<Integer> quadrants = getQuadrant(i, max_itr);
                if (quadrants != null && quadrants.size() > 0) {
                    for(int j = 0; j<quadrants.size(); j++){
                        Rect singleRect = rectangles.get(quadrants.get(j));
                        canvas.drawBitmap(albumnImage, img_rect, singleRect, defaultPaint);
                    }
                }
            }
            return bmOverlay;
        } else
            return null;
    }

    /**
     * Returns the quadrant indexes (0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, in
     * get4Rectangles order) at which pattern slot j holds image number i. The result is null when
     * count is outside 2 to 4. For count 2 the default pattern {1,2,2,1} puts image 1 in diagonal
     * cells 0 and 3 and image 2 in cells 1 and 2.
     */
    public ArrayList<Integer> getQuadrant( int i, int count){
        ArrayList<Integer> quadrantRects = new ArrayList<>();
        int[] quadrant1 = new int[]{1, 2, 2, 1};
        int[] quadrant2 = new int[]{1, 2, 3, 1};
        int[] quadrant3 = new int[]{1, 2, 3, 4};
        int[] quadrant_sel = quadrant1;

        // Counts 2, 3 and 4 each pick one pattern; every pattern has four slots, so all four cells
        // get an image.
        if (count <= 4 && count > 1){
            if(count ==  3){
                quadrant_sel = quadrant2;
            } else if (count == 4){
                quadrant_sel = quadrant3;
            }
            for (int j = 0; j<quadrant_sel.length; j++) {
                if (i == quadrant_sel[j]) { // Fill all equivalent places
                    quadrantRects.add(new Integer(j));
                }
            }
            return quadrantRects;
        }
        return null;
    }

    /**
     * Splits the area into four cells using integer halves. With an odd size such as width 301,
     * the left cells span 0 to 150 and the right cells 150 to 301, so the right column is one
     * pixel wider.
     */
    public ArrayList<Rect> get4Rectangles(int width, int height) {
        ArrayList<Rect> rectangles = new ArrayList<>();
        //Top Left
        int top_left_l, top_left_t, top_left_r, top_left_b;
        top_left_l = 0;
        top_left_t = 0;
        top_left_r = width/2;
        top_left_b = height/2;
        Rect topleft = new Rect(top_left_l, top_left_t, top_left_r, top_left_b);
        rectangles.add(topleft);

        // Top Right
        int top_right_l, top_right_t, top_right_r, top_right_b;
        top_right_l = width/2;
        top_right_t = 0;
        top_right_r = width;
        top_right_b = height/2;
        Rect topright = new Rect(top_right_l, top_right_t, top_right_r, top_right_b);
        rectangles.add(topright);

        // Bottom Left
        int bottom_left_l, bottom_left_t, bottom_left_r, bottom_left_b;
        bottom_left_l = 0;
        bottom_left_t = height/2;
        bottom_left_r = width/2;
        bottom_left_b = height;
        Rect bottomleft = new Rect(bottom_left_l, bottom_left_t, bottom_left_r, bottom_left_b);
        rectangles.add(bottomleft);

        //Bottom Right
        int bottom_right_l, bottom_right_t, bottom_right_r, bottom_right_b;
        bottom_right_l = width/2;
        bottom_right_t = height/2;
        bottom_right_r = width;
        bottom_right_b = height ;
        Rect bottomright = new Rect(bottom_right_l, bottom_right_t, bottom_right_r, bottom_right_b);
        rectangles.add(bottomright);

        return rectangles;
    }



    @Override
    public void onItemClick(AlbumnData albumnData) {
        // A null album is treated as the "All Albums" choice and restores every id; any other
        // album narrows the songs to its single id.
        Log.d(TAG, "Clicked buddy");
        msonglist = new ArrayList<>();
        if (albumnData == null) {
            getAlbumIdList();
        } else {
            mCurrentIds = new long[1];
            mCurrentIds[0] = albumnData.getId();
        }
        ReloadSongs();
    }

    /**
     * Queries into a fresh list and copies it into the adapter, which keeps its own item list.
     */
    private void ReloadSongs() {
        msonglist = new ArrayList<>();
        MediaStoreHelper.GetAllSongsForArtistAlbumn(mCurrentIds, mArtistId, this, msonglist);
        msongsAdaptor.clear();
        msongsAdaptor.addAll(msonglist);
        msongsAdaptor.notifyDataSetChanged();
    }

    /**
     * Expects mAlbumnData fresh from a query, because it inserts the "All Albums" entry itself;
     * calling it twice on the same list would insert a second placeholder.
     */
    private void ReloadAlbums() {
        if(mAlbumnData.size() > 1) {
            Bitmap bmAll = GetCombinedBitMap(this, GetImageURls(mAlbumnData), 100, 100);
            AlbumnData allAlbums = new AlbumnData(-1, "All Albums", "all", "all", "0");
            mAlbumnData.add(0, allAlbums);
            mAlbumAdapter.setAllAlbumsBitMap(bmAll);
        } else{
            mAlbumAdapter.setAllAlbumsBitMap(null);
        }
        // Selection resets to position 0, which is "All Albums" when there are two or more albums,
        // matching the all-album ids restored afterwards.
        mAlbumAdapter.setCurrentSelPos(0);
        mAlbumAdapter.setItems(mAlbumnData);
        mAlbumAdapter.notifyDataSetChanged();
    }

    /**
     * Queries the albums again. A count of 0 sets the result and closes the activity. A changed
     * count replaces the album data, rebuilds the album list and lists every album's songs. An
     * unchanged count reloads only the songs for the current selection.
     */
    private void UpdateAlbumnDetails() {
        ArrayList<AlbumnData> albumnData = new ArrayList<>();
        int count = MediaStoreHelper.GetAllMediaAlbumnsForArtist(albumnData, this, mArtistId);
        if (count == 0) {
            UpdateActivityResult();
            finish();
        } else {
            // Only the count is compared, so albums replaced one for one leave the album list as
            // it was.
            if(count != mTotalAlbumCount) {
                Log.d(TAG, "Album Count Changed");
                mAlbumnData = albumnData;
                ReloadAlbums();
                mTotalAlbumCount = count;
                // Runs after ReloadAlbums, so with two or more albums the ids include the inserted
                // -1 entry, as in onCreate.
                getAlbumIdList();
                ReloadSongs();
                UpdateActivityResult();
            } else {
                ReloadSongs();
                UpdateActivityResult();
            }
        }
    }

    @Override
    public void OnSongAdaptorCallBack(int callbackType) {
        // Any callback type is logged, but only REFRESH_LIST does anything.
        Log.d(TAG, "REFRESH CALLED");
        if (callbackType == songsAdaptor.REFRESH_LIST) {
            // Check if there are more album details
            UpdateAlbumnDetails();
        }

    }

    /**
     * Same result contract as the album screen: RESULT_OK with "Refresh"=true, so the screen that
     * opened this one reloads.
     */
    public void UpdateActivityResult() {
        Intent intent = new Intent();
        intent.putExtra("Refresh", true);
        this.setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected int[] getObserverIds() {
        // Player event ids this screen handles in onReceivedPlayerNotification.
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
    protected void onReceivedPlayerNotification(int id, Object... params) {
        // Every handled event calls setPlayingSong so the song list re-marks the current track;
        // the branches differ only in their log text.
        super.onReceivedPlayerNotification(id, params);
        if (id == PlayerNotificationManager.start) {
            Log.d(TAG, "Player start");
            msongsAdaptor.setPlayingSong();

        } else if (id == PlayerNotificationManager.pause) {
            Log.d(TAG, "Player pause");
            msongsAdaptor.setPlayingSong();

        }  else if (id ==  PlayerNotificationManager.completion || id == PlayerNotificationManager.error) {
            msongsAdaptor.setPlayingSong();
            Log.d(TAG, "Player complete");
        }  else if (id == PlayerNotificationManager.stop) {
            Log.d(TAG, "Player stop");
            msongsAdaptor.setPlayingSong();

        }else if (id == PlayerNotificationManager.resume) {
            Log.d(TAG, "Player resume");
            msongsAdaptor.setPlayingSong();

        }
    }

}
