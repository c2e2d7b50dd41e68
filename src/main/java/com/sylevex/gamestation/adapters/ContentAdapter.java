/*
 * Shows a list of ContentModel items as rows in a RecyclerView and opens an item when its row is
 * tapped. onCreateViewHolder inflates a row, and onBindViewHolder fills its text views, loads its
 * picture through Glide and stores the bound model as the row's tag. The click listener is set
 * once per view holder. On a tap it reads the tag back, copies the model's fields into extras for
 * OneContentLinkActivity, and then either launches that activity or shows a dialog offering
 * AccountUpgrade. That choice reads the static GamesActivity.user_role_id at tap time, so it
 * follows whatever role is stored there at that moment, not at bind time.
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
public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ContentViewHolder> {

    /**
     * Used for Glide requests, for starting activities and for building AlertDialogs from the
     * click handler, so it must be a context that can show dialogs, such as an Activity.
     */
    private Context context;
    private List<ContentModel> contents;

    public ContentAdapter(Context ctx, List<ContentModel> contentList) {
        context = ctx;
        contents = contentList;
    }


    @NonNull
    @Override
    public ContentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The parent is passed so the row's layout params from XML apply, and attachToRoot is
        // false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_content_list, viewGroup, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContentViewHolder viewHolder, int position) {

        // The model is stored as the tag so the listener, which is created once per holder and
        // survives recycling, finds whichever item is bound now instead of the one bound when the
        // holder was built.
        viewHolder.itemView.setTag(contents.get(position));

        ContentModel model = contents.get(position);

        viewHolder.contentTitle.setText(model.getContent_title());

        // The placeholder shows while the image loads or when a recycled row waits for its new
        // picture. fitCenter scales the whole image to fit inside the view, and
        // DiskCacheStrategy.ALL caches both the downloaded source and the resized result.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.pre_loading)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // The image URL is Config.CONTENT_IMG_URL joined directly with the model's image name,
        // with no separator added, so the base must end where the name should start. dontAnimate
        // swaps the bitmap in without a fade, which avoids a flash of the old picture in recycled
        // rows.
        Glide.with(context)
                .load(Config.CONTENT_IMG_URL + model.getContent_image())
                .apply(options)
                .dontAnimate()
                .into(viewHolder.contentImage);


        viewHolder.contentDuration.setText(model.getContent_duration());
        viewHolder.contentViewed.setText(model.getContent_viewed());
        viewHolder.categoryTitle.setText(model.getCategory_title());
        // Only the displayed date is converted by Config.TimeAgo. The raw publish date is what the
        // click handler sends in the extras.
        viewHolder.contentPublishDate.setText(Config.TimeAgo(model.getContent_publish_date()));
        viewHolder.contentTypeTitle.setText(model.getContent_type_title());
        viewHolder.userRoleTitle.setText(model.getUser_role_title());
    }

    @Override
    public int getItemCount() {
        // The row count follows the held list directly, so an empty list shows no rows.
        return contents.size();
    }

    /**
     * Only the views looked up in the constructor below are assigned in this class, and those are
     * the ones onBindViewHolder writes to.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {

        public TextView contentId, contentTitle, categoryTitle, contentDuration, contentPublishDate, contentViewed,
                contentTypeId, contentTypeTitle, contentRoleTitle, contentUserRoleId, userRoleTitle,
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

            // The listener is attached once here rather than on every bind, and it gets its data
            // from the tag at click time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The cast depends on onBindViewHolder having set this row's tag to a
                    // ContentModel before any tap.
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

                    // The intent is filled before the role check, so both launch branches can
                    // share it. The dialog branches do not use it.
                    Intent intent = new Intent(context, OneContentLinkActivity.class);

                    // The button label for the next screen comes from a string resource, so it
                    // follows the device locale.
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

                        // A user who is not logged in opens any item whose required role is not
                        // "6". For example, an item with role "2" launches directly, while one
                        // with role "6" leads to the dialog below.
                        if (!contentUserRoleId.equals("6")) {
                            context.startActivity(intent);
                        }
                        else {
                            // setCancelable(false) stops a back press or an outside touch from
                            // closing the dialog, so it closes only through one of its two
                            // buttons.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setTitle(R.string.txt_access_permission);
                            alertDialog.setMessage(R.string.txt_this_content_is_for_vip_user_role);
                            alertDialog.setCancelable(false);

                            alertDialog.setPositiveButton(
                                    R.string.txt_upgrade_role,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The upgrade button starts AccountUpgrade with a new
                                            // intent, and the content intent built above is
                                            // dropped.
                                            Intent intent = new Intent(context, AccountUpgrade.class);
                                            context.startActivity(intent);
                                        }
                                    });
                            alertDialog.setNegativeButton(
                                    R.string.txt_cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancel only closes the dialog, leaving the user on
                                            // the list.
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = alertDialog.create();
                            alert.show();
                        }
                    }
                    else{
                        // A logged-in user follows the same rule as a guest for items whose role
                        // is not "6".
                        if (!contentUserRoleId.equals("6")) {
                            context.startActivity(intent);
                        }
                        else {
                            // An item with role "6" opens only when the stored user role is one of
                            // "6", "1", "2", "3" or "4". For example, a user with role "5" falls
                            // through to the upgrade dialog.
                            if (GamesActivity.user_role_id.equals("6") || GamesActivity.user_role_id.equals("1") || GamesActivity.user_role_id.equals("2") || GamesActivity.user_role_id.equals("3") || GamesActivity.user_role_id.equals("4")) {
                                context.startActivity(intent);
                            }
                            else{
                                // This dialog matches the one shown to users who are not logged
                                // in.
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
