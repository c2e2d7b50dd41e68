/*
 * Builds the launcher around a ViewPager of seven library tabs, the shared now-playing bottom
 * sheet and an options menu. On the first creation in a process it restores favourites, recents
 * and the queue from StorageUtil into PlayListHelper and NowPlayingHelper; later recreations skip
 * that step. Tabs are set up only once the audio-read permission is held, either at once or from
 * the permission callback. Each resume points NowPlayingHelper at this screen's bottom sheet and
 * reapplies the theme for the current orientation. Back presses on the Folders tab are offered to
 * the folders fragment first.
 */
package com.sylevex.musike.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.sylevex.musike.FullPageAd;
import com.sylevex.musike.MediaStoreHelper;
import com.sylevex.musike.NowPlayingHelper;
import com.sylevex.musike.PlayListHelper;
import com.sylevex.musike.QueueFragment;
import com.sylevex.musike.R;
import com.sylevex.musike.Rateus;
import com.sylevex.musike.SongsData;
import com.sylevex.musike.StorageUtil;
import com.sylevex.musike.ThemeData;
import com.sylevex.musike.UIElementHelper.MyDialogBuilder;
import com.sylevex.musike.albumnfragment;
import com.sylevex.musike.artistsfragment;
import com.sylevex.musike.foldersfragment;
import com.sylevex.musike.playlistfragment;
import com.sylevex.musike.songsfragment;
import com.sylevex.musike.timepassFragment;
import com.sylevex.musike.utils.ThemeUtils;

import java.util.ArrayList;

/**
 * Launcher screen: the library tabs over a ViewPager, the now-playing bottom sheet, and the
 * options menu. It loads the saved queue, favourites and recents once per process; BaseActivity
 * saves them whenever a screen goes to the background.
 */
public class MainActivity extends BaseActivity {

    private final static String TAG = "MainActivity";
    /**
     * The request code is matched in onRequestPermissionsResult; results for any other code are
     * ignored.
     */
    private final static int REQUEST_READ_AUDIO = 1;
    /**
     * The index of foldersfragment in the tabs array built by setupTabs; it must change if the tab
     * order changes.
     */
    private final static int TAB_FOLDERS = 3;
    // Static, so a MainActivity recreated in the same process does not append the saved lists
    // a second time (AddAllFav and AddAllRecents append).
    private static boolean mSavedStateLoaded = false;
    ViewPager mViewPager;
    View mBottomSheetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views use
        // it.
        setTheme(R.style.NormalBaseTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        setTitle(R.string.app_name);

        ThemeData.InitThemeData(getApplicationContext());
        if (!mSavedStateLoaded) {
            mSavedStateLoaded = true;
            StorageUtil storageUtil = new StorageUtil(getApplicationContext());
            // Favourites and recents are appended whether or not a queue was saved.
            PlayListHelper.AddAllFav(storageUtil.getFavs());
            PlayListHelper.AddAllRecents(storageUtil.getRecents());
            ArrayList<SongsData> queue = storageUtil.getQueue();
            // getQueue gives null when nothing was saved, and loadFromPreference needs a song.
            if (queue != null && !queue.isEmpty()) {
                NowPlayingHelper.loadFromPreference(queue, storageUtil.loadAudioIndex(), false);
            }
        }

        //Bottom Sheet Initialize
        mBottomSheetView = findViewById(R.id.bottom_sheet);
        // setContext runs before setupBottomSheet receives the sheet view. onResume later
        // registers this sheet as the current view, and BaseActivity.onDestroy clears it.
        NowPlayingHelper.setContext(this);
        NowPlayingHelper.setupBottomSheet(mBottomSheetView);
        mViewPager = findViewById(R.id.viewPager);

        // The interstitial ad is prepared here and destroyed in onDestroy.
        FullPageAd.InitAd(this);
        FullPageAd.LoadInterstitialAd();
        Rateus.app_launched(this);

        // Without the permission the pager gets no adapter until the user grants it; after a
        // denial the tabs stay empty until the activity is created again.
        if (ContextCompat.checkSelfPermission(this, getAudioPermission()) == PackageManager.PERMISSION_GRANTED) {
            setupTabs();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{getAudioPermission()}, REQUEST_READ_AUDIO);
        }
    }

    /**
     * From API 33 (TIRAMISU) audio access is granted through READ_MEDIA_AUDIO rather than
     * READ_EXTERNAL_STORAGE, so the check and the request both use the one that fits the running
     * version.
     */
    private String getAudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return Manifest.permission.READ_MEDIA_AUDIO;
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because only one permission is requested; an empty
        // result array, as when the request is interrupted, counts as not granted.
        if (requestCode == REQUEST_READ_AUDIO && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setupTabs();
        }
    }

    private void setupTabs() {
        // New instances are built on each call, but FragmentPagerAdapter first looks up fragments
        // already in the fragment manager by position, so these are used only for pages not yet
        // created. The order must match the titles array and TAB_FOLDERS.
        final Fragment[] tabs = {new songsfragment(), new albumnfragment(), new artistsfragment(),
                new foldersfragment(), new playlistfragment(), new QueueFragment(), new timepassFragment()};
        // The array needs at least as many entries as there are tabs, since getPageTitle indexes
        // it by the same position.
        final String[] titles = getResources().getStringArray(R.array.main_tab_titles);
        // BEHAVIOR_SET_USER_VISIBLE_HINT: QueueFragment refreshes itself in setUserVisibleHint.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // The tab labels come from getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "On Resume called");
        // Registered again on every resume, so this sheet becomes the current view once more after
        // returning from another screen.
        NowPlayingHelper.setCurrentView(mBottomSheetView, this);
        // Any orientation other than landscape, undefined included, counts as portrait.
        boolean portrait = (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE); //specifying default orientation as portrait
        ThemeUtils.showTheme(findViewById(R.id.coordinatorLayout), portrait, getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // Ads are released before super.onDestroy, where BaseActivity removes its observers and
        // clears the sheet.
        FullPageAd.DestroyAds();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // On the Folders tab back climbs the folders first; goBack returns false at the top.
        if (mViewPager.getCurrentItem() == TAB_FOLDERS) {
            // Searching the manager's fragments finds whichever foldersfragment instance is
            // attached; with none attached, the press goes on to the default handling.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof foldersfragment && ((foldersfragment) fragment).goBack())
                    return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Handled items return true; any other id goes to the superclass.
        if (id == R.id.itemSearch) {
            startActivity(new Intent(this, SearchActivity.class));
        } else if (id == R.id.itemThemes) {
            startActivity(new Intent(this, SelectThemeActivity.class));
        } else if (id == R.id.itemRingtone) {
            startActivity(new Intent(this, SongSelectActivity.class));
        } else if (id == R.id.itemSleepTimer) {
            showSleepTimer();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * With a timer running, tells the time left and offers to cancel it; otherwise offers a choice
     * of minutes. The service only takes a timer once a song has been loaded into the player.
     */
    private void showSleepTimer() {
        // A remaining time above zero is taken as a running timer; zero or less shows the minute
        // picker.
        long remaining = NowPlayingHelper.getRemainingTime();
        if (remaining > 0) {
            new MyDialogBuilder(this)
                    .title(R.string.main_sleep_timer)
                    .content(getString(R.string.main_sleep_timer_left, MediaStoreHelper.GetTimeFromMilli(remaining)))
                    .positiveText(R.string.main_sleep_timer_cancel)
                    .negativeText(R.string.main_sleep_timer_close)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Only the positive button cancels; the negative one just closes the
                            // dialog.
                            NowPlayingHelper.cancelTimer();
                        }
                    })
                    .show();
        } else {
            // Declared final so the list callback can map the chosen position back to its value;
            // the labels are built from the same array, so positions line up.
            final int[] minutes = getResources().getIntArray(R.array.main_sleep_timer_minutes);
            String[] items = new String[minutes.length];
            for (int i = 0; i < minutes.length; i++)
                items[i] = getString(R.string.main_sleep_timer_item, minutes[i]);
            new MyDialogBuilder(this)
                    .title(R.string.main_sleep_timer)
                    .items((CharSequence[]) items)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                            // The long multiplier turns minutes into milliseconds without int
                            // overflow, so 30 becomes 1,800,000; a false return shows the no-song
                            // message.
                            if (NowPlayingHelper.setTimer(minutes[position] * 60000L))
                                Toast.makeText(MainActivity.this, getString(R.string.main_sleep_timer_set, minutes[position]), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(MainActivity.this, R.string.main_sleep_timer_no_song, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .show();
        }
    }
}
