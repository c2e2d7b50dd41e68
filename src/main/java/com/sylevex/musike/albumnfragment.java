/*
 * Shows every album found by MediaStoreHelper in a two-column grid and turns taps and menu picks
 * on an album into actions. onCreateView fills albumnlist and hands that same list to
 * AlbumnAdaptor, which calls back into this fragment through OnAlbumnListClick,
 * OnAlbumnAdaptorCallBack and OnAlbumnMenuHandler. Menu picks queue or share the album's songs,
 * open a rename popup, add the songs to a playlist, or delete the album through menuActions, whose
 * result comes back in onMenuActionComplete. Each path that changes albums ends in
 * ReloadAlbumnList, which refills albumnlist in place so the adapter sees the new rows.
 */
package com.sylevex.musike;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylevex.musike.Activity.AlbumnDetailsActivity;

import java.util.ArrayList;

public class albumnfragment extends Fragment implements AlbumnAdaptor.OnAlbumnListClickListener, menuActions.onMenuActionCompleteListener {
    private static final String TAG = "AlbumnFragment";
    /**
     * Created in onCreateView and afterwards only cleared and refilled, because the adapter keeps
     * a reference to this same instance.
     */
    ArrayList<AlbumnData> albumnlist;
    /**
     * Null until onCreateView finds at least one album, and set back to null in onDestroyView;
     * ReloadAlbumnList checks it before notifying.
     */
    AlbumnAdaptor malbumnAdaptor;
    String mAlbumImageUrl;
    PopupWindow popupWindow;
    ContentResolver contentResolver;
    Cursor cursor;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.albumnfragment, container, false);

        final RecyclerView albumRecycler = view.findViewById(R.id.albumnRecyclerView);
        albumnlist = new ArrayList<AlbumnData>();
        // The adapter, layout manager and fixed size are set only when the returned count is above
        // zero; with no albums the RecyclerView gets no adapter and malbumnAdaptor stays null.
        if( MediaStoreHelper.GetAllMediaAlbumns( view.getContext(), albumnlist) > 0)
        {
            malbumnAdaptor = new AlbumnAdaptor(view.getContext(), albumnlist, this);
            albumRecycler.setAdapter(malbumnAdaptor);
            Log.d(TAG,"Done Init");
            // Two columns: albums 0 and 1 share the first row, 2 and 3 the second, and so on.
            albumRecycler.setLayoutManager(new GridLayoutManager(getContext(),2));
            albumRecycler.setHasFixedSize(true);

        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            albumRecycler.setNestedScrollingEnabled(true);
        }

        Log.d(TAG,"Album Fragment create view");

        return view;
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG,"Album Fragment destroy view");
        // With the adapter dropped, a later ReloadAlbumnList, for example from onActivityResult,
        // refills the list without notifying an adapter whose view is gone.
        malbumnAdaptor=null;
        super.onDestroyView();
    }

    /**
     * Packs the tapped album's id, name and art path under the keys albumnId, albumnName and
     * albumnArt, then leaves the launch of AlbumnDetailsActivity to
     * FullPageAd.StartActivityAfterAd.
     */
    @Override
    public void OnAlbumnListClick(AlbumnData model) {
        Intent intent = new Intent(getActivity(), AlbumnDetailsActivity.class);

        final long albumnId = model.getId();
        final String albumnname =model.getAlbumn_name();
        final String albumnArtIn = model.getAlbumart();
        intent.putExtra("albumnId",albumnId);
        intent.putExtra("albumnName",albumnname);
        intent.putExtra("albumnArt",albumnArtIn);

        FullPageAd.StartActivityAfterAd( this, intent,true,1 );
    }
    /**
     * Only REFRESH_LIST is acted on; any other status from the adapter is ignored.
     */
    @Override
    public void OnAlbumnAdaptorCallBack(int status) {
        if(status == AlbumnAdaptor.REFRESH_LIST)
        {
            //refresh list
            ReloadAlbumnList();
        }
    }

    /**
     * Requeries every album into the list the adapter shows, then redraws it, when there is an
     * adapter (albums at first, and the view not gone).
     */
    public void ReloadAlbumnList()
    {
        albumnlist.clear();
        MediaStoreHelper.GetAllMediaAlbumns(getContext(),albumnlist);
        if(malbumnAdaptor != null)
            malbumnAdaptor.notifyDataSetChanged();
    }
    /**
     * Dispatches an album's popup-menu choice by item id. The play, queue and play-next cases
     * share one pattern: GetAllSongsForAlbumn fills a fresh list and returns its count, the songs
     * reach NowPlayingHelper only when that count is above zero, and a toast reports the count or
     * that there was nothing to add. Unknown ids are only logged.
     */
    @Override
    public void OnAlbumnMenuHandler(final AlbumnData model, final int menuItemClickedId) {
        switch (menuItemClickedId) {
            case R.id.itemPlay:
            {
                Log.d(TAG,"Play clicked");
                ArrayList<SongsData> SongToAddIn = new ArrayList<SongsData>();
                int count = MediaStoreHelper.GetAllSongsForAlbumn(SongToAddIn,this.getContext(),model.getId());
                if(count > 0){
                    // Unlike the addToQueue and playNext cases below, this builds a fresh queue
                    // from this album's songs alone.
                    NowPlayingHelper.buildFreshQueue(SongToAddIn,0,false,true);
                    Toast.makeText(getContext(), Integer.toString(count) + " Songs added to Queue", Toast.LENGTH_SHORT).show();

                }else
                {
                    Toast.makeText(getContext(), "No Songs to add", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.itemAddQueue:
            {
                Log.d(TAG, "item Add Album to Queue clicked");
                ArrayList<SongsData> SongToAddIn = new ArrayList<SongsData>();
                int count = MediaStoreHelper.GetAllSongsForAlbumn(SongToAddIn,this.getContext(),model.getId());
                if(count > 0){
                    NowPlayingHelper.addToQueue(SongToAddIn);
                    Toast.makeText(getContext(), Integer.toString(count) + " Songs added to Queue", Toast.LENGTH_SHORT).show();

                }else
                {
                    Toast.makeText(getContext(), "No Songs to add", Toast.LENGTH_SHORT).show();

                }
                break;
            }
            case R.id.itemPlayNext:
            {
                Log.d(TAG, "Play Next clicked");
                ArrayList<SongsData> SongToAddIn = new ArrayList<SongsData>();
                int count = MediaStoreHelper.GetAllSongsForAlbumn(SongToAddIn,this.getContext(),model.getId());
                if(count > 0){
                    NowPlayingHelper.playNext(SongToAddIn);
                    Toast.makeText(getContext(), Integer.toString(count) + " Songs added to Queue", Toast.LENGTH_SHORT).show();

                }else
                {
                    Toast.makeText(getContext(), "No Songs to add", Toast.LENGTH_SHORT).show();

                }
                break;
            }
            case R.id.itemDelete:
            {
                Log.d(TAG, "item 2 clicked");
                // The delete result is not handled here: menuActions gets this fragment and the
                // itemDelete id, and onMenuActionComplete later receives the status with that id
                // to pick its toast and reload.
                menuActions actionHelper = new menuActions(this,R.id.itemDelete);
                actionHelper.RemoveAlbumnFromDevice(this.getContext(),model.getId());
                break;
            }
            case R.id.itemShare:
            {
                Log.d(TAG, "item 2 clicked");
                ArrayList<SongsData> SongsList = new ArrayList<SongsData>();
                // Nothing happens when the album has no songs; otherwise the getData value of each
                // song is collected and the list goes to UtilHelper.shareMusic.
                if(MediaStoreHelper.GetAllSongsForAlbumn(SongsList, getContext(), model.getId()) > 0 )
                {
                    ArrayList<String> filelist = new ArrayList<String>();
                    for (SongsData song :
                            SongsList) {
                        filelist.add(song.getData());
                    }
                    UtilHelper.shareMusic(filelist,getContext());
                }
                break;
            }
            case R.id.itemEditTag:
            {
                Log.d(TAG, "item Album Edit Tag");
                Log.d(TAG, "ART is" + model.getAlbumart());
                UpdateAlbumInfo(model.getAlbumn_name(),model.getAlbumart(),model.getId());
                break;
            }


            case R.id.itemAddPlayList:
            {
                Log.d(TAG, "Add to Play List Clicked");
                menuActions actionHelper = new menuActions();
                // Playlist add works on song ids rather than SongsData, so this uses
                // GetAllSongIdsForAlbumn and a menuActions built without a listener.
                long [] ids = MediaStoreHelper.GetAllSongIdsForAlbumn(this.getContext(),model.getId());
                actionHelper.AddSongtoPlayList(this.getContext(), ids);
                break;
            }

            default:
            {
                Log.d(TAG, "no item clicked");
                break;
            }
        }
    }

    /**
     * Shows a centered popup with the current title filled in and saves a changed title when
     * Accept is tapped. The old title and the id are captured by the click listener, so the popup
     * edits the album it was opened for.
     */
    void UpdateAlbumInfo( String albumnTitle, String albumnArt, final long id)
    {
        LayoutInflater layoutInflater
                = (LayoutInflater)getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.albumupdatepopup, null);
        final Button btnAccept = popupView.findViewById(R.id.button_acccept);
        final EditText editTitle = popupView.findViewById(R.id.editTextTitle);

        editTitle.setText(albumnTitle);
        mAlbumImageUrl = null;



        popupWindow = new PopupWindow(
                popupView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"Accept Clicked");
                String newAlbumnTitle = editTitle.getText().toString();
                // an empty title leaves the popup open
                if(newAlbumnTitle.isEmpty())
                {
                    return;
                }
                Log.d(TAG,"New Title is: "+ newAlbumnTitle);
                // updateResult starts at 1 so an unchanged title counts as success: for old title
                // "Live" and text "Live", no MediaStore update runs, "Album Tag Updated" is shown,
                // update stays false and nothing is reloaded. For a new title,
                // MediaStoreHelper.UpdateAlbumInfo decides: above zero gives the success toast and
                // a reload, zero or less only the failure toast.
                int updateResult = 1;
                boolean update = false;
                if( !newAlbumnTitle.equals(albumnTitle))
                {
                    updateResult = MediaStoreHelper.UpdateAlbumInfo(getContext(),newAlbumnTitle,id);
                    if(updateResult > 0)
                    {
                        update = true;
                    }
                    else
                    {
                        Toast.makeText(getContext(), "Unable to update Album Title", Toast.LENGTH_SHORT).show();
                    }

                }
                if (updateResult > 0 ){
                    Toast.makeText(getContext(), "Album Tag Updated", Toast.LENGTH_SHORT).show();
                }
                if(update == true)
                {
                    ReloadAlbumnList();
                }

                // Reached after a successful or a failed update alike, so the popup closes in both
                // cases.
                popupWindow.dismiss();
            }
        });

    }
    /**
     * menuActions reports here with the action id it was built with; a status of zero or below
     * means failure, and only a success reloads the list. Other ids are ignored.
     */
    @Override
    public void onMenuActionComplete(int status, int markedActionId) {
        switch (markedActionId) {
            case R.id.itemDelete:
            {
                if(status <= 0 )
                {
                    Toast.makeText(getContext(), "Unable to Delete Album", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(getContext(), "Album Deleted", Toast.LENGTH_SHORT).show();
                    ReloadAlbumnList();
                }
                break;
            }
            case R.id.itemEditTag:
            {
                if(status <= 0 )
                {
                    Toast.makeText(getContext(), "Unable to Edit Album", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(getContext(), "Album Tag Edited", Toast.LENGTH_SHORT).show();
                    ReloadAlbumnList();
                }
                break;
            }

        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {

        Log.d(TAG,"on Activity Result fragment");
        // requestCode 1 is the same number passed as the last argument to
        // FullPageAd.StartActivityAfterAd; the list is reloaded only when the returned Intent
        // carries a true Refresh extra.
        if ( requestCode == 1 && resultCode == Activity.RESULT_OK ){
            if( data.getBooleanExtra("Refresh",false) == true)
            {
                Log.d(TAG,"Refresh List");
                ReloadAlbumnList();
            }
        }
    }

    public interface OnActivityResultCompleteListener{
        public void OnActivityResultComplete(String message);
    }
}
