/*
 * Shows ContentModel items as rounded-corner cards in a RecyclerView, using the
 * rv_content_horizental layout, and opens an item when its card is tapped. onCreateViewHolder
 * inflates a card, and onBindViewHolder sets its texts, loads its image through Glide and stores
 * the bound model as the card's tag. The click listener, set once per view holder, reads that tag
 * back at tap time and copies the model's fields into extras for OneContentLinkActivity. It then
 * checks the static GamesActivity.user_role_id against the item's required role and either starts
 * the activity or shows a dialog that leads to AccountUpgrade.
 */
package com.sylevex.gamestation.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.sylevex.gamestation.Config;
import com.sylevex.gamestation.R;
import com.sylevex.gamestation.activities.AccountUpgrade;
import com.sylevex.gamestation.activities.GamesActivity;
import com.sylevex.gamestation.activities.OneContentLinkActivity;
import com.sylevex.gamestation.models.ContentModel;

import java.util.List;

/**
 * Keeps the list reference it is given rather than a copy, so a caller that changes that list must
 * notify the adapter before the RecyclerView will show the change.
 */
public class ContentHorizentalAdapter extends RecyclerView.Adapter<ContentHorizentalAdapter.ContentViewHolder> {

    /**
     * Used for Glide requests, for starting activities and for building AlertDialogs from the
     * click handler, so it must be a context that can show dialogs, such as an Activity.
     */
    private Context context;
    private List<ContentModel> contents;

    public ContentHorizentalAdapter(Context ctx, List<ContentModel> contentList) {
        context = ctx;
        contents = contentList;
    }


    @NonNull
    @Override
    public ContentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The parent supplies layout params for the card, and attachToRoot is false because
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_content_horizental, viewGroup, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContentViewHolder viewHolder, int position) {

        // Storing the model on the view lets the single listener created per holder act on
        // whatever item is bound at click time, even after the holder is recycled for another
        // position.
        viewHolder.itemView.setTag(contents.get(position));

        ContentModel model = contents.get(position);

        viewHolder.contentTitle.setText(model.getContent_title());

        // Transforms run in order, so the image is first center-cropped to fill the view and then
        // given corners with a radius of 18 pixels. Reversing the order would crop away the
        // rounded corners. ALL caches both the original download and the transformed bitmap.
        RequestOptions options = new RequestOptions()
                .transforms(new CenterCrop(), new RoundedCorners(18))
                .placeholder(R.drawable.pre_loading)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // The image URL is Config.CONTENT_IMG_URL followed directly by the model's image name.
        // dontAnimate shows the loaded bitmap at once, without a fade, when a card is recycled.
        Glide.with(context)
                .load(Config.CONTENT_IMG_URL + model.getContent_image())
                .apply(options)
                .dontAnimate()
                .into(viewHolder.contentImage);


        viewHolder.contentDuration.setText(model.getContent_duration());
        // A label is prepended to the count, so a model value of "120" shows as "Viewed: 120".
        viewHolder.contentViewed.setText("Viewed: " + model.getContent_viewed());
        viewHolder.categoryTitle.setText(model.getCategory_title());
        viewHolder.contentTypeTitle.setText(model.getContent_type_title());
        // The publish date is not written into this card, but the click handler still sends it in
        // the extras.
        viewHolder.userRoleTitle.setText(model.getUser_role_title());
    }

    @Override
    public int getItemCount() {
        // The number of cards equals the list size at each call, so an empty list shows nothing.
        return contents.size();
    }

    /**
     * Only the views looked up in the constructor are assigned in this class, and onBindViewHolder
     * writes to those.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {

        public TextView contentId, contentTitle, categoryTitle, contentDuration, contentPublishDate, contentViewed,
                contentTypeId, contentTypeTitle, contentUserRoleId, userRoleTitle,
                contentUrl, contentOrientation, contentPrice, contentLiked, contentFeatured, contentSpecial, contentAccess;
        public ImageView contentImage;


        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            contentTitle = itemView.findViewById(R.id.tv_content_list_title);
            contentImage = itemView.findViewById(R.id.iv_content_list_image);
            categoryTitle = itemView.findViewById(R.id.tv_content_list_category);
            contentDuration = itemView.findViewById(R.id.tv_content_list_duration);
            contentPublishDate = itemView.findViewById(R.id.tv_content_list_date_time);
            contentViewed = itemView.findViewById(R.id.tv_content_list_total_viewed);
            contentTypeTitle = itemView.findViewById(R.id.tv_content_list_type_title);
            userRoleTitle = itemView.findViewById(R.id.tv_user_role_title);

            // The listener is registered once per holder, and each tap reads fresh data from the
            // tag.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This relies on onBindViewHolder having stored a ContentModel as the tag
                    // before the card can be tapped.
                    ContentModel contentDetails = (ContentModel) v.getTag();

                    String contentId = contentDetails.getContent_id();
                    String contentTitle = contentDetails.getContent_title();
                    String categoryTitle = contentDetails.getCategory_title();
                    String contentImage = contentDetails.getContent_image();
                    String contentUrl = contentDetails.getContent_url();
                    String contentDuration = contentDetails.getContent_duration();
                    String contentViewed = contentDetails.getContent_viewed();
                    String contentPublishDate = contentDetails.getContent_publish_date();
                    String contentTypeId = contentDetails.getContent_type_id();
                    String contentTypeTitle = contentDetails.getContent_type_title();
                    String contentUserRoleId = contentDetails.getContent_user_role_id();
                    String contentOrientation = contentDetails.getContent_orientation();

                    // The intent and its extras are built before the role check, so both launch
                    // paths share one intent. The dialog paths ignore it.
                    Intent intent = new Intent(context, OneContentLinkActivity.class);

                    // The button label is read from resources at tap time, in the current locale.
                    intent.putExtra("buttonText", context.getString(R.string.txt_button_game));

                    intent.putExtra("contentId", contentId);
                    intent.putExtra("contentTitle", contentTitle);
                    intent.putExtra("categoryTitle", categoryTitle);
                    intent.putExtra("contentImage", contentImage);

                    intent.putExtra("contentUrl", contentUrl);
                    intent.putExtra("contentDuration", contentDuration);
                    intent.putExtra("contentViewed", contentViewed);
                    intent.putExtra("contentPublishDate", contentPublishDate);
                    intent.putExtra("contentTypeId", contentTypeId);
                    intent.putExtra("contentTypeTitle", contentTypeTitle);
                    intent.putExtra("contentUserRoleId", contentUserRoleId);
                    intent.putExtra("contentOrientation", contentOrientation);


                    // Content with role "6" is VIP-only; other users are offered an account upgrade
                    if(GamesActivity.user_role_id.equals("Not Login")){

                        // For a user who is not logged in, an item whose role is anything but "6"
                        // opens directly. For example, an item with role "3" opens, and one with
                        // role "6" shows the dialog.
                        if (!contentUserRoleId.equals("6")) {
                            context.startActivity(intent);
                        }
                        else {
                            // Because the dialog cannot be cancelled, the user must choose upgrade
                            // or cancel to close it.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setTitle(R.string.txt_access_permission);
                            alertDialog.setMessage(R.string.txt_this_content_is_for_vip_user_role);
                            alertDialog.setCancelable(false);

                            alertDialog.setPositiveButton(
                                    R.string.txt_upgrade_role,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The upgrade choice opens AccountUpgrade through its
                                            // own intent, and the content is not opened.
                                            Intent intent = new Intent(context, AccountUpgrade.class);
                                            context.startActivity(intent);
                                        }
                                    });
                            alertDialog.setNegativeButton(
                                    R.string.txt_cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancel only dismisses the dialog.
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = alertDialog.create();
                            alert.show();
                        }
                    }
                    else{
                        // A logged-in user opens items whose role is not "6" without any further
                        // check.
                        if (!contentUserRoleId.equals("6")) {
                            context.startActivity(intent);
                        }
                        else {
                            // Items with role "6" open for stored user roles "6", "1", "2", "3"
                            // and "4", and any other value leads to the dialog. For example, a
                            // user with role "5" and an item with role "6" reach the dialog.
                            if (GamesActivity.user_role_id.equals("6") || GamesActivity.user_role_id.equals("1") || GamesActivity.user_role_id.equals("2") || GamesActivity.user_role_id.equals("3") || GamesActivity.user_role_id.equals("4")) {
                                context.startActivity(intent);
                            }
                            else{
                                // This dialog is the same as the one for users who are not logged
                                // in, with the same title, message and buttons.
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                alertDialog.setTitle(R.string.txt_access_permission);
                                alertDialog.setMessage(R.string.txt_this_content_is_for_vip_user_role);
                                alertDialog.setCancelable(false);

                                alertDialog.setPositiveButton(
                                        R.string.txt_upgrade_role,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(context, AccountUpgrade.class);
                                                context.startActivity(intent);
                                            }
                                        });
                                alertDialog.setNegativeButton(
                                        R.string.txt_cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert = alertDialog.create();
                                alert.show();
                            }
                        }
                    }


                }
            });
        }
    }

}
