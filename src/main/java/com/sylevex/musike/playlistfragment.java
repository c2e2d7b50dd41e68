/*
 * Fragment that lists playlists, with two built-in entries, Favourites and Recents, placed above
 * the stored ones, and lets the user open, queue, play, rename, remove and create them.
 * LoadPlayLists rebuilds mplaylist, and ReloadPlayList copies it into the adaptor. That reload
 * happens after a playlist is created, after a successful rename or removal reported through
 * onMenuActionComplete, and when the details screen returns a result asking for it. Row taps and
 * menu choices both arrive at OnPlayListClick. Rename and remove are handed to menuActions with
 * the menu id, so the completion callback can tell them apart.
 */
package com.sylevex.musike;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sylevex.musike.Activity.playlistdetails;

import java.util.ArrayList;

public class playlistfragment extends Fragment implements PlayListAdaptor.OnPlayListClickListener, menuActions.onMenuActionCompleteListener {

    final String TAG = "fragment_playlist";
    LinearLayout linearLayout1;

    private Cursor cursor;
    private ContentResolver contentResolver;
    PopupWindow popupWindow;

    PlayListAdaptor playListAdaptor;
    /**
     * Replaced by a new list on every LoadPlayLists call; the adaptor keeps the first list it was
     * given, so later reloads copy the contents in rather than swap lists.
     */
    ArrayList<PlayListData> mplaylist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_playlist, container, false);
        Log.d(TAG,"Playlist Create View");

        ListView play_list_view = view.findViewById(R.id.PlayListView);

        Log.d(TAG,"In Create View play list ");
        // Must run before the adaptor is built, because mplaylist is null until LoadPlayLists
        // assigns it.
        LoadPlayLists();
        Log.d(TAG,"After Load Play List");
        playListAdaptor = new PlayListAdaptor(view.getContext(),mplaylist, this,PlayListAdaptor.modePlayListBrowse);

        play_list_view.setAdapter(playListAdaptor);

        // Nested scrolling on ListView exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            play_list_view.setNestedScrollingEnabled(true);
        }

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"Fab Clicked");
                CreateNewPlayList();
            }
        });

        return view;
    }

    /**
     * Fetches the stored playlists, then puts the two built-ins in front. Recents is inserted at 0
     * and then Favourites is inserted at 0, so the final order is Favourites, Recents, then the
     * stored playlists. The ids -1 and -2 mark the built-ins; the menu handlers test them to
     * choose the recent or favourite song source.
     */
    public void LoadPlayLists()
    {
        Log.d(TAG,"Loading Play Lists");
        mplaylist = new ArrayList<>();
        // The helper's return value, the stored playlist count, is used only for the log line.
        Log.d(TAG,Integer.toString(PlayListHelper.getPlayLists(getContext().getApplicationContext(),mplaylist)));
        PlayListData recents = new PlayListData(-1,"Recents",PlayListHelper.getRecentCount());
        recents.setInBuilt(true);
        mplaylist.add(0,recents);
        //Add Favourites
        PlayListData fav = new PlayListData(-2,"Favourites",PlayListHelper.getFavCount());
        fav.setInBuilt(true);
        mplaylist.add(0,fav);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG,"on Activity Result");
        // Request code 1 is the one used when opening the details screen below; a RESULT_OK there
        // always triggers a reload.
        if((requestCode == 1) && (resultCode == Activity.RESULT_OK))
        {
            Log.d(TAG,"Refresh List");
            ReloadPlayList();
        }
        else if(((requestCode == 11) || (requestCode == 12)) && (resultCode == Activity.RESULT_OK))
        {
            // For request codes 11 and 12, a reload needs an OK result plus a true "Refresh"
            // extra; data is read without a null check on this path.
            if(data.getBooleanExtra("Refresh",false))
            {
                Log.d(TAG,"Refresh List");
                ReloadPlayList();
            }
        }
    }

    @Override
    public void OnPlayListClick(PlayListData pData, int action)
    {
        // The adaptor reports a tap on the row itself as modePlayListSelect and a menu choice as
        // that item's resource id.
        if(action == PlayListAdaptor.modePlayListSelect)//If clicked the item itself
        {
            Log.d(TAG,"CLICKED ITEM PLAY LIST");
            // A playlist with zero or negative count is not opened; only the toast is shown.
            if (pData.getCount() <= 0) {
                Toast.makeText(getContext(), "No Songs In List", Toast.LENGTH_SHORT).show();
                return;
            }
            //Forward to Playlist Details
            Intent details = new Intent(getActivity(), playlistdetails.class);
            long playId  = pData.getId();
            String playName = pData.getName();
            details.putExtra("PlayId", playId);
            details.putExtra("PlayName", playName);
            details.putExtra("inBuilt",pData.isInBuilt());
            // Passes request code 1 so that onActivityResult reloads the list when the details
            // screen returns OK.
            FullPageAd.StartActivityAfterAd(this,details,true,1);//Request Code one means return from this for updating
        }
        else if(action == R.id.itemAddQueue)
        {
            Log.d(TAG,"item Add Queue clicked " + pData.getId());

            ArrayList<SongsData> list = new ArrayList<>();
            int ret;
            // Built-ins get their songs and count from separate helper calls: id -1 is Recents,
            // and any other built-in is Favourites. Stored playlists are filled through the
            // content resolver, with the id passed as a string and the count returned.
            if(pData.isInBuilt())
            {
                if(pData.getId() == -1)
                {
                    ret = PlayListHelper.getRecentCount();
                    list = PlayListHelper.getPlaylistRecent();
                }
                else
                {
                    ret = PlayListHelper.getFavCount();
                    list = PlayListHelper.getPlaylistFav();
                }
            }
            else
            {
                ret = PlayListHelper.getSongListForPlaylist(getContext().getContentResolver(), list, Long.toString(pData.getId()));
            }
            Log.d(TAG,"Ret is " + ret);
            if(ret > 0)
            {
                // Markers for this playlist id are set on the list before it is handed to the
                // queue.
                PlayListHelper.setMarkers(getContext(), pData.getId(), list);
                NowPlayingHelper.addToQueue(list);
                Toast.makeText(getContext(), Integer.toString(ret) + " Songs added to Queue", Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(getContext(), "No Songs to add", Toast.LENGTH_SHORT).show();
        }
        else if(action == R.id.itemPlayNext)
        {
            Log.d(TAG,"item 2 clicked");
            ArrayList<SongsData> list = new ArrayList<>();
            int ret;
            if(pData.isInBuilt())
            {
                if(pData.getId() == -1)
                {
                    ret = PlayListHelper.getRecentCount();
                    list = PlayListHelper.getPlaylistRecent();
                }
                else
                {
                    ret = PlayListHelper.getFavCount();
                    list = PlayListHelper.getPlaylistFav();
                }
            }
            else
            {
                ret = PlayListHelper.getSongListForPlaylist(getContext().getContentResolver(), list, Long.toString(pData.getId()));
            }
            if(ret > 0)
            {
                PlayListHelper.setMarkers(getContext(), pData.getId(), list);
                // The same song lookup as Add Queue; only the queue call differs, inserting the
                // songs to play after the current one.
                NowPlayingHelper.playNext(list);
                Toast.makeText(getContext(), Integer.toString(ret) + " Songs added to Queue", Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(getContext(), "No Songs to add", Toast.LENGTH_SHORT).show();
        }
        else if(action == R.id.itemPlay)
        {
            Log.d(TAG,"item Play Clicked " + pData.getId());
            ArrayList<SongsData> list = new ArrayList<>();
            int ret;
            if(pData.isInBuilt())
            {
                if(pData.getId() == -1)
                {
                    ret = PlayListHelper.getRecentCount();
                    list = PlayListHelper.getPlaylistRecent();
                }
                else
                {
                    ret = PlayListHelper.getFavCount();
                    list = PlayListHelper.getPlaylistFav();
                }
            }
            else
            {
                ret = PlayListHelper.getSongListForPlaylist(getContext().getContentResolver(), list, Long.toString(pData.getId()));
            }
            if(ret > 0)
            {
                PlayListHelper.setMarkers(getContext(), pData.getId(), list);
                // Replaces the queue with this list, starting at index 0.
                NowPlayingHelper.buildFreshQueue(list,0,false,true);
                Toast.makeText(getContext(), Integer.toString(ret) + " Songs added to Queue", Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(getContext(), "No Songs to add", Toast.LENGTH_SHORT).show();
        }
        else if(action == R.id.itemRename)
        {
            // Built-in entries cannot be renamed; the menu choice is silently ignored.
            if(pData.isInBuilt())
                return;
            Log.d(TAG,"no item clicked");
            // The menu item id goes in as menuActions' id so onMenuActionComplete's switch can
            // match R.id.itemRename.
            menuActions renameAction = new menuActions(this, action);
            renameAction.RenamePlayList(getContext(), pData.getId());
        }
        else if(action == R.id.itemRemove)
        {
            // Built-in entries cannot be removed either.
            if(pData.isInBuilt())
                return;
            Log.d(TAG,"item Remove clicked");
            menuActions removeAction = new menuActions(this, action);
            removeAction.RemovePLayList(getContext(), pData.getId());

            //Removing clipped data
            new StorageUtil(getContext()).removeClippedData(pData.getId());
        }
        else if(action == R.id.itemShare)
        {
            Log.d(TAG,"no item clicked");
        }
    }

    /**
     * Reloads into a fresh mplaylist, then clears the adaptor and adds every item, because the
     * adaptor still holds its original backing list.
     */
    public void ReloadPlayList()
    {
        LoadPlayLists();
        playListAdaptor.clear();
        playListAdaptor.addAll(mplaylist);
        playListAdaptor.notifyDataSetChanged();
    }

    @Override
    public void onMenuActionComplete(int code, int menuId)
    {
        switch (menuId)
        {
            case R.id.itemRemove:
                if(code == 0)
                {
                    //Play List Removed Successfully
                    Toast.makeText(getContext(), "PlayList Removed", Toast.LENGTH_SHORT).show();
                    ReloadPlayList();
                }
                break;

            case R.id.itemRename:
                if(code == 0)
                {
                    //Play List Renamed Successfully
                    Toast.makeText(getContext(), "PlayList  Renamed", Toast.LENGTH_SHORT).show();
                    ReloadPlayList();
                }
                else
                {
                    Toast.makeText(getContext(), "PlayList Already Exists", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Opens the create dialog. PlayListHelper.createPlaylist returns the new id: -1 means the name
     * exists, other values of 0 or less are failures, and a positive id refreshes the list.
     */
    public void CreateNewPlayList()
    {
        View custom_view = getActivity().getLayoutInflater().inflate(R.layout.playlistcreate,null);
        final Button accept_b = custom_view.findViewById(R.id.button_acccept);
        final EditText txt = custom_view.findViewById(R.id.editText);
        final TextView heading = custom_view.findViewById(R.id.textViewHeading);
        accept_b.setText("Create");
        txt.setHint("PlayList Name");
        heading.setText("Create Playlist");

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(custom_view, width, height, true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(custom_view, Gravity.CENTER, 0, 0);

        // Set a click listener for the accept button
        accept_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"Accept Clicked");
                String name = txt.getText().toString();
                Log.d(TAG,"name is " + name + " ok");
                // An empty name leaves the popup open, because the dismiss is inside this block;
                // this differs from rename, which closes on empty input.
                if((name != null) && !(name.isEmpty()))
                {
                    long newId = PlayListHelper.createPlaylist(getContext().getContentResolver(),name);
                    if(newId == -1 )
                    {
                        Toast.makeText(getContext(), "PlayList Already Exists", Toast.LENGTH_SHORT).show();
                    }
                    else if(newId <= 0)
                    {
                        Toast.makeText(getContext(), "Unable to Create PlayList", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(getContext(), "PlayList Created", Toast.LENGTH_SHORT).show();
                        // The same refresh steps as ReloadPlayList, written out inline.
                        LoadPlayLists();
                        playListAdaptor.clear();
                        playListAdaptor.addAll(mplaylist);
                        playListAdaptor.notifyDataSetChanged();
                    }
                    popupWindow.dismiss();
                }
            }
        });
    }
}
