/*
 * Searches songs, albums and artists as the user types and shows the hits in one grouped list.
 * Each non-empty text change runs ReloadList, which queries MediaStoreHelper for all three kinds
 * and rebuilds mSearchList as a flat sequence of SearchData rows, with a header row before each
 * non-empty group. The SearchAdapter is bound to that same list and is only notified once it is
 * rebuilt. Tapping an album or artist opens its details screen for a result, and a returned
 * Refresh flag reruns the current query; tapping a song starts a new queue holding just that song.
 */
package com.sylevex.musike.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylevex.musike.AlbumnData;
import com.sylevex.musike.ArtistData;
import com.sylevex.musike.MediaStoreHelper;
import com.sylevex.musike.NowPlayingHelper;
import com.sylevex.musike.R;
import com.sylevex.musike.SearchAdapter;
import com.sylevex.musike.SongsData;
import com.sylevex.musike.utils.ThemeUtils;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements SearchAdapter.OnSearchItemClickListener {
    private static final String TAG = "SearchActivity";


    /**
     * Row kinds for SearchData; HEADER marks a group title rather than a media item.
     */
    public enum DATA_TYPE {
        TYPE_SONG,
        TYPE_ALBUM,
        TYPE_ARTIST,
        HEADER
    }


    /**
     * One row of the results list. Each constructor fills only the field for its kind and sets
     * mType to match, so readers must check getType before using mArtistData, mAlbumData,
     * mSongsData or mHeading; the rest stay null. As an inner class, each instance keeps a
     * reference to the activity.
     */
    public class SearchData {
        public ArtistData mArtistData;
        public AlbumnData mAlbumData;
        public SongsData mSongsData;
        public String mHeading;

        public DATA_TYPE getType() {
            return mType;
        }

        public DATA_TYPE mType;

        public SearchData(SongsData songsData) {
            mSongsData = songsData;
            mType = DATA_TYPE.TYPE_SONG;
        }

        public SearchData(AlbumnData albumnData) {
            mAlbumData = albumnData;
            mType = DATA_TYPE.TYPE_ALBUM;

        }

        public SearchData(ArtistData artistData) {
            mArtistData = artistData;
            mType = DATA_TYPE.TYPE_ARTIST;

        }

        public SearchData(String heading) {
            mHeading = heading;
            mType = DATA_TYPE.HEADER;

        }

    }


    SearchAdapter mSearchAdapter;
    /**
     * Shared with the adapter: the text watcher and ReloadList change this list in place instead
     * of replacing it, so the adapter keeps reading the same instance.
     */
    ArrayList<SearchData> mSearchList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.NormalBaseTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final EditText et_Search = findViewById(R.id.editsearch);
        // The adapter must exist before the watcher below is added, because the watcher's
        // callbacks notify mSearchAdapter.
        initRecyclerView();

        et_Search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text clears the results here directly; ReloadList is not called for it.
                if (s.length() == 0) {
                    Log.d(TAG, "Clear Called: " + count);
                    mSearchList.clear();
                    mSearchAdapter.notifyDataSetChanged();
                } else {
                    ReloadList(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        et_Search.requestFocus();


    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "On Resume called");
        boolean isportrait = !(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        ThemeUtils.showTheme(findViewById(R.id.constraintlayout), isportrait, getApplicationContext());
    }

    @Override
    public void onSearchItemClick(SearchData data) {
        if (data.getType() == DATA_TYPE.TYPE_ALBUM) {
            AlbumnData albumnData = data.mAlbumData;

            Intent intent = new Intent(SearchActivity.this, AlbumnDetailsActivity.class);

            long albumnId = albumnData.getId();
            String albumName = albumnData.getAlbumn_name();
            String albumArt = albumnData.getAlbumart();
            intent.putExtra("albumnId", albumnId);
            intent.putExtra("albumnName", albumName);
            intent.putExtra("albumnArt", albumArt);
            // Request code 1 marks album details and 2 artist details when the result comes back
            // in onActivityResult.
            startActivityForResult(intent, 1);
        } else if (data.getType() == DATA_TYPE.TYPE_ARTIST) {
            ArtistData artistsData = data.mArtistData;

            Intent intent = new Intent(SearchActivity.this, ArtistDetailsActivity.class);

            String artistName = artistsData.getArtistName();
            intent.putExtra("artistId", artistsData.getId());
            intent.putExtra("artistName", artistName);
            startActivityForResult(intent, 2);
        } else if (data.getType() == DATA_TYPE.TYPE_SONG) {
            ArrayList<SongsData> songsList = new ArrayList<>();
            songsList.add(data.mSongsData);
            // The new queue holds only the tapped song and starts at index 0.
            NowPlayingHelper.buildFreshQueue(songsList, 0, false, true);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "on Activity Result fragment");
        EditText et_Search = findViewById(R.id.editsearch);
        // Both request codes are handled alike: on RESULT_OK with the Refresh extra set, the text
        // now in the search field is searched again, so the rows are rebuilt from fresh queries.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                boolean refresh = data.getBooleanExtra("Refresh", false);
                if (refresh) {
                    Log.d(TAG, "Refresh List");
                    ReloadList(et_Search.getText().toString());
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                boolean refresh = data.getBooleanExtra("Refresh", false);
                if (refresh) {
                    Log.d(TAG, "Refresh List");
                    ReloadList(et_Search.getText().toString());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void ReloadList(String str) {
        Log.d(TAG, "String is: " + str);
        ArrayList<SongsData> searchSongsList = new ArrayList<>();
        ArrayList<AlbumnData> searchAlbumList = new ArrayList<>();
        ArrayList<ArtistData> searchArtistList = new ArrayList<>();
        // Apostrophes are stripped before querying the media store
        str = str.replace("'", "");
        // If nothing is left after stripping, e.g. input made only of apostrophes, the method
        // returns before querying and leaves the current rows as they are.
        if (str.length() == 0) {
            return;
        }
        // The returned counts, not the list sizes, decide which groups and headers appear.
        int songs = MediaStoreHelper.searchSongs(this, str, searchSongsList);
        int albums = MediaStoreHelper.searchAlbums(this, str, searchAlbumList);
        int artist = MediaStoreHelper.searchArtists(this, str, searchArtistList);
        // Rows are rebuilt in a fixed order: songs, then albums, then artists. For example 3
        // songs, no albums and 1 artist give a Songs header, 3 song rows, an Artists header and 1
        // artist row, 6 rows in all.
        mSearchList.clear();
        if (songs > 0) {
            mSearchList.add(new SearchData("Songs"));
            for (SongsData data : searchSongsList) {
                mSearchList.add(new SearchData(data));
            }
        }
        if (albums > 0) {
            mSearchList.add(new SearchData("Albums"));
            for (AlbumnData data : searchAlbumList) {
                mSearchList.add(new SearchData(data));
            }
        }
        if (artist > 0) {
            mSearchList.add(new SearchData("Artists"));
            for (ArtistData data : searchArtistList) {
                mSearchList.add(new SearchData(data));
            }
        }
        mSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Sets up a vertical list that shows mSearchList through SearchAdapter, with clicks reported
     * back to this activity and the recyclershape drawable drawn as the divider between rows.
     */
    private void initRecyclerView() {
        Log.d(TAG, "initRecyclerView: init recyclerview");
        LinearLayoutManager mlayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView mRecylerView = findViewById(R.id.recyclerView);

        mRecylerView.setLayoutManager(mlayoutManager);
        mSearchAdapter = new SearchAdapter(this, mSearchList, this);
        mRecylerView.setAdapter(mSearchAdapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recyclershape));
        mRecylerView.addItemDecoration(itemDecoration);

    }

}
