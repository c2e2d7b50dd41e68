package com.sylevex.musike.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.sylevex.musike.CustomView.SquareImageView;
import com.sylevex.musike.R;
import com.sylevex.musike.ThemeData;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Shows images from file paths, with a button per tile that reports the tile's position to the
 * callback.
 */
public class ImageGridAdapterCustom extends RecyclerView.Adapter<ImageGridAdapterCustom.GridItemViewHolder> {
    // Store a member variable for the image paths
    private List<String> imageList;
    // Store the context for easy access
    private Context context;
    /**
     * Used on every button tap and never checked, so it must not be null.
     */
    private GallaryCallback mCallback;
    // Pass in the image path list into the constructor
    public ImageGridAdapterCustom(Context context, List imageList, GallaryCallback callback) {
        this.context = context;
        this.imageList = imageList;
        mCallback = callback;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public GridItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the custom layout
        View itemView = inflater.inflate(R.layout.item_grid_custom, parent, false);
        Log.d("ThemeLoader12","testing78");
        // Return a new holder instance

        return new GridItemViewHolder(itemView);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(final GridItemViewHolder holder, final int position) {


        String singlePic = imageList.get(position);
        Log.d("ThemeLoader12","testing56");
        // A null path falls back to the default custom image
        if(singlePic == null){
            Log.d("ThemeLoader12","testing: pos: "+ position);
            int defaultCustomImage = ThemeData.getDefaultCustomImage();
            Picasso.with(context).
                    load(defaultCustomImage).
                    resize(100,200).
                    centerCrop().
                    into(holder.siv);
        }else {
            Log.d("ThemeLoader12", "testing12: " + position + "path: " + singlePic);
            File file = new File(singlePic);
            // The path becomes a file URI; if it cannot be loaded, the error drawable shows the
            // same default image as a null entry.
            Picasso.with(context).
                    load("file://" + file).
                    resize(100, 200).
                    memoryPolicy(MemoryPolicy.NO_CACHE).
                    centerCrop().
                    error(ThemeData.getDefaultCustomImage()).
                    into(holder.siv);
        }


        holder.siv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time; if items are inserted or removed
                // without a rebind it can point at the wrong entry.
                mCallback.onGalleryClick(position);

            }
        });

    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return imageList.size();
    }

    public interface GallaryCallback {
        void onGalleryClick(int pos);
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public class GridItemViewHolder extends RecyclerView.ViewHolder {

        SquareImageView siv;
        ImageButton btn;

        public GridItemViewHolder(View itemView) {
            super(itemView);
            siv = itemView.findViewById(R.id.siv);
            btn = itemView.findViewById(R.id.btn);
        }
    }
}
