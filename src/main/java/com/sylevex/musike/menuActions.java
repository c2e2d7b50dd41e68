/*
 * Shows small centered popup dialogs for playlist and media actions and hands the real work to
 * PlayListHelper and MediaStoreHelper. The actions are: pick a playlist to add songs to, rename a
 * playlist, confirm deleting a track, playlist, album or artist, and edit a song's title and
 * artist. Each dialog method inflates its layout, stores the new window in the shared popupWindow
 * field and wires button listeners that dismiss it. Results go back through
 * onMenuActionCompleteListener together with the menu id given to the constructor, so one listener
 * can tell which action finished. Adding songs takes two steps: AddSongtoPlayList saves the ids
 * and context, then OnPlayListClick, called by the adaptor when a row is chosen, uses them.
 */
package com.sylevex.musike;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Implements the playlist click callback so this object can be the listener of the selection
 * popup's adaptor built in AddSongtoPlayList.
 */
public class menuActions implements PlayListAdaptor.OnPlayListClickListener {
    final String TAG = "menuActions";
    /**
     * The window most recently shown by this instance. Button listeners read this field when
     * clicked rather than capturing a local window, so they dismiss whatever it holds at that
     * moment.
     */
    PopupWindow popupWindow;
    Context mContext;
    /**
     * Set by AddSongtoPlayList and read by OnPlayListClick; it stays null until AddSongtoPlayList
     * gets past its empty-playlist check.
     */
    long[] mMedia_ids;
    /**
     * May be null; every callback site checks it before calling, so results are simply dropped
     * when no listener is given.
     */
    onMenuActionCompleteListener mlistener = null;
    PlayListAdaptor playListAdaptor;
    public String mAlbumImageUrl;
    public ImageView imgview;

    /**
     * Echoed back as menuResource on completion so the caller can switch on which menu item
     * started the action.
     */
    private int mMenuId;

    /**
     * Leaves the listener null and the menu id 0, so actions started from an instance built this
     * way report no result.
     */
    public menuActions()
    {

    }

    /**
     * result is whatever code the action produced: for rename, -1 means the name already exists
     * and 0 means success; for playlist removal, 0 or -1; for the device removals and song update,
     * the helper's own return value passed through unchanged.
     */
    public interface onMenuActionCompleteListener
    {
        public void onMenuActionComplete(int result, int menuResource);
    }

    public interface onActivityActionRequestListener
    {
        public void onActivityActionRequest();
    }

    /**
     * The id is usually the menu item's resource id, which the listener later matches in its
     * switch.
     */
    public menuActions(onMenuActionCompleteListener listener, int id)
    {
        mlistener = listener;
        mMenuId = id;
    }

    /**
     * Lists the existing playlists in a popup; the chosen row comes back through OnPlayListClick,
     * which performs the insert. With no playlists it only shows a toast and returns early, so no
     * popup is shown and mMedia_ids is left as it was.
     */
    public void AddSongtoPlayList(Context context, long[] media_ids)
    {
        final ArrayList<PlayListData> playListDataList = new ArrayList<>();

        // The helper fills playListDataList and returns how many playlists it found; zero or a
        // negative value both count as none.
        int len = LoadPlayLists(context, playListDataList);
        if(len <= 0) {
            Toast.makeText(context, "Please First Create a PlayList", Toast.LENGTH_SHORT).show();
            return;
        }

        //Create Play List Popup
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View custom_view = layoutInflater.inflate(R.layout.playlistselect,null);
        TextView heading = custom_view.findViewById(R.id.textViewHeading);
        heading.setText("Select Play List");

        ListView play_list_view = custom_view.findViewById(R.id.listViewplaylist);

        // Select mode plus this object as the listener means a row tap calls OnPlayListClick below
        // instead of opening the playlist.
        playListAdaptor = new PlayListAdaptor(context,playListDataList, this,PlayListAdaptor.modePlayListSelect);

        play_list_view.setAdapter(playListAdaptor);

        // Kept in fields because the adaptor callback receives only the chosen playlist, not the
        // songs or the context.
        mMedia_ids = media_ids;
        mContext = context;
        DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        // Three quarters of the screen width, truncated by the cast: a 1080-pixel-wide display
        // gives 810 pixels.
        int width = (int) (displayMetrics.widthPixels * .75);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(custom_view, width, height, true);

        // Unlike the other dialogs here, this one passes false to setOutsideTouchable.
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(custom_view, Gravity.CENTER, 0, 0);
    }

    /**
     * Thin wrapper that returns the playlist count from PlayListHelper.getPlayLists while it fills
     * the given list.
     */
    private int LoadPlayLists(Context context, final ArrayList<PlayListData> playListDataList)
    {
        return PlayListHelper.getPlayLists(context,playListDataList);
    }

    /**
     * Runs only after AddSongtoPlayList has set mContext, mMedia_ids and popupWindow. It adds the
     * saved ids to the chosen playlist, shows the outcome and closes the selection popup in either
     * case.
     */
    @Override
    public void OnPlayListClick(PlayListData pData, int action)
    {
        Log.d(TAG,"Clicked Play List Select");

        // Returns the number of songs added; adding three ids that succeed gives 3 and the toast
        // reads "3 Songs Added to PlayList".
        long ret = PlayListHelper.addSongsToPlaylist(mContext.getContentResolver(), pData.getId(), mMedia_ids);
        if(ret <= 0)
        {
            Toast.makeText(mContext,"Unable to Add to PlayList",Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(mContext,String.format("%d Songs Added to PlayList",ret),Toast.LENGTH_SHORT).show();
        }
        popupWindow.dismiss();
    }

    /**
     * Reuses the create-playlist layout with relabelled text. On accept it renames through
     * PlayListHelper and reports 0 or -1 to the listener.
     */
    public void RenamePlayList(final Context context, final long id)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View custom_view = layoutInflater.inflate(R.layout.playlistcreate,null);
        final Button accept_b = custom_view.findViewById(R.id.button_acccept);
        final EditText txt = custom_view.findViewById(R.id.editText);
        final TextView heading = custom_view.findViewById(R.id.textViewHeading);
        accept_b.setText("Rename");
        txt.setHint("New PlayList Name");
        heading.setText("Rename Playlist");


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
                // An empty name skips the rename and no result is reported, but the dismiss after
                // this block still closes the window.
                if((name!= null) && !(name.isEmpty()))
                {
                    long ret = PlayListHelper.renamePlaylist(context.getContentResolver(),id,name);
                    // Only -1 is treated as a failure; any other return value is reported to the
                    // listener as success (0).
                    if(ret == -1) //Already exits
                    {
                        if(mlistener != null)
                        {
                            mlistener.onMenuActionComplete(-1, mMenuId);
                        }
                    }
                    else
                    {
                        if(mlistener != null)
                        {
                            mlistener.onMenuActionComplete(0,mMenuId);
                        }
                    }
                }

                popupWindow.dismiss();
            }
        });
    }

    /**
     * Asks for confirmation before deleting a track. On confirm it calls MediaStoreHelper with
     * both the media id and the file path; cancel only closes the window.
     */
    public void RemoveSongFromDevice(final Context context, final long id, final String path)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View custom_view = layoutInflater.inflate(R.layout.confirmdialog,null);
        final Button accept_b = custom_view.findViewById(R.id.buttonConfirm);
        final Button cancel_b = custom_view.findViewById(R.id.buttonCancel);
        final TextView heading = custom_view.findViewById(R.id.textViewHeading);
        final TextView desc = custom_view.findViewById(R.id.textViewDesc);
        heading.setText("Confirmation");
        desc.setText("Are you Sure to Delete Track?");

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(custom_view, width, height, true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(custom_view, Gravity.CENTER, 0, 0);

        // Set a click listener for the confirm button
        accept_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The helper's return code goes to the listener unchanged; this method does not
                // interpret it.
                int ret = MediaStoreHelper.RemoveMediaFromDevice(context, id, path);
                // Closed before the listener runs, so a listener that opens another popup is not
                // covered by this one.
                popupWindow.dismiss();
                if(mlistener != null)
                    mlistener.onMenuActionComplete(ret, mMenuId);
            }
        });

        cancel_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss the popup window
                popupWindow.dismiss();
            }
        });


    }

    /**
     * Same confirmation flow as track removal, but for a playlist row. It maps the helper's
     * deleted-row count to 0 or -1 for the listener.
     */
    public void RemovePLayList(final Context context, final long id)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View custom_view = layoutInflater.inflate(R.layout.confirmdialog,null);
        final Button accept_b = custom_view.findViewById(R.id.buttonConfirm);
        final Button cancel_b = custom_view.findViewById(R.id.buttonCancel);
        final TextView heading = custom_view.findViewById(R.id.textViewHeading);
        final TextView desc = custom_view.findViewById(R.id.textViewDesc);
        heading.setText("Confirmation");
        desc.setText("Are you Sure to Delete PlayList?");

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(custom_view, width, height, true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(custom_view, Gravity.CENTER, 0, 0);

        // Set a click listener for the confirm button
        accept_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Success is told only when a row was deleted; the listener gets 0, else -1.
                int deleted = PlayListHelper.deletePlaylist(context.getContentResolver(),id);
                if(deleted > 0)
                    Toast.makeText(context,"Play List deleted", Toast.LENGTH_SHORT).show();
                popupWindow.dismiss();
                if(mlistener != null)
                    mlistener.onMenuActionComplete(deleted > 0 ? 0 : -1,mMenuId);
            }
        });

        cancel_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss the popup window
                popupWindow.dismiss();
            }
        });


    }

    /**
     * Confirmation dialog for deleting an album by id. It passes the MediaStoreHelper result
     * straight to the listener, as track removal does.
     */
    public void RemoveAlbumnFromDevice(final Context context, final long id)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View custom_view = layoutInflater.inflate(R.layout.confirmdialog,null);
        final Button accept_b = custom_view.findViewById(R.id.buttonConfirm);
        final Button cancel_b = custom_view.findViewById(R.id.buttonCancel);
        final TextView heading = custom_view.findViewById(R.id.textViewHeading);
        final TextView desc = custom_view.findViewById(R.id.textViewDesc);
        heading.setText("Confirmation");
        desc.setText("Are you Sure to Delete Album?");

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(custom_view, width, height, true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(custom_view, Gravity.CENTER, 0, 0);

        // Set a click listener for the confirm button
        accept_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int ret = MediaStoreHelper.RemoveAlbumnFromDevice(context, id);
                popupWindow.dismiss();
                if(mlistener != null)
                    mlistener.onMenuActionComplete(ret, mMenuId);
            }
        });

        cancel_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss the popup window
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Confirmation dialog for deleting an artist by id, built the same way as the album dialog.
     */
    public void RemoveArtistFromDevice(final Context context, final long id)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View custom_view = layoutInflater.inflate(R.layout.confirmdialog,null);
        final Button accept_b = custom_view.findViewById(R.id.buttonConfirm);
        final Button cancel_b = custom_view.findViewById(R.id.buttonCancel);
        final TextView heading = custom_view.findViewById(R.id.textViewHeading);
        final TextView desc = custom_view.findViewById(R.id.textViewDesc);
        heading.setText("Confirmation");
        desc.setText("Are you Sure to Delete Artist?");

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(custom_view, width, height, true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(custom_view, Gravity.CENTER, 0, 0);

        // Set a click listener for the confirm button
        accept_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int ret = MediaStoreHelper.RemoveArtistFromDevice(context, id);
                popupWindow.dismiss();
                if(mlistener != null)
                    mlistener.onMenuActionComplete(ret, mMenuId);
            }
        });

        cancel_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss the popup window
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Opens an editor pre-filled with the current title and artist and writes any change through
     * MediaStoreHelper.UpdateSongInfo.
     */
    public void UpdateSongInfo(final Context context, final String title, final String artist, final long id)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View custom_view = layoutInflater.inflate(R.layout.songupdatepopup,null);
        final Button accept_b = custom_view.findViewById(R.id.button_acccept);
        final EditText editTitle = custom_view.findViewById(R.id.editTextTitle);
        final EditText editArtist = custom_view.findViewById(R.id.editTextArtist);

        editTitle.setText(title);
        editArtist.setText(artist);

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
                String newTitle = editTitle.getText().toString();
                String newArtist = editArtist.getText().toString();
                // Both fields must be non-empty; otherwise the click does nothing and the popup
                // stays open for correction.
                if(!newTitle.isEmpty() && !newArtist.isEmpty())
                {
                    // An unchanged title and artist return before the dismiss, so the popup stays
                    // open and the listener is not called.
                    if(newTitle.equals(title) && newArtist.equals(artist)) //No change
                        return;
                    Log.d(TAG,"New Title is: " + newTitle);
                    Log.d(TAG, "New Artist is: " + newArtist);

                    int ret = MediaStoreHelper.UpdateSongInfo(context,newTitle, newArtist, id);
                    if(mlistener != null)
                        mlistener.onMenuActionComplete(ret,mMenuId);
                    // Dismissed only after a real update has been attempted and reported.
                    popupWindow.dismiss();
                }
            }
        });
    }
}
