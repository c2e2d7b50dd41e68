/*
 * Binds PlayListData items to list rows showing the name, song count and art, and reports taps to
 * an OnPlayListClickListener. A row tap sends the playlist with action modePlayListSelect, and in
 * browse mode a popup menu sends the chosen menu item id instead. Ids -1 and -2 mark fixed
 * playlists that get built-in images and lose the rename and remove entries.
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
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class PlayListAdaptor extends ArrayAdapter<PlayListData> {

    final String TAG = "PlayListAdaptor";
    private OnPlayListClickListener mlistener;

    /**
     * modePlayListSelect (0) doubles as the action value for a plain row tap, so listeners tell
     * row taps from menu choices by comparing against this constant and the menu item ids.
     */
    public static final int modePlayListSelect = 0;
    public static final int modePlayListBrowse = 1;

    private int mMode;

    public PlayListAdaptor(Context context, ArrayList<PlayListData> objects, OnPlayListClickListener listener, int mode) {
        super(context, 0, objects);
        this.mlistener = listener;
        this.mMode = mode;

    }

    public interface OnPlayListClickListener{
        public void OnPlayListClick(PlayListData data, int action);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused, so every view below is reset on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_playlist, parent, false);
        }
        final PlayListData playList = getItem(position);
        TextView playListName = convertView.findViewById(R.id.textViewPlayName);
        playListName.setText(playList.getName());
        TextView songCount = convertView.findViewById(R.id.textViewSongCount);
        songCount.setText(String.format("%d Songs",playList.getCount()));

        CircleImageView cardImage = convertView.findViewById(R.id.image_playlist);

        String path = playList.getPlayListArt();

        // The special ids never load art from a path, even when one is set.
        if (playList.getId() == -1) {
            cardImage.setImageResource(R.drawable.recents);
        } else if (playList.getId() == -2) {
            cardImage.setImageResource(R.drawable.favourite_pic);
        } else {

            if (path != null) {

                // createFromPath returns null when the file cannot be read or decoded, which falls
                // back to the default image.
                Drawable draw = Drawable.createFromPath(path);

                if (draw != null) {
                    cardImage.setImageDrawable(draw);
                } else {
                    cardImage.setImageResource(R.drawable.defaultmusic);
                }

            } else {
                cardImage.setImageResource(R.drawable.defaultmusic);
            }
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"Item Clicked"+Integer.toString(position));
                // The item is fetched again by position at click time rather than using the
                // captured playList.
                PlayListData data = getItem(position);
                mlistener.OnPlayListClick(data,modePlayListSelect);
            }
        });
        final ImageButton btn = convertView.findViewById(R.id.pv_menubutton);
        if (mMode == modePlayListSelect) {
            // INVISIBLE keeps the button's space in the row so select and browse rows line up the
            // same way.
            btn.setVisibility(View.INVISIBLE);
        } else {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG,"Button Clicked");
                    PopupMenu popupMenu = new PopupMenu(getContext(),btn);
                    popupMenu.getMenuInflater().inflate(R.menu.playlistmenu,popupMenu.getMenu());
                    Menu menu = popupMenu.getMenu();
                    // The fixed playlists can still be opened from the menu, but cannot be renamed
                    // or removed.
                    if (playList.getId() == -1 || playList.getId() == -2) {
                        Log.d(TAG,"Removing Items");
                        menu.removeItem(R.id.itemRename);
                        menu.removeItem(R.id.itemRemove);
                    }
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            PlayListData data = getItem(position);
                            mlistener.OnPlayListClick(data, item.getItemId());
                            // Returning false leaves the menu item click unconsumed.
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });
        }


        return  convertView;
    }
}
