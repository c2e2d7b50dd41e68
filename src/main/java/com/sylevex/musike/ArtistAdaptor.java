/*
 * Shows artists in a RecyclerView with a name and an "albumn N | songs M" summary, and carries out
 * each artist's popup-menu action itself. Play, play next, add to queue and share first load the
 * artist's songs through MediaStoreHelper, then pass them to NowPlayingHelper or UtilHelper.
 * Add-to-playlist and delete go through menuActions. The delete result comes back through
 * onMenuActionComplete, which asks the host to refresh through OnArtistAdaptorCallBack. Row taps
 * go to the host's onArtistListClick.
 */
package com.sylevex.musike;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ArtistAdaptor extends RecyclerView.Adapter<ArtistAdaptor.ArtistViewHolder> implements menuActions.onMenuActionCompleteListener {

    /**
     * The caller's list, stored without copying; the host must notify the adapter after changing
     * it.
     */
    private ArrayList<ArtistData> mArtistList;
    private Context mContext;
    private ArtistAdaptor.onArtistListClickListener mlistener;
    private final String TAG = "ArtistAdaptor";
    /**
     * The request code sent to OnArtistAdaptorCallBack after a successful delete, so the host
     * reloads its artist list.
     */
    public static final int REFRESH_LIST = 0;


    public ArtistAdaptor(Context mContext, ArrayList<ArtistData> mArtistList, onArtistListClickListener mlistener) {
        this.mContext = mContext;
        this.mArtistList = mArtistList;
        this.mlistener = mlistener;
    }

    /**
     * Host callbacks: onArtistListClick for a row tap, and OnArtistAdaptorCallBack with
     * REFRESH_LIST after a delete succeeds.
     */
    public interface onArtistListClickListener{
        void onArtistListClick(ArtistData artistData);
        void OnArtistAdaptorCallBack(int requestCode);

    }


    /**
     * Holds the item_artist child views, found once per inflated row; btn_menu opens the popup
     * menu.
     */
    class ArtistViewHolder extends RecyclerView.ViewHolder {
        ImageView img_artistThumb;
        TextView tv_name;
        TextView tv_artistDetails;
        ImageView btn_menu;

            ArtistViewHolder(@NonNull View itemView) {
            super(itemView);

            img_artistThumb =itemView.findViewById(R.id.img_artist_thumb);
            tv_name = itemView.findViewById(R.id.textViewArtistName);
            tv_artistDetails = itemView.findViewById(R.id.textViewArtistDetails);
            btn_menu = itemView.findViewById(R.id.button);

        }


    }

    @NonNull
    @Override
    public ArtistAdaptor.ArtistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist,parent,false);
        return new ArtistAdaptor.ArtistViewHolder(view);
    }

    private Context getContext(){
        return mContext;
    }


    @Override
    public void onBindViewHolder(@NonNull final ArtistAdaptor.ArtistViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        ArtistData artistData = getItem(position);
        holder.tv_name.setText(artistData.getArtistName());
        // Example: an artist with 3 albums and 27 songs shows "albumn 3 | songs 27".
        String detailsfield = "albumn " + Integer.toString(artistData.getAlbumnCount()) + " | songs " + Integer.toString(artistData.getSongCount());
        holder.tv_artistDetails.setText(detailsfield);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"Item Clicked");

                // The listener is called without a null check, so a non-null listener must be
                // passed to the constructor.
                mlistener.onArtistListClick(getItem(position));
            }
        });

        holder.btn_menu.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Log.d(TAG,"Button Clicked");

                PopupMenu popupMenu = new PopupMenu(mContext,holder.btn_menu);
                popupMenu.getMenuInflater().inflate(R.menu.songsmenu,popupMenu.getMenu());
                Menu menu = popupMenu.getMenu();

                // songsmenu is shared with other lists; the go-to, ringtone and edit-tag entries
                // are removed, leaving the artist-wide actions handled in the switch below.
                menu.removeItem(R.id.itemGoAlbum);
                menu.removeItem(R.id.itemGoArtist);
                menu.removeItem(R.id.itemSetRingTone);
                menu.removeItem(R.id.itemEditTag);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        ArtistData artistData = getItem(position);
                        // Unhandled ids fall to the default branch, which only logs.
                        switch (item.getItemId())
                        {
                            case R.id.itemPlay:
                                Log.d(TAG,"item 1 clicked");
                                Log.d(TAG,Integer.toString(position));
                                int songcount;
                                ArrayList<SongsData> songlist = new ArrayList<>();
                                // GetAllSongListForArtist fills songlist and returns how many
                                // songs it added. Only a positive count replaces the queue through
                                // buildFreshQueue; zero shows "No Songs to add" and leaves the
                                // queue untouched.
                                songcount = MediaStoreHelper.GetAllSongListForArtist(songlist,getContext(),artistData.getId());
                                if(songcount>0)
                                {

                                    NowPlayingHelper.buildFreshQueue(songlist,0,false,true);
                                    Toast.makeText(getContext(), Integer.toString(songcount) + " Songs added to Queue", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    Toast.makeText(getContext(), "No Songs to add", Toast.LENGTH_SHORT).show();

                                }


                                break;

                            case R.id.itemPlayNext:
                                Log.d(TAG,"item 2 clicked");
                                int nextCount;
                                ArrayList<SongsData> nextSongs = new ArrayList<>();
                                nextCount = MediaStoreHelper.GetAllSongListForArtist(nextSongs,getContext(),artistData.getId());
                                if(nextCount>0)
                                {
                                    // Same load-and-count step as play, but the songs go to
                                    // playNext instead of replacing the queue.
                                    NowPlayingHelper.playNext(nextSongs);
                                    Toast.makeText(getContext(), Integer.toString(nextCount) + " Songs added to Queue", Toast.LENGTH_SHORT).show();

                                }
                                else
                                {
                                    Toast.makeText(getContext(), "No Songs to add", Toast.LENGTH_SHORT).show();

                                }
                                break;

                            case R.id.itemAddQueue:
                                Log.d(TAG,"item Add Artist to Queue clicked");
                                int queueCount;
                                ArrayList<SongsData> queueSongs = new ArrayList<>();
                                queueCount = MediaStoreHelper.GetAllSongListForArtist(queueSongs,getContext(),artistData.getId());
                                if(queueCount>0)
                                {
                                    // Appends the artist's songs to the existing queue rather than
                                    // rebuilding it.
                                    NowPlayingHelper.addToQueue(queueSongs);
                                    Toast.makeText(getContext(), Integer.toString(queueCount) + " Songs added to Queue", Toast.LENGTH_SHORT).show();

                                }
                                else
                                {
                                    Toast.makeText(getContext(), "No Songs to add", Toast.LENGTH_SHORT).show();

                                }

                                break;

                            case R.id.itemAddPlayList:
                                Log.d(TAG,"Add to Play List Clicked");
                                menuActions menuActions = new menuActions();
                                // Adding to a playlist needs only song ids, so the ids are fetched
                                // directly instead of full SongsData objects.
                                long [] idList = MediaStoreHelper.GetAllSongIdsForArtist(getContext(),artistData.getId());

                                menuActions.AddSongtoPlayList(getContext(),idList);
                                break;

                            case R.id.itemShare:
                                Log.d(TAG,"item 2 clicked");
                                ArrayList<SongsData> shareSongs = new ArrayList<>();
                                int shareCount = MediaStoreHelper.GetAllSongListForArtist(shareSongs,getContext(),artistData.getId());
                                // An artist with no songs shares nothing and shows no message,
                                // unlike the queue actions.
                                if(shareCount > 0)
                                {
                                    ArrayList<String> pathlist = new ArrayList<>();
                                    for (SongsData song : shareSongs) {
                                        // getData supplies each song's file path for the share.
                                        pathlist.add(song.getData());
                                    }
                                    UtilHelper.shareMusic(pathlist,getContext());
                                }
                                break;


                            case R.id.itemDelete:
                                Log.d(TAG,"Delete clicked");
                                // This menuActions is given the adapter and itemDelete, so its
                                // result returns to onMenuActionComplete tagged with that id. The
                                // playlist instance above is built with no listener.
                                menuActions deleteAction = new menuActions(ArtistAdaptor.this,R.id.itemDelete);
                                deleteAction.RemoveArtistFromDevice(getContext(),artistData.getId());


                                break;
                            default:
                                Log.d(TAG,"no item clicked");
                                break;



                        }
                        // The same value is returned for every branch, whether or not an action
                        // ran.
                        return false;
                    }


                });
                popupMenu.show();
            }

        });

    }

    /**
     * Only results tagged itemDelete are handled; a positive result counts as success and
     * asks the host to refresh, and zero or below shows a failure toast.
     */
    @Override
    public void onMenuActionComplete(int result, int menuId) {
        if(menuId == R.id.itemDelete){
            if( result > 0)
            {
                Toast.makeText(getContext(), "Artist Deleted", Toast.LENGTH_SHORT).show();
                if(mlistener!=null){
                    mlistener.OnArtistAdaptorCallBack(REFRESH_LIST);

                }
            }
            else
            {
                Toast.makeText(getContext(), "Unable to Delete Artist", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Throws IndexOutOfBoundsException for a position outside the list; callers pass adapter
     * positions.
     */
    public ArtistData getItem(int pos){
        return mArtistList.get(pos);
    }

    @Override
    public int getItemCount() {
        return mArtistList.size();
    }
}
