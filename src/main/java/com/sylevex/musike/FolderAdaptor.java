/*
 * Shows folder and file entries in a list, one row per FolderData, each with an icon chosen by
 * entry type, the name, and a menu button. Row taps and menu choices are not acted on here but are
 * passed by position to the ClickAndMenuInterface given at construction, which may be null. The
 * row whose path equals the root path gets no visible menu button. Folder rows get a popup menu
 * stripped of the file-only entries.
 */
package com.sylevex.musike;

import android.content.Context;
import android.text.TextUtils;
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

import java.util.ArrayList;

public class FolderAdaptor extends ArrayAdapter<foldersfragment.FolderData> {

    private final String TAG = "FolderAdaptor";
    private int lastPosition = -1;
    private ClickAndMenuInterface mListeners;
    private String mRootPath;

    public interface ClickAndMenuInterface
    {
        void onMenuAction(int position,int menuItemId);
        void OnFolderItemClick(int position);
    }

    public FolderAdaptor(Context context, ArrayList<foldersfragment.FolderData> folders, ClickAndMenuInterface listeners,String rootpath) {
        super(context, 0, folders);
        mListeners = listeners;
        mRootPath = rootpath;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        Log.d(TAG,"In get View");
        View listItem = null;
        // Reuses a recycled row when the list offers one and inflates item_folder only otherwise.
        if (convertView == null) {
            listItem = LayoutInflater.from(getContext()).inflate(R.layout.item_folder, parent, false);
        }
        else{
            listItem = convertView;
        }
        // Get the data item for this position
        final foldersfragment.FolderData folderData = getItem(position);
        ImageView icon = listItem.findViewById(R.id.imageView);
        TextView filename = listItem.findViewById(R.id.textViewName);
        final ImageButton btn = listItem.findViewById(R.id.button);
        // Files show the song cover icon and folders show the folder icon; every row sets one of
        // the two, so a recycled row never keeps a stale icon.
        if(folderData.getIsFile())
        {
            icon.setImageResource(R.drawable.default_song_cover);
        }
        else
        {
            icon.setImageResource(R.drawable.ic_folder);
        }

        filename.setText(folderData.getFileName());
        // TextUtils.equals compares the paths without throwing on null. INVISIBLE keeps the
        // button's space, so the root row stays aligned with the others.
        if(TextUtils.equals(folderData.getFilePath(), mRootPath))
        {
            btn.setVisibility(View.INVISIBLE);

        }
        else
        {
            btn.setVisibility(View.VISIBLE);
        }
        // Listeners are set on every call because a recycled row still carries the handlers of its
        // previous position; setting them again binds them to this one.
        listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListeners!=null)
                {
                    mListeners.OnFolderItemClick(position);
                }
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"Button Clicked");
                // A new popup is built on each tap, inflated from songsmenu and anchored to the
                // tapped button.
                PopupMenu popupMenu = new PopupMenu(FolderAdaptor.this.getContext(),btn);
                popupMenu.getMenuInflater().inflate(R.menu.songsmenu,popupMenu.getMenu());

                Menu menuContent = popupMenu.getMenu();

                // Folders only get the menu entries that apply to them
                if(!FolderAdaptor.this.getItem(position).getIsFile())
                {
                    menuContent.removeItem(R.id.itemDelete);
                    menuContent.removeItem(R.id.itemEditTag);
                    menuContent.removeItem(R.id.itemGoArtist);
                    menuContent.removeItem(R.id.itemGoAlbum);
                    menuContent.removeItem(R.id.itemSetRingTone);
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Log.d(TAG,"Menu Item Clicked");
                        if(mListeners!=null)
                        {
                            mListeners.onMenuAction(position,item.getItemId());
                        }
                        // Returning false reports the menu click as not consumed here; the chosen
                        // item id has already gone to the listener.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
        return listItem;
    }
}
