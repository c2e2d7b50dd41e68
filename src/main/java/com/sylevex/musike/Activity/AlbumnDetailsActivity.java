/*
 * Shows the songs of one album, identified by the "albumnId", "albumnName" and "albumnArt" extras,
 * as a list under a circular album-art header, over a blurred background and with a now-playing
 * bottom sheet. The songs are queried through MediaStoreHelper into msonglist, which feeds
 * songsAdaptor. Two things reload the list through ReloadList: a REFRESH_LIST callback from the
 * adapter, and a "Refresh" result from an activity started with request code 11 or 12. ReloadList
 * also sets this activity's own result, so the screen that opened it can refresh as well. Player
 * events refresh the adapter's playing-song marker.
 */
package com.sylevex.musike.Activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sylevex.musike.MediaStoreHelper;
import com.sylevex.musike.NowPlayingHelper;
import com.sylevex.musike.R;
import com.sylevex.musike.SongsData;
import com.sylevex.musike.songsAdaptor;
import com.sylevex.musike.utils.FastBlur;
import com.sylevex.musike.utils.GlideApp;
import com.sylevex.musike.utils.PlayerNotificationManager;

import java.util.ArrayList;

public class AlbumnDetailsActivity extends BaseActivity implements songsAdaptor.AdapterCallBackListener {

    //vars
    final String TAG = "AlbumnDetailsActivity";
    /**
     * Album id from the "albumnId" extra, or 0 when the extra is missing; ReloadList queries with
     * it again.
     */
    long malbumnId;
    /**
     * Holds the songs the adapter starts with. ReloadList puts a new list here and copies its
     * items into the adapter, so the FAB handler always reads the latest query.
     */
    ArrayList<SongsData> msonglist;
    ContentResolver contentResolver;
    Cursor cursor;
    songsAdaptor msongsAdaptor;
    ListView msongsListView;
    View mBottomSheetView;
    BottomSheetBehavior sheetBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before setContentView, so the views inflated from the layout use it.
        setTheme(R.style.NormalBaseTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albumn_details1);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        Intent intent = getIntent();
        malbumnId = intent.getLongExtra("albumnId", 0);
        String albumnName = intent.getStringExtra("albumnName");
        String albumnArt = intent.getStringExtra("albumnArt");
        setTitle(albumnName);
        msongsListView = findViewById(R.id.ListViewAlbumnDetails);
        msonglist = new ArrayList<>();
        // Fills msonglist in place; the returned count is ignored here and is only used by
        // ReloadList.
        MediaStoreHelper.GetAllSongsForAlbumn(msonglist, this, malbumnId);
        msongsAdaptor = new songsAdaptor(this, this, msonglist, songsAdaptor.SCREEN_ALBUM_DETAILS);

        // With the callback set, the adapter's events reach OnSongAdaptorCallBack, which is where
        // a REFRESH_LIST leads to a reload.
        msongsAdaptor.setCallback(this);
        msongsListView.setAdapter(msongsAdaptor);
        // Only the "go to artist" menu item is handled here; any other menu id is ignored.
        msongsAdaptor.setListAndMenuListener(new songsAdaptor.ListAndMenuListeners() {
            @Override
            public void onMenuClick(SongsData songsData, int position, int menuLayout) {
                if (menuLayout == R.id.itemGoArtist) {
                    OnGoToArtist(songsData);
                }
            }
        });

        // Inflated without a parent and added as a ListView header, so it scrolls together with
        // the songs.
        View header = getLayoutInflater().inflate(R.layout.album_details_header, null);
        ImageView im = header.findViewById(R.id.imageView);
        // A null or undecodable art path falls back to the defaultmusic drawable before the image
        // is circle-cropped.
        selectloadAlbumArt(albumnArt, im);
        msongsListView.addHeaderView(header);

        //Bottom Sheet Initialize
        mBottomSheetView = findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(mBottomSheetView);
        // The class-level now-playing helper gets this activity as its context before the bottom
        // sheet is set up.
        NowPlayingHelper.setContext(this);

        NowPlayingHelper.setupBottomSheet(findViewById(R.id.bottom_sheet));
        //BlurBg
        ImageView ivBlurBg = findViewById(R.id.iv_blur_bg);
        //check if image is there
        if (checkAlbumImage(albumnArt)) {
            // The art path decoded, so the cover is blurred into the background.
            loadBackgroundImage(albumnArt, ivBlurBg);
        } else {
            // No usable art, so the bundled default background is blurred instead.
            loadBackgrounddefault(ivBlurBg);
        }

        // Back listener
        myToolbar.setNavigationIcon(R.drawable.ic_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //FAB layout changes
        double deviceheight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        FloatingActionButton nowPlayingFAB = findViewById(R.id.fab);
        FrameLayout.LayoutParams fabLayoutParams = (FrameLayout.LayoutParams) nowPlayingFAB.getLayoutParams();
        // Keeps 20% of the screen height as the FAB's bottom margin; for example, 2000 px gives
        // 2000 - 0.8*2000 = 400 px.
        deviceheight = deviceheight - 0.8 * deviceheight;
        fabLayoutParams.bottomMargin = (int) deviceheight;
        nowPlayingFAB.setLayoutParams(fabLayoutParams);

        nowPlayingFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Fab clicked song Random");
                // An empty album does nothing; otherwise a queue is built from the whole album
                // list.
                if (!msonglist.isEmpty()) {
                    NowPlayingHelper.buildFreshQueue(msonglist, 0, true, true);
                }
            }
        });

    }


    ///methods
    private void loadBackgroundImage(String albumnArt, ImageView ivBlurBg) {
        // Loads the art file as a center-cropped bitmap, passes it through FastBlur.doBlur and
        // shows the result. A failed load is ignored, so the background view keeps whatever it
        // already shows.
        GlideApp.with(this)
                .asBitmap()
                .centerCrop()
                .error(R.drawable.default_song_cover)
                .placeholder(R.drawable.default_song_cover)
                .load(albumnArt)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Bitmap blurredBitmap = FastBlur.doBlur(resource, 50, true);

                        //set blur bitmap
                        ivBlurBg.setImageBitmap(blurredBitmap);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // do nothing
                    }
                });
    }

    /**
     * Same blur pipeline as loadBackgroundImage, but the source is the bundled
     * defaultalbumbackground resource.
     */
    private void loadBackgrounddefault(ImageView ivBlurBg) {
        GlideApp.with(this)
                .asBitmap()
                .centerCrop()
                .error(R.drawable.default_song_cover)
                .placeholder(R.drawable.default_song_cover)
                .load(R.drawable.defaultalbumbackground)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Bitmap blurredBitmap = FastBlur.doBlur(resource, 50, true);

                        //set blur bitmap
                        ivBlurBg.setImageBitmap(blurredBitmap);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // do nothing
                    }
                });
    }

    /**
     * Decodes the art file synchronously into a Drawable. When the path is null or the decode
     * fails, defaultmusic is used; either way the drawable goes through the circle-crop loader.
     */
    private void selectloadAlbumArt(String albumnArt, ImageView im) {
        if (albumnArt != null) {
            Drawable draw = Drawable.createFromPath(albumnArt);
            if (draw == null) {
                draw = getResources().getDrawable(R.drawable.defaultmusic);
                loadAlbumArt(draw, im);
            } else
                loadAlbumArt(draw, im);
        } else {
            Drawable draw = getResources().getDrawable(R.drawable.defaultmusic);
            loadAlbumArt(draw, im);
        }

    }

    /**
     * Returns true only when the path is non-null and Drawable.createFromPath decodes it, so an
     * existing but unreadable file counts as having no image.
     */
    private boolean checkAlbumImage(String albumnArt) {
        if (albumnArt != null) {
            Drawable draw = Drawable.createFromPath(albumnArt);
            if (draw != null)
                return true;
            else
                return false;
        } else
            return false;

    }

    /**
     * Glide receives a Drawable that is already decoded and only applies the circle crop and the
     * fallback drawables.
     */
    private void loadAlbumArt(Drawable draw, ImageView im) {
        GlideApp.with(this)
                .load(draw)
                .circleCrop()
                .error(R.drawable.defaultmusic)
                .placeholder(R.drawable.defaultmusic)
                .into(im);
    }

    /**
     * Uses request code 12, which onActivityResult accepts, so changes made on the artist screen
     * can refresh this album.
     */
    public void OnGoToArtist(SongsData songsData) {
        String artistName = songsData.getArtist();
        long artistId = songsData.getArtistId();

        Intent intent = new Intent(this, ArtistDetailsActivity.class);
        intent.putExtra("artistId", artistId);
        intent.putExtra("artistName", artistName);
        startActivityForResult(intent, 12);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "On Resume called");
        // Runs on every resume, so the shared now-playing helper is bound to this screen's sheet
        // again after another screen has used it.
        NowPlayingHelper.setCurrentView(mBottomSheetView, this);
    }

    /**
     * Queries again. If songs remain, the adapter contents are swapped. A count of 0 means the
     * album is now empty, so the result is set and the activity closes. Any other count changes
     * nothing.
     */
    private void ReloadList() {
        msonglist = new ArrayList<>();
        int count = MediaStoreHelper.GetAllSongsForAlbumn(msonglist, this, malbumnId);
        if (count > 0) {
            msongsAdaptor.clear();
            msongsAdaptor.addAll(msonglist);
            msongsAdaptor.notifyDataSetChanged();
            // Sets the result so the screen that opened this one also reloads.
            UpdateActivityResult();
        } else if (count == 0) {
            // Close activity since there are no more songs remaining for the current album
            UpdateActivityResult();
            finish();
        }
    }

    @Override
    public void OnSongAdaptorCallBack(int callbackType) {
        // Only REFRESH_LIST triggers a reload; other types are ignored.
        if (callbackType == songsAdaptor.REFRESH_LIST) {
            Log.d(TAG, "refresh List Called");
            ReloadList();
        }
    }

    /**
     * Returns RESULT_OK with "Refresh"=true. This is the same flag onActivityResult reads, so
     * refreshes pass upward through nested detail screens.
     */
    public void UpdateActivityResult() {
        Intent intent = new Intent();
        intent.putExtra("Refresh", true);
        this.setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request codes 11 and 12 with RESULT_OK are considered; the list reloads only when
        // the result carries the "Refresh" flag.
        if ((requestCode == 11 || requestCode == 12) && resultCode == RESULT_OK) {
            if (data.getBooleanExtra("Refresh", false)) {
                Log.d(TAG, "Refresh List");
                // refresh list after changes made in the started activity
                ReloadList();
            }
        }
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
        // Every branch calls setPlayingSong so the adapter re-marks the current song; only the log
        // text differs between them.
        super.onReceivedPlayerNotification(id, params);
        if (id == PlayerNotificationManager.start) {
            Log.d(TAG, "Player start");
            msongsAdaptor.setPlayingSong();

        } else if (id == PlayerNotificationManager.pause) {
            Log.d(TAG, "Player pause");
            msongsAdaptor.setPlayingSong();

        } else if (id == PlayerNotificationManager.stop) {
            Log.d(TAG, "Player stop");
            msongsAdaptor.setPlayingSong();

        } else if (id == PlayerNotificationManager.resume) {
            Log.d(TAG, "Player resume");
            msongsAdaptor.setPlayingSong();

        } else if (id == PlayerNotificationManager.completion || id == PlayerNotificationManager.error) {
            msongsAdaptor.setPlayingSong();
            Log.d(TAG, "Player complete");
        }
    }

}
