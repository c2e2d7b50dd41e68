package com.sylevex.gamestation.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sylevex.gamestation.R;

/**
 * Opened from the VIP access dialog: says that the content needs an upgraded role and shows the
 * user's current one. It grants nothing, since no purchase or sign-in service is rebuilt.
 */
public class AccountUpgrade extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows GamesActivity.user_role_id as it is when this screen is created.
        setContentView(R.layout.activity_account_upgrade);
        ((TextView) findViewById(R.id.tv_upgrade_role)).setText(getString(R.string.txt_current_role, GamesActivity.user_role_id));
    }
}
