/*
 * ArrayAdapter that shows selectable songs, each with its name, a duration and artist line and a
 * default cover, and passes row taps to SelectionListeners with the song and its position. Helper
 * methods copy out the current items, find an item's position by equals and check whether an index
 * is in range.
 */
package com.sylevex.musike;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class songSelectAdaptor extends ArrayAdapter<SongsData> {
    final String TAG = "SongsAdapter";
    private SelectionListeners mlistener = null;
    private Context mContext;
    public songSelectAdaptor(Context context, ArrayList<SongsData> songList, SelectionListeners slisteners) {
        super(context, 0, songList);
        mContext =  context;
        mlistener = slisteners;
    }

    public interface SelectionListeners{
        public void onSongClick(SongsData sdata, int position);
    }

    /**
     * Builds a new list of the current items, so changing the returned list does not change the
     * adaptor.
     */
    public ArrayList<SongsData> getArrayList()
    {
        ArrayList<SongsData> array = new ArrayList<>();
        for(int i = 0; i < getCount(); i++)
        {
            array.add(getItem(i));
        }
        return array;
    }

    /**
     * Linear scan using SongsData.equals; it returns the first match, or -1 when the song is
     * absent.
     */
    public int positionOf(SongsData data)
    {
        for(int i = 0; i < getCount(); i++)
        {
            SongsData song = getItem(i);
            if(song.equals(data))
                return i;
        }

        return -1;
    }

    public boolean isCorrectPosition(int pos)
    {
        // Valid positions run from 0 to count minus 1; with 5 items, 0 to 4 pass and 5 fails.
        if((pos >= 0) && (pos <= (getCount() -1)))
            return true;
        else
            return false;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_song_select, parent, false);
        }
        // Lookup view for data population

        SongsData song = getItem(position);
        TextView sname = convertView.findViewById(R.id.textView);
        sname.setText(song.getSongName());

        TextView artist = convertView.findViewById(R.id.textView3);
        // Shows the duration formatted by MediaStoreHelper, then " - " and the artist.
        artist.setText(MediaStoreHelper.GetTimeFromMilli(song.getduration()) + " - " + song.getArtist());

        NowPlayingHelper.IsCurrentSong(song.getId());

        ImageView imgView = convertView.findViewById(R.id.img_song_thumb);
        // Always set, so a recycled row never keeps an image from the song it last showed.
        imgView.setImageResource(R.drawable.default_song_cover);

        // A new listener is set on every bind, so a recycled row reports its current position, not
        // the one it was first inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"Item Clicked");
                SongsData song = getItem(position);
                if(mlistener != null)
                {
                    mlistener.onSongClick(song,position);
                }
            }
        });
        return convertView;
    }
}
