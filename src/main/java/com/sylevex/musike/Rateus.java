package com.sylevex.musike;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

/**
 * Decides when to show the rate prompt and records the user's answer so a final choice stops it
 * for good.
 */
public class Rateus {

    private final static String PACKAGE_NAME = "com.sylevex.musike";
    private final static String TITLE = "Muzike";
    private final static int LAUNCHES_UNTIL_PROMPT = 3;
    private final static int DAYS_UNTIL_PROMPT = 2;
    private final static int DAYS_UNTIL_LAST_PROMPT = 2;

    /**
     * Call once per app start. Returns true only when the dialog was shown. The launch count and
     * first-launch time are saved before any early return, so every call counts.
     */
    public static boolean app_launched(Context mContext) {
        StorageUtil stUtils = new StorageUtil(mContext);
        if (stUtils.getDontShowAgainRateUs()) { return false; }

        final long MILLIS_PER_DAY = 86400000;   //(1000*60*60*24)

        // Increment launch counter
        long launch_count = stUtils.getLaunchCountRateUs() + 1;
        stUtils.saveLaunchCountRateUs(launch_count);

        // Get first launch date
        Long date_firstLaunch = stUtils.getFirstLaunchRateUs();
        // A stored value of 0 means "not yet recorded", so the first call stamps the current time.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            stUtils.saveFirstLaunchRateUs(date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count < LAUNCHES_UNTIL_PROMPT) {
            return false;
        }
        // With 2 days, a first launch at time T blocks the prompt until T + 172,800,000 ms,
        // however many launches happen before then.
        if (System.currentTimeMillis() < (date_firstLaunch + (DAYS_UNTIL_PROMPT * MILLIS_PER_DAY))) {
            return false;
        }

        // last show date
        long date_lastShown = stUtils.getLastShownRateUs();
        // A last-shown value of 0 lets the first prompt through. Later prompts are spaced at least
        // 2 days apart.
        if (System.currentTimeMillis() < (date_lastShown + (DAYS_UNTIL_LAST_PROMPT * MILLIS_PER_DAY))) {
            return false;
        }

        // save new show date
        stUtils.saveLastShownRateUs(System.currentTimeMillis());

        // The show time is saved before the dialog opens, so a dismissed or ignored dialog still
        // waits out the gap.
        showRateDialog(mContext,stUtils);

        return true;
    };

    /**
     * The rate and "No, Thanks" buttons both set the don't-show flag, which ends every later
     * prompt. "Later" only closes the dialog, so the prompt can come back after the gap.
     */
    public static void showRateDialog(final Context mContext, final StorageUtil stUtils) {
        final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);

        dialog.setContentView(R.layout.rateus);

        Button rateButton = dialog.findViewById(R.id.b1);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPlayStore(mContext);
                stUtils.saveDontShowAgainRateUs(true);
                dialog.dismiss();
            }
        });
        Button laterButton = dialog.findViewById(R.id.b2);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button noThanksButton = dialog.findViewById(R.id.b3);
        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stUtils.saveDontShowAgainRateUs(true);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public static void launchPlayStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String str_link = "https://play.google.com/store/apps/details?id=" + PACKAGE_NAME;
        intent.setData(Uri.parse(str_link));
        // Pinning the package sends the link to the Play Store app only. If that app is missing,
        // the same link opens in a browser.
        intent.setPackage("com.android.vending");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(null);
            context.startActivity(intent);
        }
    }
}
