/*
 * Shows albums in a RecyclerView by binding each AlbumnData's art, title and artist into an
 * item_album row. Row taps and popup-menu picks are not acted on here. They are passed, together
 * with the album, to the OnAlbumnListClickListener given at construction. The list is held by
 * reference, so after the host changes it, the host must call the adapter's notify methods.
 */
package com.sylevex.musike;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylevex.musike.utils.GlideApp;

import java.util.ArrayList;

public class AlbumnAdaptor extends RecyclerView.Adapter<AlbumnAdaptor.AlbumViewHolder> {

    /**
     * The caller's list, stored without copying; getItem and getItemCount read it directly.
     */
    private ArrayList<AlbumnData> mAlbumList;
    private Context mContext;
    private OnAlbumnListClickListener mlistener;
    /**
     * A request code a host may receive through OnAlbumnAdaptorCallBack; nothing in this class
     * sends it.
     */
    public static final int REFRESH_LIST = 0;
    final String TAG = "AlbumnAdaptor";



    public AlbumnAdaptor(Context context, ArrayList<AlbumnData> albumnList,OnAlbumnListClickListener listener) {
        mContext = context;
        mAlbumList = albumnList;
        mlistener = listener;

    }

    /**
     * Host callbacks: OnAlbumnListClick for a row tap, OnAlbumnMenuHandler with the chosen menu
     * item id, and OnAlbumnAdaptorCallBack with a request code such as REFRESH_LIST.
     */
    public interface OnAlbumnListClickListener{
        void OnAlbumnListClick(AlbumnData albumnData);
        void OnAlbumnAdaptorCallBack(int requestType);
        void OnAlbumnMenuHandler(AlbumnData albumnData,int id);

    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AlbumViewHolder holder, final int position) {

        AlbumnData albumnData = getItem(position);
        // Glide loads the art path asynchronously and crops it to fill the view; defaultmusic is
        // shown while loading and stays if the load fails.
        GlideApp.with(mContext).load(albumnData.getAlbumart()).centerCrop().error(R.drawable.defaultmusic).placeholder(R.drawable.defaultmusic).into(holder.ivAlbumArt);
        holder.tvAlbumTitle.setText(albumnData.getAlbumn_name());
        holder.tvAlbumArtist.setText(albumnData.getArtist());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mlistener != null) {
                    Log.d(TAG,"Item Clicked");
                    // The album is looked up again by the captured position when the tap happens,
                    // instead of reusing the albumnData bound above.
                    mlistener.OnAlbumnListClick(getItem(position));
                }
            }
        });

        holder.popmenu.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Log.d(TAG,"Button Clicked");

                PopupMenu popupMenu = new PopupMenu(mContext,holder.popmenu);
                popupMenu.getMenuInflater().inflate(R.menu.songsmenu,popupMenu.getMenu());
                Menu menu = popupMenu.getMenu();
                // songsmenu is shared with other lists, so the go-to-album, go-to-artist and
                // set-ringtone entries are removed before the menu is shown for an album.
                menu.removeItem(R.id.itemGoAlbum);
                menu.removeItem(R.id.itemGoArtist);
                menu.removeItem(R.id.itemSetRingTone);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        AlbumnData albumnData = getItem(position);
                        if(mlistener!=null){
                            mlistener.OnAlbumnMenuHandler(albumnData,item.getItemId());
                        }
                        // The chosen item's id is passed on unchanged; the host decides what each
                        // menu id does.
                        return false;
                    }


                });
                popupMenu.show();
            }

        });
    }

    public AlbumnData getItem(int pos){
        return mAlbumList.get(pos);
    }

    @Override
    public int getItemCount() {
        return mAlbumList.size();
    }

    /**
     * Finds the four item_album child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder{
        ImageView ivAlbumArt;
        TextView tvAlbumTitle;
        TextView tvAlbumArtist;
        ImageButton popmenu;

        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            ivAlbumArt = itemView.findViewById(R.id.albumn_image);
            tvAlbumTitle = itemView.findViewById(R.id.textViewAlbumnName);
            tvAlbumArtist = itemView.findViewById(R.id.textViewAlbumnArtist);
            popmenu = itemView.findViewById(R.id.button);
        }
    }



}
