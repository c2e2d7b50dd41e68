package com.sylevex.musike.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sylevex.musike.CustomView.SquareImageView;
import com.sylevex.musike.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows drawable resource ids in a grid of tall tiles. The list is held by reference, so changes
 * to it show only after the adapter is notified.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.GridItemViewHolder> {
    // Store a member variable for the image resources
    private List<Integer> imageList;
    // Store the context for easy access
    private Context context;

    // Pass in the image list into the constructor
    public ImageGridAdapter(Context context, List imageList) {
        this.context = context;
        // The list is stored as given; a null list makes getItemCount throw.
        this.imageList = imageList;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public GridItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the custom layout
        View itemView = inflater.inflate(R.layout.item_grid, parent, false);
        // Return a new holder instance

        return new GridItemViewHolder(itemView);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(final GridItemViewHolder holder, int position) {

        // Each entry is treated as a drawable resource id and passed to Picasso as such.
        Integer singlePic = imageList.get(position);
        // The 280x540 resize matches the 28:54 ratio SquareImageView gives its height, so
        // centerCrop fills the tile without distortion.
        Picasso.with(context).
                load(singlePic).
                resize(280,540).
                centerCrop().
                into(holder.siv);

        // Replacing the listener on every bind keeps a recycled holder from keeping an older
        // item's handler.
        holder.siv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return imageList.size();
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public class GridItemViewHolder extends RecyclerView.ViewHolder {

        SquareImageView siv;

        public GridItemViewHolder(View itemView) {
            super(itemView);
            siv = itemView.findViewById(R.id.siv);
        }
    }
}
