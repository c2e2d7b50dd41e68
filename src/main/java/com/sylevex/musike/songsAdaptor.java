/*
 * Binds a list of SongsData to song rows whose subtitle, clip marker, thumbnail and popup menu
 * depend on the screen code passed at construction. Each bind asks NowPlayingHelper about the
 * row's song: a playing song gets an animated equalizer, a paused one gets a still equalizer, and
 * any other song gets its album art. Tapping a row toggles play and pause, or starts playback from
 * that row. The row's button opens a popup menu trimmed for the screen. Its choices either act
 * directly through NowPlayingHelper, PlayListHelper and menuActions, or are handed to the
 * ListAndMenuListeners callback; delete and tag-edit results return through onMenuActionComplete.
 */
package com.sylevex.musike;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.sylevex.musike.Activity.RingToneActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class songsAdaptor extends ArrayAdapter<SongsData>
        implements menuActions.onMenuActionCompleteListener {
    /**
     * This is the only action code this adapter sends to OnSongAdaptorCallBack. It has the same
     * value, 0, as SCREEN_SONGS_LIST, but the two are compared in separate places.
     */
    public final static int REFRESH_LIST = 0;
    final String TAG = "SongsAdapter";
    /**
     * These screen codes are stored in mloadOption. They choose the subtitle text, whether the
     * clip indicator may show, which menu resource is inflated, which items are removed, and
     * whether a tap plays inside the existing queue or builds a new one.
     */
    public static final int SCREEN_SONGS_LIST = 0;
    public static final int SCREEN_ARTIST_DETAILS = 1;
    public static final int SCREEN_PLAYLIST_DETAILS = 2;
    public static final int SCREEN_QUEUE = 3;
    public static final int SCREEN_ALBUM_DETAILS=4;
    /**
     * Set only by the constructors, so a given adapter keeps one screen behaviour for its whole
     * life.
     */
    private int mloadOption;
    private Activity mActivity;
    private Context mContext;

    /**
     * Read only when a song is removed from a user playlist on the playlist screen. It stays 0
     * until setPlayListId is called.
     */
    private long mPlayListId;
    /**
     * Set only by the five-argument constructor, so the four-argument one leaves it at 0. On the
     * playlist screen it decides both the menu title and which helper performs the removal.
     */
    private long mOptions =0;
    public interface AdapterCallBackListener {
        void OnSongAdaptorCallBack(int action);
    }
    /**
     * The resource id 0 is passed to ArrayAdapter because getView inflates item_songs itself.
     * ArrayAdapter keeps songlist as its backing list, so clear and addAll on this adapter change
     * that same list.
     */
    public songsAdaptor(Activity activity, Context context, ArrayList<SongsData> songlist,int loadoption) {
        super(context, 0, songlist);
        mContext=context;
        mActivity=activity;
        mloadOption=loadoption;
        mlistener = null;
    }
    /**
     * The listener receives REFRESH_LIST after a delete or tag edit succeeds. With no listener,
     * success only shows a toast.
     */
    public void setCallback(AdapterCallBackListener callbackListener) {
        this.mlistener = callbackListener;
    }

    private AdapterCallBackListener mlistener=null;
    /**
     * Receives the menu choices this adapter does not act on itself: every choice on the queue
     * screen, and go-to-album, go-to-artist and marker on the other screens.
     */
    public interface ListAndMenuListeners {
        void onMenuClick(SongsData data,int position,int itemId);
    }
    private ListAndMenuListeners mlist_menulistener = null;
    public void setListAndMenuListener(ListAndMenuListeners listener) {
        this.mlist_menulistener = listener;
    }

    public void setPlayListId(long id) {
        mPlayListId = id;
    }

    /**
     * Use this constructor on the playlist screen when removals must go to recents (-1) or
     * favourites (-2) instead of a numbered playlist.
     */
    public songsAdaptor(Activity activity,Context context, ArrayList<SongsData> songslist,int loadoption,long type) {
        super(context, 0, songslist);
        mContext=context;
        mActivity=activity;
        mloadOption=loadoption;
        mlistener = null;
        mOptions = type;
    }

    /**
     * Returns a new list holding the adapter's items in display order. Both play paths pass this
     * list to buildFreshQueue, so the queue receives a list object separate from the adapter's
     * backing list.
     */
    public ArrayList<SongsData> getArrayList() {
        ArrayList<SongsData> al=new ArrayList<SongsData>();
        for(int i=0,n=this.getCount();i<n;i++) {
            al.add(this.getItem(i));
        }
        return al;
    }

    /**
     * Scans linearly with equals and returns the first matching index. It returns -1 when no item
     * matches or the adapter is empty.
     */
    public int positionOf(SongsData data) {
        int pos=-1;
        for(int i=0,n=this.getCount();i<n;i++) {
            if(this.getItem(i).equals(data)) {
                pos=i;
                break;
            }
        }
        return pos;
    }

    /**
     * Accepts 0 through count-1. For an empty adapter the upper bound is -1, so every position is
     * rejected.
     */
    public boolean isCorrectPosition(int pos) {
        return (pos >=0 && pos <=(this.getCount()-1));
    }

    /**
     * Only triggers a redraw, so that getView queries NowPlayingHelper again and each row picks
     * the correct playing, paused or idle thumbnail.
     */
    public void setPlayingSong() {
        notifyDataSetChanged();
    }

    /**
     * The art path is cached on the SongsData after the first MediaStore lookup, so later binds
     * skip the lookup. The default cover is used when no path is found or the file at the path
     * cannot be decoded into a Drawable.
     */
    private void loadAlbumImage(ImageView img,SongsData sd) {
        if(sd.getAlbumArt()== null || sd.getAlbumArt().isEmpty()) {
            sd.setAlbumArt(MediaStoreHelper.GetAlbumArt(getContext(),sd.getAlbumId()));
        }
        if(sd.getAlbumArt() != null) {
            Drawable d = Drawable.createFromPath(sd.getAlbumArt());
            if(d == null) {
                img.setImageResource(R.drawable.default_song_cover);
            } else {
                img.setImageDrawable(d);
            }
        } else {
            img.setImageResource(R.drawable.default_song_cover);
        }
    }

    /**
     * Rows are recycled, so every view's state is set on every bind. This covers text, indicator
     * visibility, both thumbnails and both click listeners, which otherwise would still carry the
     * previous song's state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_songs, parent, false);
        }
        SongsData data = getItem(position);

        // Lookup view for data population
        TextView tvSongName = convertView.findViewById(R.id.textView);
        TextView tvAuthor = convertView.findViewById(R.id.textView3);

        String time = MediaStoreHelper.GetTimeFromMilli(data.getduration());
        // Populate the data into the template view using the data object
        if(mloadOption == SCREEN_SONGS_LIST || mloadOption ==SCREEN_ALBUM_DETAILS || mloadOption ==SCREEN_PLAYLIST_DETAILS) {
            // Songs, album and playlist screens show the formatted duration, a dash and the
            // artist. Artist and queue screens show the album name instead.
            tvAuthor.setText(time + " - " + data.getArtist());
        } else {
            tvAuthor.setText(data.getAlbumnName());
        }
        tvSongName.setText(data.getSongName());

        // view for clipped song
        ImageView imgClipIndicator= convertView.findViewById(R.id.imageclipindicator);
        // Hidden first so that a recycled row does not keep the indicator from an earlier clipped
        // song. Only the playlist and queue screens may show it again.
        imgClipIndicator.setVisibility(View.INVISIBLE);
        if(mloadOption == SCREEN_PLAYLIST_DETAILS ||
            mloadOption == SCREEN_QUEUE ) {
            if(data.isClipped()) {
                imgClipIndicator.setVisibility(View.VISIBLE);
            }
        }
        // The state is read by song id. The three branches below always set both thumbnail views,
        // so exactly one of them is visible.
        NowPlayingHelper.SONGSTATE state=NowPlayingHelper.IsCurrentSong(data.getId());
        CircleImageView imgsongThumb= convertView.findViewById(R.id.img_song_thumb);
        ImageView animThumb = convertView.findViewById(R.id.img_song_animate);
        if(state == NowPlayingHelper.SONGSTATE.CURRENT_PLAY) {
            imgsongThumb.setVisibility(View.INVISIBLE);
            animThumb.setVisibility(View.VISIBLE);
            animThumb.setImageResource(R.drawable.ic_equalizer);
            // The cast relies on ic_equalizer being an animation drawable. start() is needed
            // because the frames do not run by themselves; the paused branch sets a still image
            // and starts nothing.
            AnimationDrawable anim = (AnimationDrawable) animThumb.getDrawable();
            anim.start();
        } else if(state == NowPlayingHelper.SONGSTATE.CURRENT_PAUSED) {
            Log.d("TEMPTAG","value is : "+position);
            imgsongThumb.setVisibility(View.INVISIBLE);
            animThumb.setVisibility(View.VISIBLE);
            animThumb.setImageResource(R.drawable.ic_equalizer_paused);
        }else {
            imgsongThumb.setVisibility(View.VISIBLE);
            animThumb.setVisibility(View.INVISIBLE);
            loadAlbumImage(imgsongThumb,data);
        }
        final ImageButton btn = convertView.findViewById(R.id.button);
        // Both listeners capture position and fetch the item at click time. They are reattached on
        // every bind so that a recycled row acts on its current song.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"Item Clicked");
                SongsData sdata = getItem(position);
                // The state is read again at click time, not taken from bind time, because
                // playback may have changed since the row was drawn.
                NowPlayingHelper.SONGSTATE state=NowPlayingHelper.IsCurrentSong(sdata.getId());
                if(state == NowPlayingHelper.SONGSTATE.CURRENT_PLAY) {
                    Log.d(TAG,"pausing played");
                    NowPlayingHelper.pauseMusic();
                }else {
                    if(state == NowPlayingHelper.SONGSTATE.CURRENT_PAUSED) {
                        Log.d(TAG,"playing paused");
                        Log.d(TAG,"Item Clicked");
                        // A successful resume ends the tap here. If resume returns false, control
                        // falls through and the song is started again below, as if it were not
                        // current.
                        if(NowPlayingHelper.resumeMusic()) {
                            return;
                        }
                    }
                    // The queue screen plays the existing queue at the tapped index. Other screens
                    // replace the queue with a copy of this adapter's list that starts at the
                    // tapped row.
                    if(mloadOption == SCREEN_QUEUE) {
                        NowPlayingHelper.playSonginQueue(position);
                        if(sdata.isClipped()) {
                            Log.d(TAG,"Start Time: "+sdata.getStartTime());
                            Log.d(TAG,"End Time: "+sdata.getEndTime());
                        } else {
                            Log.d(TAG,"Not Clipped");
                        }
                    } else {
                        NowPlayingHelper.buildFreshQueue(getArrayList(), position, false, true);
                    }
                }
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"Button Clicked");
                Log.d(TAG,getItem(position).getData());
                final SongsData sdata = getItem(position);

                // The menu is built fresh on each click, so the marker title reflects the song's
                // clip state at that moment.
                PopupMenu menu = new PopupMenu(getContext(),btn);
                Menu popMenu = menu.getMenu();
                // The removals below use item ids from songsmenu. They run only on screens other
                // than the queue, which is the only screen given queuemenu.
                if(mloadOption == SCREEN_QUEUE) {
                    menu.getMenuInflater().inflate(R.menu.queuemenu,menu.getMenu());
                } else {
                    menu.getMenuInflater().inflate(R.menu.songsmenu,menu.getMenu());
                }
                // change add to playlist to remove from playlist in playlist screen
                if(mloadOption == SCREEN_PLAYLIST_DETAILS) {
                    // On the playlist screen the add-to-playlist item is relabeled for removal.
                    // Its click case checks the screen again to decide whether to add or to
                    // remove.
                    MenuItem miRemoveFromPlaylist = popMenu.findItem(R.id.itemAddPlayList);
                    // -1: recents list, -2: favourites list
                    if(mOptions == -1L) {
                        miRemoveFromPlaylist.setTitle("Remove from Recents");
                    } else if(mOptions == -2L) {
                        miRemoveFromPlaylist.setTitle("Remove from Fav");
                    } else {
                        miRemoveFromPlaylist.setTitle("Remove From PlayList");
                    }
                    // On this screen the marker item is forced visible and titled by clip state.
                    // Delete and tag edit are then removed, so the file cannot be deleted or
                    // retagged from a playlist.
                    popMenu.findItem(R.id.itemMarker).setVisible(true).setTitle(sdata.isClipped() ? "Remove Marker" : "Set Marker");
                    popMenu.removeItem(R.id.itemDelete);
                    popMenu.removeItem(R.id.itemEditTag);
                }
                if(mloadOption == SCREEN_ALBUM_DETAILS) {
                    // The album screen hides go-to-album. The artist screen below hides both
                    // go-to-album and go-to-artist.
                    popMenu.removeItem(R.id.itemGoAlbum);
                }
                if(mloadOption == SCREEN_ARTIST_DETAILS) {
                    popMenu.removeItem(R.id.itemGoAlbum);
                    popMenu.removeItem(R.id.itemGoArtist);
                }
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // On the queue screen every choice is forwarded with its item id, and the
                        // switch below never runs.
                        if(mloadOption == SCREEN_QUEUE  ) {
                            if(mlist_menulistener != null) {
                                mlist_menulistener.onMenuClick(sdata,position,item.getItemId());
                            }
                            return false;
                        }
                        switch (item.getItemId()) {
                            case R.id.itemDelete:
                                Log.d(TAG, "delete from device clicked");
                                // Constructing the action with this adapter and the item id makes
                                // its result arrive at onMenuActionComplete under itemDelete.
                                menuActions deleteAction = new menuActions(songsAdaptor.this,R.id.itemDelete);
                                Log.d(TAG,sdata.getData());
                                deleteAction.RemoveSongFromDevice(getContext(),sdata.getId(),sdata.getData());
                                break;

                            case R.id.itemAddPlayList:
                                if (mloadOption == SCREEN_PLAYLIST_DETAILS) {
                                    Log.d(TAG, "Remove from Play List Clicked");
                                    // The value starts at 1, so recents and favourites removals
                                    // always show the success toast. Only the numbered-playlist
                                    // removal returns a count that can produce the failure toast.
                                    int returnValue = 1;
                                    if(mOptions == -1L) {
                                        PlayListHelper.removeFromRecent(sdata);
                                    } else if(mOptions == -2L) {
                                        PlayListHelper.RemoveFromFav(sdata);
                                    } else {
                                        returnValue = PlayListHelper.RemoveSongFromPlayList(getContext(),mPlayListId, sdata);
                                    }
                                    if (returnValue > 0) {
                                        Toast.makeText(getContext(), "Removed Song From PlayList", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getContext(), "Unable to Remove Song", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Log.d(TAG, "Add to Play List Clicked");
                                    // The no-argument menuActions has no listener, so adding to a
                                    // playlist gets no completion callback or list refresh here.
                                    // The song id is wrapped in a one-element array.
                                    menuActions playListAction = new menuActions();
                                    long []ids= new long[1];
                                    ids[0]=sdata.getId();
                                    playListAction.AddSongtoPlayList(getContext(), ids);
                                }
                                break;

                            case R.id.itemGoAlbum:
                                if(mlist_menulistener != null) {
                                    mlist_menulistener.onMenuClick(sdata, position,R.id.itemGoAlbum);
                                }
                                break;
                            case R.id.itemGoArtist:
                                if(mlist_menulistener != null) {
                                    mlist_menulistener.onMenuClick(sdata, position,R.id.itemGoArtist);
                                }
                                break;
                            case R.id.itemMarker:
                                if(mlist_menulistener != null) {
                                    mlist_menulistener.onMenuClick(sdata, position,R.id.itemMarker);
                                }
                                break;
                            case R.id.itemAddQueue:
                                Log.d(TAG, "Add to Queue clicked: " + sdata.getSongName());
                                NowPlayingHelper.addToQueue(sdata);
                                Toast.makeText(getContext(), "Added to Queue", Toast.LENGTH_SHORT).show();
                                break;
                            case R.id.itemEditTag:
                                Log.d(TAG, "Edit Tag clicked");
                                // Like delete, the listener and item id route the outcome to
                                // onMenuActionComplete, where a success asks the host to reload
                                // the list.
                                menuActions editTagAction = new menuActions(songsAdaptor.this,R.id.itemEditTag);
                                editTagAction.UpdateSongInfo(getContext(),sdata.getSongName(),sdata.getArtist(),sdata.getId());
                                break;
                            case R.id.itemSetRingTone: {
                                RingToneActivity.setRingToneChoice(getContext(),sdata.getId(),sdata.getData());
                            }break;
                            case R.id.itemPlayNext:
                                Log.d(TAG,"Play Next clicked");
                                NowPlayingHelper.playNext(sdata);
                                Toast.makeText(getContext(),"Added to Queue",Toast.LENGTH_SHORT).show();
                                break;
                            case R.id.itemShare: {
                                UtilHelper.shareMusic(sdata.getData(),getContext());
                                Log.d(TAG, "item 2 clicked");
                            }break;
                            case R.id.itemPlay:
                                Log.d(TAG, "item 1 clicked");
                                Log.d(TAG, Integer.toString(position));
                                // Outside the queue screen this behaves like tapping the row on a
                                // song that is neither playing nor paused.
                                NowPlayingHelper.buildFreshQueue(getArrayList(), position, false, true);
                                break;
                            default:
                                Log.d(TAG, "no item clicked");
                                break;
                        }

                        return false;
                    }
                });
                menu.show();
            }
        });

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * A result above 0 counts as success for both delete and tag edit. Success shows a toast and
     * requests REFRESH_LIST; failure only shows a toast, and any other item id is ignored.
     */
    @Override
    public void onMenuActionComplete(int result, int itemId) {
        switch (itemId) {
            case R.id.itemDelete:
                if(result>0) {
                    Toast.makeText(getContext(),"Media Deleted",Toast.LENGTH_SHORT).show();
                    if(mlistener != null){
                        mlistener.OnSongAdaptorCallBack(REFRESH_LIST);
                    }
                } else {
                    Toast.makeText(getContext(),"Unable to Delete Media",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.itemEditTag:
                if(result >0) {
                    Toast.makeText(getContext(),"Media Tag Updated",Toast.LENGTH_SHORT).show();
                    if(mlistener != null){
                        mlistener.OnSongAdaptorCallBack(REFRESH_LIST);
                    }
                } else {
                    Toast.makeText(getContext(),"Unable to Edit Media",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
