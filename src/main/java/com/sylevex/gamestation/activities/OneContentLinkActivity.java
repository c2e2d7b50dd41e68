/*
 * Fills the detail view from string extras in the launching intent, formats the publish date
 * through Config.TimeAgo and loads the image from CONTENT_IMG_URL with Glide. Pressing the button
 * first locks the screen orientation when the extra says landscape or portrait. It then hides the
 * details scroll view and shows the WebView in its place, loading the item's link resolved against
 * SERVER_URL.
 */
package com.sylevex.gamestation.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.sylevex.gamestation.Config;
import com.sylevex.gamestation.R;

import java.net.URI;

/**
 * Details of the item the adapters put in the intent, with a button that opens its link in a
 * WebView, turned to the item's orientation.
 */
public class OneContentLinkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_content_link);
        // Declared final so the click listener can read the remaining extras later; a missing
        // extra gives null, which a TextView shows as empty.
        final Intent intent = getIntent();

        ((TextView) findViewById(R.id.tv_link_title)).setText(intent.getStringExtra("contentTitle"));
        ((TextView) findViewById(R.id.tv_link_category)).setText(intent.getStringExtra("categoryTitle"));
        ((TextView) findViewById(R.id.tv_link_type)).setText(intent.getStringExtra("contentTypeTitle"));
        ((TextView) findViewById(R.id.tv_link_duration)).setText(intent.getStringExtra("contentDuration"));
        ((TextView) findViewById(R.id.tv_link_viewed)).setText(getString(R.string.txt_viewed, intent.getStringExtra("contentViewed")));
        ((TextView) findViewById(R.id.tv_link_date)).setText(Config.TimeAgo(intent.getStringExtra("contentPublishDate")));
        // The placeholder drawable stays in the image view while Glide loads the image.
        Glide.with(this)
                .load(Config.CONTENT_IMG_URL + intent.getStringExtra("contentImage"))
                .placeholder(R.drawable.pre_loading)
                .into((ImageView) findViewById(R.id.iv_link_image));

        Button open = findViewById(R.id.btn_link_open);
        open.setText(intent.getStringExtra("buttonText"));
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is compared ignoring case; any other value, or none, leaves the
                // current orientation as it is.
                String orientation = intent.getStringExtra("contentOrientation");
                if ("landscape".equalsIgnoreCase(orientation)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if ("portrait".equalsIgnoreCase(orientation)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                // The WebView takes the place of the details in the layout.
                findViewById(R.id.sv_link_details).setVisibility(View.GONE);
                WebView web = findViewById(R.id.wv_link_content);
                web.setVisibility(View.VISIBLE);
                web.getSettings().setJavaScriptEnabled(true);
                web.setWebViewClient(new WebViewClient());
                // a link relative to the content server is opened on it
                web.loadUrl(URI.create(Config.SERVER_URL).resolve(intent.getStringExtra("contentUrl")).toString());
            }
        });
    }
}
