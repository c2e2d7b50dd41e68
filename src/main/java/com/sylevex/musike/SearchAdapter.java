/*
 * Shows a mixed list of search results (songs, albums, artists and heading rows) in a
 * RecyclerView, picking a row layout and holder for each item by its data type. getItemViewType
 * turns each SearchData type into a code from 0 to 3, onCreateViewHolder inflates the layout for
 * that code, and onBindViewHolder fills the row and attaches a popup menu. A menu choice goes to
 * the song, album or artist handler, which turns the menu id into a queue, playlist or share
 * action; album and artist actions first fetch their songs through MediaStoreHelper. A tap on the
 * row itself goes to the listener given to the constructor.
 */
package com.sylevex.musike;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.sylevex.musike.Activity.SearchActivity;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "SearchAdapter";
    private Context mContext;
    /**
     * May be null, in which case row taps do nothing; the null check happens at tap time, not
     * here.
     */
    private final OnSearchItemClickListener mListener;

    /**
     * Receives the tapped row's SearchData exactly as bound, for every row type including
     * headings, since the row listener is attached in all branches of onBindViewHolder.
     */
    public interface OnSearchItemClickListener {
        void onSearchItemClick(SearchActivity.SearchData searchdata);
    }

    /**
     * Held by reference, not copied: list order is display order, and every position from 0 to
     * size minus 1 is read directly by getItemViewType and onBindViewHolder.
     */
    private ArrayList<SearchActivity.SearchData> mSearchData;

    /**
     * Only swaps the list reference and calls no notify method, so the caller must tell the
     * adapter the data changed before the new list is drawn.
     */
    public void setItems(ArrayList<SearchActivity.SearchData> searchData) {
        this.mSearchData = searchData;
    }

    /**
     * The context given here is used for popup menus, toasts and media queries; row views are
     * inflated from the parent's context instead.
     */
    public SearchAdapter(Context context, ArrayList<SearchActivity.SearchData> searchData, OnSearchItemClickListener listener) {
        this.mSearchData = searchData;
        this.mContext = context;
        mListener=listener;
    }

    /**
     * Codes are 0 song, 1 album, 2 artist, and 3 for any other type, which is drawn as a heading.
     * onCreateViewHolder and onBindViewHolder branch on these same numbers, so all three methods
     * must change together.
     */
    @Override
    public int getItemViewType(int position) {
        SearchActivity.SearchData searchdata = mSearchData.get(position);
        if (searchdata.getType()== SearchActivity.DATA_TYPE.TYPE_SONG) {
            return 0;
        } else if (searchdata.getType() == SearchActivity.DATA_TYPE.TYPE_ALBUM){
             return 1;
        }
        else if (searchdata.getType() == SearchActivity.DATA_TYPE.TYPE_ARTIST){
            return 2;
        }
              return 3;
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; code 3 or any
     * unknown code yields a heading holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_songs, parent, false);
            return new SongViewHolder(view);
        } else if(viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.albumn_listview, parent, false);
            return new AlbumViewHolder(view);
        } else if(viewType == 2){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist, parent, false);
            return new ArtistViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.heading, parent, false);
        return new HeaderViewHolder(view);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Acts on one song. Play Next and Add to Queue hand it to NowPlayingHelper and confirm with a
     * toast, Add to Play List passes its id, Share passes its data path, and an unknown id is only
     * logged.
     */
    public void onSongMenuHandler(SongsData sdata, int itemId) {
        switch (itemId) {
            case R.id.itemPlay:
                Log.d(TAG, "item 1 clicked");
                // A new list holding only this song, handed to buildFreshQueue with start index 0.
                ArrayList<SongsData> queue = new ArrayList<>();
                queue.add(sdata);
                NowPlayingHelper.buildFreshQueue(queue, 0, false, true);
                break;
            case R.id.itemPlayNext:
                Log.d(TAG, "Play Next clicked");
                NowPlayingHelper.playNext(sdata);
                Toast.makeText(getContext(),"Added to Queue", Toast.LENGTH_SHORT).show();
                break;
            case R.id.itemAddQueue:
                Log.d(TAG, "Add to Queue clicked: "+sdata.getSongName());
                NowPlayingHelper.addToQueue(sdata);
                Toast.makeText(getContext(),"Added to Queue", Toast.LENGTH_SHORT).show();
                break;
            case R.id.itemAddPlayList:
                Log.d(TAG,"Add to Play List Clicked");
                menuActions menuAction = new menuActions();
                // AddSongtoPlayList takes an id array, so the single song is wrapped in an array
                // of length 1.
                long[] ids = new long[1];
                ids[0] = sdata.getId();
                menuAction.AddSongtoPlayList(getContext(),ids);
                break;
            case R.id.itemShare:
                UtilHelper.shareMusic(sdata.getData(), getContext());
                 Log.d(TAG, "item 2 clicked");
                break;
            default:
                Log.d(TAG,"no item clicked");
                break;
        }
    }

    /**
     * Same menu as for a song, but applied to every song of the artist. GetAllSongListForArtist
     * fills the given list and returns its count. For example, an artist with 12 songs toasts "12
     * Songs added to Queue" for Play, Play Next and Add to Queue, while a count of 0 toasts "No
     * Songs to add" and leaves the queue alone.
     */
    public void onArtistMenuHandler(ArtistData artist, int itemId) {
        switch (itemId) {
            case R.id.itemPlay:
                Log.d(TAG, "item 1 clicked");
                ArrayList<SongsData> playSongs = new ArrayList<>();
                // len is declared in this first case and reused by the later ones, because all
                // cases of a switch share one scope; each later case assigns it before reading it.
                int len = MediaStoreHelper.GetAllSongListForArtist(playSongs,getContext(),artist.getId());
                if (len >0) {
                    NowPlayingHelper.buildFreshQueue(playSongs, 0, false, true);
                    Toast.makeText(getContext(), Integer.toString(len) + " Songs added to Queue", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "No Songs to add", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.itemPlayNext:
                Log.d(TAG, "item 2 clicked");
                ArrayList<SongsData> nextSongs = new ArrayList<>();
                len = MediaStoreHelper.GetAllSongListForArtist(nextSongs,getContext(),artist.getId());
                if (len >0) {
                    NowPlayingHelper.playNext(nextSongs);
                    Toast.makeText(getContext(), Integer.toString(len) + " Songs added to Queue", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "No Songs to add", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.itemAddQueue:
                Log.d(TAG, "item Add Artist to Queue clicked");
                ArrayList<SongsData> queueSongs = new ArrayList<>();
                len = MediaStoreHelper.GetAllSongListForArtist(queueSongs,getContext(),artist.getId());
                if (len >0) {
                    NowPlayingHelper.addToQueue(queueSongs);
                    Toast.makeText(getContext(), Integer.toString(len) + " Songs added to Queue", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "No Songs to add", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.itemAddPlayList:
                Log.d(TAG,"Add to Play List Clicked");
                menuActions menuAction = new menuActions();
                // Ids come from their own query rather than from a filled song list, and no count
                // check is made, so the array reaches the playlist action whatever its length.
                long[] ids = MediaStoreHelper.GetAllSongIdsForArtist(getContext(),artist.getId());
                menuAction.AddSongtoPlayList(getContext(),ids);
                break;
            case R.id.itemShare:
                Log.d(TAG, "item 2 clicked");
                ArrayList<SongsData> shareSongs = new ArrayList<>();
                len = MediaStoreHelper.GetAllSongListForArtist(shareSongs,getContext(),artist.getId());
                // An empty artist shares nothing and shows no toast, unlike the queue actions.
                if (len > 0) {
                    // Sharing works on file paths, so each song's data string is collected in the
                    // order the query returned it.
                    ArrayList<String> strPaths = new ArrayList<>();
                    for (SongsData song : shareSongs) {
                        strPaths.add(song.getData());
                    }
                    UtilHelper.shareMusic(strPaths, getContext());
                }
                break;
            default:
                Log.d(TAG,"no item clicked");
                break;
        }
    }

    /**
     * Same flow as onArtistMenuHandler, but the album's songs come from GetAllSongsForAlbumn and
     * its ids from GetAllSongIdsForAlbumn. An empty album toasts "No Songs to add" for the three
     * queue actions and does nothing for Share.
     */
    public void onAlbumnMenuHandler(AlbumnData album, int itemId) {
        switch (itemId) {
            case R.id.itemPlay:
                Log.d(TAG, "Play clicked");
                ArrayList<SongsData> playSongs = new ArrayList<>();
                int len = MediaStoreHelper.GetAllSongsForAlbumn(playSongs,getContext(),album.getId());
                if (len >0) {
                    NowPlayingHelper.buildFreshQueue(playSongs, 0, false, true);
                    Toast.makeText(getContext(), Integer.toString(len) + " Songs added to Queue", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "No Songs to add", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.itemPlayNext:
                Log.d(TAG, "Play Next clicked");
                ArrayList<SongsData> nextSongs = new ArrayList<>();
                len = MediaStoreHelper.GetAllSongsForAlbumn(nextSongs,getContext(),album.getId());
                if (len >0) {
                    NowPlayingHelper.playNext(nextSongs);
                    Toast.makeText(getContext(), Integer.toString(len) + " Songs added to Queue", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "No Songs to add", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.itemAddQueue:
                Log.d(TAG, "item Add Album to Queue clicked");
                ArrayList<SongsData> queueSongs = new ArrayList<>();
                len = MediaStoreHelper.GetAllSongsForAlbumn(queueSongs,getContext(),album.getId());
                if (len >0) {
                    NowPlayingHelper.addToQueue(queueSongs);
                    Toast.makeText(getContext(), Integer.toString(len) + " Songs added to Queue", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "No Songs to add", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.itemAddPlayList:
                Log.d(TAG,"Add to Play List Clicked");
                menuActions menuAction = new menuActions();
                long[] ids = MediaStoreHelper.GetAllSongIdsForAlbumn(getContext(),album.getId());
                menuAction.AddSongtoPlayList(getContext(),ids);
                break;
            case R.id.itemShare:
                Log.d(TAG, "item 2 clicked");
                ArrayList<SongsData> shareSongs = new ArrayList<>();
                len = MediaStoreHelper.GetAllSongsForAlbumn(shareSongs,getContext(),album.getId());
                if (len > 0) {
                    ArrayList<String> strPaths = new ArrayList<>();
                    for (SongsData song : shareSongs) {
                        strPaths.add(song.getData());
                    }
                    UtilHelper.shareMusic(strPaths, getContext());
                }
                break;
            default:
                Log.d(TAG,"no item clicked");
                break;
        }
    }

    /**
     * Branches on the holder's own view type, so each cast matches the class that
     * onCreateViewHolder built for that code. Each branch reads only the SearchData field for its
     * type (mSongsData, mAlbumData, mArtistData or mHeading), so that field must be set whenever
     * the type says so. Listeners are set on every bind, which replaces those left from the
     * previous item when a holder is reused.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: called.");
        int viewType= holder.getItemViewType();
        final SearchActivity.SearchData searchdata = mSearchData.get(position);
        if (viewType == 0) {
            SongViewHolder holders = (SongViewHolder) holder;
            holders.name.setText(searchdata.mSongsData.getSongName());
            // The subtitle joins the formatted duration and the artist name with " - ".
            String artistDetails = MediaStoreHelper.GetTimeFromMilli(searchdata.mSongsData.getduration()) + " - " + searchdata.mSongsData.getArtist();
            holders.artist.setText(artistDetails);
            // The song layout's clip indicator is always hidden in search results; INVISIBLE still
            // keeps its space in the row.
            holders.clippedView.setVisibility(View.INVISIBLE);
            holders.popmenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG,"popmenu songs clicked");
                    Log.d(TAG,"Button Clicked");
                    // The song is read when the button is clicked, from the item captured when
                    // this row was bound.
                    final SongsData sdata = searchdata.mSongsData;
                    // Each click builds a new popup from the shared songs menu and strips the
                    // delete, tag, go-to and ringtone items. The handlers act only on Play, Play
                    // Next, Add to Queue, Add to Play List and Share; any other item left in the
                    // menu is only logged.
                    PopupMenu popupMenu = new PopupMenu(getContext(),v);
                    popupMenu.getMenuInflater().inflate(R.menu.songsmenu,popupMenu.getMenu());
                    Menu popMenu = popupMenu.getMenu();
                    popMenu.removeItem(R.id.itemDelete);
                    popMenu.removeItem(R.id.itemEditTag);
                    popMenu.removeItem(R.id.itemGoAlbum);
                    popMenu.removeItem(R.id.itemGoArtist);
                    popMenu.removeItem(R.id.itemSetRingTone);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem mi) {
                            onSongMenuHandler(sdata, mi.getItemId());
                            // Returning false reports the click as not consumed to the menu; the
                            // action has already run by this point.
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });
        } else if (viewType == 1) {
            AlbumViewHolder holders = (AlbumViewHolder) holder;
            holders.name.setText(searchdata.mAlbumData.getAlbumn_name());
            holders.artist.setText(searchdata.mAlbumData.getArtist());
            // Album art is a file path. Both a null path and a file that createFromPath cannot
            // decode fall back to the default image. Setting an image in every case also clears
            // art left over from a recycled row.
            if (searchdata.mAlbumData.getAlbumart() != null) {
                Drawable d = Drawable.createFromPath(searchdata.mAlbumData.getAlbumart());
                if (d != null) {
                    holders.image.setImageDrawable(d);
                } else {
                    holders.image.setImageResource(R.drawable.defaultmusic);
                }
            } else {
                holders.image.setImageResource(R.drawable.defaultmusic);
            }

            holders.popmenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                      Log.d(TAG,"popup album clicked");
                    // Same menu and item removals as the song row, with choices routed to
                    // onAlbumnMenuHandler.
                    PopupMenu popupMenu = new PopupMenu(getContext(),v);
                    popupMenu.getMenuInflater().inflate(R.menu.songsmenu,popupMenu.getMenu());
                    Menu popMenu = popupMenu.getMenu();
                    popMenu.removeItem(R.id.itemDelete);
                    popMenu.removeItem(R.id.itemEditTag);
                    popMenu.removeItem(R.id.itemGoAlbum);
                    popMenu.removeItem(R.id.itemGoArtist);
                    popMenu.removeItem(R.id.itemSetRingTone);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem mi) {
                            // The album is read at click time, from the item captured when this
                            // row was bound.
                            final AlbumnData sdata = searchdata.mAlbumData;
                            onAlbumnMenuHandler(sdata,mi.getItemId());
                            return false;
                        }
                    });
                    popupMenu.show();

                }
            });
        } else if (viewType == 2) {
            ArtistViewHolder holders = (ArtistViewHolder) holder;
            holders.name.setText(searchdata.mArtistData.getArtistName());
            // Builds a line such as "4 Albums | 37 Songs" from the artist's album and song counts.
            String artistDetails = Long.toString(searchdata.mArtistData.getAlbumnCount())+ " Albums | " + Long.toString(searchdata.mArtistData.getSongCount()) + " Songs";
            holders.details.setText(artistDetails);
            holders.popmenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                      Log.d(TAG,"popup artist clicked");
                    // Same menu and item removals as the song row, with choices routed to
                    // onArtistMenuHandler.
                    PopupMenu popupMenu = new PopupMenu(getContext(),v);
                    popupMenu.getMenuInflater().inflate(R.menu.songsmenu,popupMenu.getMenu());
                    Menu popMenu = popupMenu.getMenu();
                    popMenu.removeItem(R.id.itemDelete);
                    popMenu.removeItem(R.id.itemEditTag);
                    popMenu.removeItem(R.id.itemGoAlbum);
                    popMenu.removeItem(R.id.itemGoArtist);
                    popMenu.removeItem(R.id.itemSetRingTone);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem mi) {
                            final ArtistData sdata = searchdata.mArtistData;
                            onArtistMenuHandler(sdata,mi.getItemId());
                            return false;
                        }
                    });
                    popupMenu.show();

                }
            });
        } else {
            // Heading rows only show their text, but they still get the row click listener below.
            HeaderViewHolder holders = (HeaderViewHolder) holder;
            holders.name.setText(searchdata.mHeading);
        }

        // position and searchdata are fixed at bind time, so the listener reports the item bound
        // here, not whatever sits at that position later.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (position != RecyclerView.NO_POSITION) {
                    Log.d(TAG,"Clicked Item");
                    if (mListener != null) {
                        mListener.onSearchItemClick(searchdata);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSearchData.size();
    }

    /**
     * Looks up the item_songs views once per holder so binding does not search the view tree
     * again; popmenu uses the same button id as the album and artist layouts.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView artist;
        ImageButton popmenu;
        ImageView clippedView;

        public SongViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.textView);
            artist = view.findViewById(R.id.textView3);
            popmenu = view.findViewById(R.id.button);
            clippedView = view.findViewById(R.id.imageclipindicator);
        }
    }

    /**
     * Holds the album row views from albumn_listview: title, artist, art image and menu button.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView artist;
        ImageView image;
        ImageButton popmenu;

        public AlbumViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.albumn_image);
            name = view.findViewById(R.id.textViewAlbumnName);
            artist = view.findViewById(R.id.textViewAlbumnArtist);
            popmenu = view.findViewById(R.id.button);
        }
    }

    /**
     * Holds the artist row views from item_artist: name, counts line and menu button.
     */
    public class ArtistViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView details;
        ImageButton popmenu;

        public ArtistViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.textViewArtistName);
            details = view.findViewById(R.id.textViewArtistDetails);
            popmenu = view.findViewById(R.id.button);
        }
    }

    /**
     * Holds the single text view of a heading row.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public HeaderViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.textViewHeading);
        }
    }
}
