/*
 * Binds album art and names into RecyclerView rows and keeps one row highlighted as selected. When
 * setAllAlbumsBitMap gets a non-null bitmap, row 0 becomes an All Albums tile that reports a null
 * item to the listener; the other rows show mAlbumnData at their position, with art loaded from
 * the path in getAlbumart. A tap stores the row in mCurrentSelPos and redraws all rows, so the old
 * highlight turns white and the new row takes the highlight color.
 */
package com.sylevex.musike;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class albumnimages_recycler_adaptor extends RecyclerView.Adapter<albumnimages_recycler_adaptor.AViewHolder>{
    private static final String TAG = "RecyclerViewAdapter";
    private Bitmap mAllAlbumsBitMap;
    private ArrayList<AlbumnData> mAlbumnData;
    private boolean mAllAlbumnsPresent = false;
    private Context mContext;
    /**
     * Index of the highlighted row; starting at 0, the first row is highlighted before any tap.
     */
    private int mCurrentSelPos = 0;
    private int mCurrentSelColor;
    private int mUnselectedColor;
    private final OnAlbumnItemClickListener listener;
    public interface OnAlbumnItemClickListener {
        void onItemClick(AlbumnData item);
    }
    public albumnimages_recycler_adaptor(Context mContext , ArrayList<AlbumnData> albumnData,OnAlbumnItemClickListener listener) {
        mAlbumnData = albumnData;
        this.mContext = mContext;
        this.listener = listener;
        mCurrentSelColor = mContext.getResources().getColor(R.color.albumsel_artistdetails_highlight);
        mUnselectedColor = Color.WHITE;

    }
    /**
     * Any pos not below the list size falls back to 0: with 5 albums, pos 7 selects row 0. No
     * redraw happens here.
     */
    public void setCurrentSelPos(int pos){
        if( pos < mAlbumnData.size()){
            mCurrentSelPos = pos;
        }
        else
        {
            mCurrentSelPos = 0;
        }
    }
    /**
     * Only swaps the list reference; rows are redrawn once a notify method is called.
     */
    public void setItems(ArrayList<AlbumnData> albumnData)
    {
        mAlbumnData = albumnData;
    }
    /**
     * A null bitmap turns the All Albums tile off, so row 0 shows mAlbumnData.get(0) again.
     */
    public void setAllAlbumsBitMap(Bitmap allalbumnart)
    {
        mAllAlbumsBitMap = allalbumnart;
        if( mAllAlbumsBitMap != null)
        {
            mAllAlbumnsPresent = true;
        }
        else
        {
            mAllAlbumnsPresent = false;
        }
    }
    @NonNull
    @Override
    public AViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.albumnimage_recycler, parent, false);
        return new AViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull albumnimages_recycler_adaptor.AViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: called.");
        // Row 0 is the tile only while a bitmap is set; the item count stays mAlbumnData.size(),
        // so the tile takes the place of the first data row instead of adding a row.
        if( position == 0 && mAllAlbumnsPresent)
        {
            holder.image.setImageBitmap(mAllAlbumsBitMap);
            holder.name.setText("All Albums");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time; notifyDataSetChanged rebinds
                    // every row, so the highlight check below runs again for each one.
                    if(position != RecyclerView.NO_POSITION){
                        listener.onItemClick(null);
                        mCurrentSelPos = position;
                        notifyDataSetChanged();
                    }
                }
            });
        }
        else
        {
            AlbumnData data = mAlbumnData.get(position);
            String artImage = data.getAlbumart();
            String artName = data.getAlbumn_name();
            Log.d(TAG,"Name is: "+artName );
            Log.d(TAG,"image is: "+artImage );

            // createFromPath gives null when the path is null or cannot be decoded, and such
            // albums show the default art.
            Drawable drawable = Drawable.createFromPath(artImage);
            if( drawable  == null) {
                holder.image.setImageResource(R.drawable.defaultmusic);

            }
            else
            {
                holder.image.setImageDrawable(drawable);
            }
            holder.name.setText(artName);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position != RecyclerView.NO_POSITION){
                        AlbumnData clickedDataItem = mAlbumnData.get(position);
                        listener.onItemClick(clickedDataItem);
                        mCurrentSelPos = position;
                        notifyDataSetChanged();
                    }
                }
            });
        }
        // Runs after either branch, so the tile and the data rows follow one highlight rule.
        if (mCurrentSelPos == position) {
            // set selected item background color here
            holder.itemView.setBackgroundColor(mCurrentSelColor);
        }
        else {
            // otherwise, set background to white
            holder.itemView.setBackgroundColor(mUnselectedColor );
        }

    }

    @Override
    public int getItemCount() {
        return mAlbumnData.size();
    }
    public class AViewHolder extends RecyclerView.ViewHolder{
        ImageView image;
        TextView name;
        CardView cardView;

        public AViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_view);
            name  =itemView.findViewById(R.id.name);
            cardView = itemView.findViewById(R.id.card);
        }
    }
}
