/*
 * Checks connectivity through Tools.isNetworkAvailable at start and on each retry press. On
 * success it starts GamesActivity and finishes itself, so pressing back in the list does not
 * return here.
 */
package com.sylevex.gamestation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sylevex.gamestation.R;
import com.sylevex.gamestation.utils.Tools;

/**
 * Entry of the game corner: goes on to GamesActivity when a network is connected, otherwise says
 * so and offers a retry.
 */
public class OneSplashActivity extends AppCompatActivity {

    private TextView status;
    private Button retry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_splash);
        status = findViewById(R.id.tv_splash_status);
        retry = findViewById(R.id.btn_splash_retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNetwork();
            }
        });
        // The first check runs at once, so with a network the splash closes without any user
        // input.
        checkNetwork();
    }

    private void checkNetwork() {
        if (Tools.isNetworkAvailable(this)) {
            startActivity(new Intent(this, GamesActivity.class));
            finish();
        } else {
            // On failure the screen stays open with the message and a visible retry button;
            // repeated failures set the same text again.
            status.setText(R.string.txt_no_network);
            retry.setVisibility(View.VISIBLE);
        }
    }
}
