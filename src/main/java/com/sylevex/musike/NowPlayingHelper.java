/*
 * Keeps one app-wide player state in static fields: the song queue, the current index, the play
 * state, the repeat and shuffle modes, and the binder of the bound media service. Screens hand
 * over a bottom-sheet view through setCurrentView and setupBottomSheet. Button handlers and
 * service command codes then call playMusic, pauseMusic, nextMusic and related methods, which
 * forward requests to the service. The service reports back through onOperationComplete, which
 * updates the play state, advances the queue on completion by the repeat and shuffle rules, and
 * redraws the views. While a song plays, a Handler runnable polls the position once a second to
 * drive the seek bar and the time label. setContext must run before the first bind, because
 * binding and the connection callback use mContext.
 */
package com.sylevex.musike;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sylevex.musike.Activity.EqualizerAcitivity;
import com.sylevex.musike.Activity.QueueActivity;
import com.sylevex.musike.utils.FastBlur;
import com.sylevex.musike.utils.GlideApp;
import com.sylevex.musike.widget.CircularSeekBar;

import java.util.ArrayList;

/**
 * Every member is static, so one queue, one play state and one service connection are shared by
 * every screen that calls in.
 */
public class NowPlayingHelper {

    //Declare enums and Variables
    private enum OPERATIONS {PLAY, STOP, PAUSE, RESUME, LIST_EMPTY, READY}
    /**
     * The repeat button cycles this as REPEAT_OFF, REPEAT_ON, REPEAT_SINGLE, then back to
     * REPEAT_OFF. On completion REPEAT_SINGLE replays the same index, REPEAT_ON wraps to the start
     * or resets random status, and REPEAT_OFF stops at the end.
     */
    public enum REPEAT_VALUES {REPEAT_ON, REPEAT_OFF, REPEAT_SINGLE}
    /**
     * Returned by IsCurrentSong. CURRENT_PAUSED covers every play state other than PLAY, including
     * READY and STOP, whenever the id matches the current song.
     */
    public enum SONGSTATE {CURRENT_PLAY, CURRENT_PAUSED, NONE}
    private static REPEAT_VALUES mRepeat = REPEAT_VALUES.REPEAT_OFF;
    /**
     * Set from service reports in onOperationComplete (PLAY, PAUSE, STOP) and directly by
     * stopMusic, stopResetMusic, loadFromPreference and buildFreshQueue. The click handlers and
     * togglePlayPause branch on it, so it lags the service until the status callback arrives.
     */
    private static OPERATIONS playing = OPERATIONS.READY;
    /**
     * Mutated in place by most methods; addToQueue replaces it with a fresh list when it is empty,
     * and getQueue hands out copies.
     */
    private static ArrayList<SongsData> songQueue = new ArrayList<>();
    private static String TAG = "NowPlayingHelper";
    /**
     * A value of -1 means there is no current song, and the play, pause and seek methods return
     * early on any negative value. Code that calls songQueue.get(nowPlayingPos) directly relies on
     * it being below the queue size.
     */
    private static int nowPlayingPos = -1;
    /**
     * True between onServiceConnected and onServiceDisconnected. playMusic uses it to choose
     * between calling the service at once and deferring through delayedOperation.
     */
    private static boolean mServiceBound = false;
    /**
     * Null until the first connection. Timer, stop and seek calls check it, and each of them does
     * nothing or returns a fallback value while it is null.
     */
    private static MediaService.LocalBinder mMediaService = null;
    /**
     * Holds at most one pending request. A second playMusic call before the connection completes
     * overwrites the first, so only the latest song plays once connected.
     */
    private static DelayedOperation delayedOperation = null;
    private static boolean mRandom = false;
    private static View mCurrentView;
    /**
     * The no-argument constructor ties this Handler to the looper of the thread that first
     * initialises the class, and the seek bar runnable runs on that thread.
     */
    private static Handler mSeekbarUpdateHandler = new Handler();
    /**
     * Stores an application context, so the static field outlives any single screen.
     */
    private static Context mContext;
    private static int mAudioSessionId = -1;
    /**
     * The screen that last called setCurrentView. The queue and equalizer buttons start their
     * screens from it, and clearCurrentView compares against it.
     */
    private static AppCompatActivity mActivity;
    /**
     * The queue and equalizer buttons set this to false before leaving, so the next setCurrentView
     * opens the sheet expanded. setCurrentView then sets it back to true, so only one return is
     * shown expanded.
     */
    private static boolean collapsedState = true;

    /**
     * Reschedules itself every 1000 ms once started. onOperationComplete posts it after 50 ms on
     * PLAYING and after 1000 ms on RESUMED, and removes it on PAUSED and COMPLETED.
     */
    private static Runnable mUpdateSeekbar = new Runnable() {
        @Override
        public void run() {
            setMusicProgress();
            mSeekbarUpdateHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Pairs a song with the requested operation until the service connects. onServiceConnected
     * acts only on PLAY and discards any other operation.
     */
    private static class DelayedOperation {
        SongsData data;
        OPERATIONS operations;

        private DelayedOperation(SongsData data, OPERATIONS operations) {
            this.data = data;
            this.operations = operations;
        }
    }

    // get queue position
    public static int getQueuePosition() {
        return nowPlayingPos;
    }

    // get audio session id
    public static int getAudioSessionId() {
        return mAudioSessionId;
    }

    //handle timer
    public static boolean setTimer(long milli) {
        // Returns false without a service, so callers can tell that no timer was set.
        if (mMediaService == null)
            return false;

        return mMediaService.setTimer(milli);
    }

    public static void cancelTimer() {
        if (mMediaService != null)
            mMediaService.cancelTimer();
    }

    /**
     * Returns -1 without a service, a value that cannot be confused with a real remaining time.
     */
    public static long getRemainingTime() {
        if (mMediaService == null)
            return -1;

        return mMediaService.getRemainingTime();
    }

    //handle random state
    public static void setRandomState(boolean randomState) {
        // Only flips the flag and redraws nothing. The shuffle tint catches up on the next
        // updateView.
        mRandom = randomState;
    }


    // Current Mediaplayer Service Connection....
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        // Stores the binder, sends service status reports to onOperationComplete and command codes
        // to onRequestCommand, records the audio session, initialises the equalizer and then
        // replays any deferred play. The play runs only after the listener is set, so its PLAYING
        // report reaches this class.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "Service Connected");
            mMediaService = (MediaService.LocalBinder) iBinder;
            mServiceBound = true;

            mMediaService.setListener(new MediaService.onMediaPlayerCallbackListener() {
                @Override
                public void onStatusUpdate(MediaService.MEDIA_STATES status) {
                    onOperationComplete(status);
                }

                @Override
                public void onRequestCommand(int code) {
                    NowPlayingHelper.onRequestCommand(code);
                }
            });

            // The session id is stored before EqualizerHelper.initEqualizer runs, so any read of
            // getAudioSessionId during that call sees the new id instead of -1.
            mAudioSessionId = mMediaService.getAudioSession();
            EqualizerHelper.initEqualizer(mContext);

            if (delayedOperation != null) {
                if (delayedOperation.operations == OPERATIONS.PLAY) {
                    Log.d(TAG, "Delayed Play");
                    mMediaService.playMusic(delayedOperation.data);
                    InitMusicProgress();
                }
                // Cleared whether or not it was a PLAY, so a stale request is not replayed on a
                // later reconnect.
                delayedOperation = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag drops and mMediaService keeps its old value. The next playMusic call
            // therefore defers and rebinds, while the null checks elsewhere still pass.
            mServiceBound = false;
        }
    };


    // set the current view to update
    public static void setCurrentView(View v, AppCompatActivity activity) {
        // With a view, applies collapsedState as the sheet's starting state, resets the flag, and
        // then redraws both halves. With a null view only the fields are cleared, collapsedState
        // is left as it was, and updateView does nothing.
        mCurrentView = v;
        mActivity = activity;
        if(mCurrentView != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(mCurrentView);
            ImageView imageView = v.findViewById(R.id.ImageView);
            if(collapsedState) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                // onSlide sets the big album image's alpha from slideOffset. Starting at 0 when
                // collapsed matches offset 0 before any slide event arrives.
                imageView.setAlpha(0.0f);
            }else {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            collapsedState = true;
        }
        updateView();
    }

    // forget the view of a destroyed screen, unless another screen has set its own since
    public static void clearCurrentView(AppCompatActivity activity) {
        // The identity comparison means a screen destroyed after another one has registered cannot
        // wipe the newer screen's view.
        if (mActivity == activity)
            setCurrentView(null, null);
    }

    // update views
    public static void updateView() {
        // Both halves are rebuilt entirely from the static state, so any code that changes the
        // queue or the modes can call this to resynchronise.
        if (mCurrentView != null) {
            setupExpandedStates(mCurrentView);
            setupCollapsedStates(mCurrentView);
        }
    }

    // Set the media context
    public static void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Glide loads the drawable circle-cropped into the expanded image and falls back to the
     * default music drawable on error.
     */
    private static void loadAlbumArt(View v, Drawable drawable, ImageView imageView) {
        GlideApp.with(v)
                .load(drawable)
                .circleCrop()
                .error(R.drawable.defaultmusic)
                .into(imageView);
    }

    /**
     * Takes a file path. Only onResourceReady writes to ivBlurBg, setting a FastBlur.doBlur copy
     * made with the arguments 50 and true. On failure the load is only logged and the view keeps
     * its previous bitmap.
     */
    private static void loadBackgroundImage(View v, String drawable, final ImageView ivBlurBg) {
        GlideApp.with(v)
                .asBitmap()
                .load(drawable)
                .centerCrop()
                .error(R.drawable.default_song_cover)
                .placeholder(R.drawable.default_song_cover)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        ivBlurBg.setImageBitmap(FastBlur.doBlur(resource, 50, true));
                        Log.d("ImageTest", "Loading Success");
                    }

                    @Override
                    public void onLoadFailed (Drawable errorDrawable) {
                        Log.d("ImageTest", "Loading Failed");
                    }
                });
    }

    /**
     * Same pipeline as the path overload, used for the default artwork resource id.
     */
    private static void loadBackgroundImage(View v, int drawable, final ImageView ivBlurBg) {
        GlideApp.with(v)
                .asBitmap()
                .load(drawable)
                .centerCrop()
                .error(R.drawable.default_song_cover)
                .placeholder(R.drawable.default_song_cover)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        ivBlurBg.setImageBitmap(FastBlur.doBlur(resource, 50, true));
                        Log.d("ImageTest", "Loading Success");
                    }

                    @Override
                    public void onLoadFailed (Drawable errorDrawable) {
                        Log.d("ImageTest", "Loading Failed");
                    }
                });
    }

    /**
     * The 300 ms spin from 0 to 360 degrees runs first. The X and Y scales then grow together from
     * 0.2 to 1 over another 300 ms, because play(X).with(Y).after(rotation) starts both after the
     * rotation ends, for about 600 ms in all.
     */
    private static void animateHeartButton (final ImageButton buttonLike) {


        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(buttonLike, "rotation", 0f, 360f);
        rotationAnim.setDuration(300);
        rotationAnim.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(buttonLike, "scaleX", 0.2f, 1f);
        bounceAnimX.setDuration(300);
        bounceAnimX.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(buttonLike, "scaleY", 0.2f, 1f);
        bounceAnimY.setDuration(300);
        bounceAnimY.setInterpolator(new AccelerateInterpolator());

        animatorSet.play(bounceAnimX).with(bounceAnimY).after(rotationAnim);
        animatorSet.start();
    }

    // setup the expanded views when bottom sheet is expanded.
    public static void setupExpandedStates(View v) {
        // Redraws the expanded sheet from static state. An empty queue shows placeholders and a
        // disabled seek bar. A non-empty queue with a negative index leaves the titles and art
        // unchanged. Otherwise album art is looked up again on every call and stored on the song
        // with setAlbumArt.
        ImageButton buttonBig = v.findViewById(R.id.buttonPlay);
        ImageView imageView = v.findViewById(R.id.ImageView);
        TextView songName = v.findViewById(R.id.textViewSongTitle);
        ImageButton buttonShuffle = v.findViewById(R.id.buttonShuffle);
        CircularSeekBar circularSeekBar = v.findViewById(R.id.seekbar);
        TextView totalTime = mCurrentView.findViewById(R.id.textViewTotalTime);
        TextView remTime = mCurrentView.findViewById(R.id.textViewRemTime);
        ImageButton buttonRepeat = v.findViewById(R.id.buttonRepeat);
        TextView artistName = v.findViewById(R.id.textViewArtistName);
        ImageView blurBg = v.findViewById(R.id.iv_blur_bg);
        ImageButton btnLike = v.findViewById(R.id.btn_favorite);

        // Reset first, so the heart shows as selected only when checkFavExists finds the current
        // song further down.
        btnLike.setSelected(false);

        if(mRandom) {
            buttonShuffle.setColorFilter(mContext.getResources().getColor(R.color.colorAccent));
        }else{
            buttonShuffle.clearColorFilter();
        }

        if(mRepeat == REPEAT_VALUES.REPEAT_ON) {
            buttonRepeat.setImageResource(R.drawable.ic_repeat);
            buttonRepeat.setColorFilter(mContext.getResources().getColor(R.color.colorAccent));

        }else if(mRepeat == REPEAT_VALUES.REPEAT_SINGLE){
            buttonRepeat.setImageResource(R.drawable.ic_singlerepeat);
            buttonRepeat.setColorFilter(mContext.getResources().getColor(R.color.colorAccent));

        }else {
            buttonRepeat.setImageResource(R.drawable.ic_repeat);
            buttonRepeat.clearColorFilter();
        }


        // Only PLAY shows the pause icon; PAUSE, STOP and READY all show play.
        if (playing == OPERATIONS.PLAY) {
            buttonBig.setImageResource(R.drawable.ic_pausebig);
        } else {
            buttonBig.setImageResource(R.drawable.ic_playbig);
        }

        if (songQueue.isEmpty()) {

            Log.d("ImageTest", "Ok Done");
            loadAlbumArt(v, v.getResources().getDrawable(R.drawable.defaultmusic), imageView);
            loadBackgroundImage(v, R.drawable.defaultmusic, blurBg);
            songName.setText("No Title");
            artistName.setText("No Artist");
            totalTime.setText("0:00");
            remTime.setText("0:00");
            circularSeekBar.setEnabled(false);
        } else if(nowPlayingPos >= 0) {

            // The index is only checked for >= 0 here, so it must already be below the queue size.
            SongsData data = songQueue.get(nowPlayingPos);
            String albumart = MediaStoreHelper.GetAlbumArt(v.getContext(), data.getAlbumId());

            // The looked-up path, which may be null, is stored on the song.
            data.setAlbumArt(albumart);

            if(albumart != null) {
                // Drawable.createFromPath returns null when the file cannot be decoded, so a path
                // that exists but does not decode still falls back to the default art below.
                Drawable drawable = Drawable.createFromPath(albumart);

                if (drawable == null) {
                    loadAlbumArt(v, v.getResources().getDrawable(R.drawable.defaultmusic), imageView);
                    loadBackgroundImage(v, R.drawable.defaultmusic, blurBg);

                } else {
                    loadAlbumArt(v, drawable, imageView);
                    Log.d("ImageTest", "Ok Done 1");
                    // The circle image gets the decoded drawable, while the blurred background is
                    // loaded again from the path string through Glide.
                    loadBackgroundImage(v, albumart, blurBg);
                }
            }else {
                loadAlbumArt(v, v.getResources().getDrawable(R.drawable.defaultmusic), imageView);
                loadBackgroundImage(v, R.drawable.defaultmusic, blurBg);
            }

            songName.setText(data.getSongName());
            artistName.setText(data.getArtist());

            // The duration runs first so the seek bar maximum is set before setMusicProgress
            // assigns a progress value against it.
            setMusicDuration();
            setMusicProgress();

            if(PlayListHelper.checkFavExists(data) >= 0) {
                btnLike.setSelected(true);
            }

            // READY is set when a queue is loaded without starting playback or after
            // stopResetMusic, and seeking is blocked until playback starts.
            if(playing == OPERATIONS.READY){
                circularSeekBar.setEnabled(false);
            }else {
                circularSeekBar.setEnabled(true);
            }

        }
    }


    /**
     * Decodes the file and scales it to the screen width while keeping its aspect ratio. For
     * example, a 500x400 bitmap on a 1080-pixel-wide screen gives a ratio of 2.16 and a height of
     * 864, with the int cast truncating any fraction.
     */
    public static void setImageDrawable(String path, View v) {

        ImageView imageView = v.findViewById(R.id.ImageView);
        Bitmap myNewBitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();

        Bitmap myBitmap = BitmapFactory.decodeFile(path, options);

        // get this bitmap's dimensions
        int bitmapWidth = myBitmap.getWidth();
        int bitmapheight = myBitmap.getHeight();

        //get the DisplayMetrics
        DisplayMetrics dm = v.getResources().getDisplayMetrics();

        //scale the bitmap to the device width, keeping its aspect ratio
        int width = dm.widthPixels;
        float ratio = (float) width / bitmapWidth;
        int height = (int) (bitmapheight * ratio);

        //set this new dimensions to your bitmap
        myNewBitmap = Bitmap.createScaledBitmap(myBitmap, width, height, true);


        imageView.setImageBitmap(myNewBitmap);
    }

    /**
     * Same scaling as setImageDrawable, applied to a resource. For example, a 720x1280 resource on
     * a 1440-wide screen gives a ratio of 2.0 and a 1440x2560 bitmap.
     */
    public static void setImageResource(int resourceId, View v) {

        ImageView imageView = v.findViewById(R.id.ImageView);
        Bitmap myBitmap = BitmapFactory.decodeResource(v.getResources(), resourceId);
        Bitmap myNewBitmap;

        // get this bitmap's dimensions
        int bitmapWidth = myBitmap.getWidth();
        int bitmapheight = myBitmap.getHeight();

        //get the DisplayMetrics
        DisplayMetrics dm = v.getResources().getDisplayMetrics();

        //scale the bitmap to the device width, keeping its aspect ratio
        int width = dm.widthPixels;
        float ratio = (float) width / bitmapWidth;
        int height = (int) (bitmapheight * ratio);

        //set this new dimensions to your bitmap
        myNewBitmap = Bitmap.createScaledBitmap(myBitmap, width, height, true);

        imageView.setImageBitmap(myNewBitmap);
        Log.d("ImageCheck", "Scaled");
    }

    //setup the collapsed view
    public static void setupCollapsedStates(View v) {
        // A lighter counterpart of setupExpandedStates. It sets the preview art directly with no
        // Glide, crop or blur, and does not store the album art path on the song.
        ImageView imageView = v.findViewById(R.id.ImageViewPreview);
        TextView songName = v.findViewById(R.id.textViewSongPreview);
        ImageButton buttonSmall = v.findViewById(R.id.buttonPlayPreview);
        TextView artistName = v.findViewById(R.id.textViewArtistPreview);


        if (playing == OPERATIONS.PLAY) {
            buttonSmall.setImageResource(R.drawable.ic_pause);
        } else {
            buttonSmall.setImageResource(R.drawable.ic_play);
        }


        if (songQueue.isEmpty()) {
            imageView.setImageResource(R.drawable.defaultmusic);
            songName.setText("No Title");
            artistName.setText("No Artist");
        } else if(nowPlayingPos >= 0) {
            SongsData data = songQueue.get(nowPlayingPos);

            String albumart = MediaStoreHelper.GetAlbumArt(v.getContext(), data.getAlbumId());

            if(albumart != null) {
                Drawable drawable = Drawable.createFromPath(albumart);

                if (drawable != null) {
                    imageView.setImageDrawable(drawable);
                } else {
                    imageView.setImageResource(R.drawable.defaultmusic);
                }
            }else {
                imageView.setImageResource(R.drawable.defaultmusic);
            }

            songName.setText(data.getSongName());
            artistName.setText(data.getArtist());

        }
    }

    public static void onBtnVolumeClicked(Context context) {
        // ADJUST_SAME together with FLAG_SHOW_UI brings up the system volume panel for the music
        // stream without changing the level.
        AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        if (audioManager != null) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        }
    }

    // setup the callbacks of bottom sheet
    public static void setupBottomSheet(View v) {

        // Wires every control of the sheet once per view. The listeners capture the views found
        // here, so a new view needs its own call. The method ends by binding the service if no
        // binder exists yet.
        ImageButton buttonBig = v.findViewById(R.id.buttonPlay);
        ImageButton buttonSmall = v.findViewById(R.id.buttonPlayPreview);
        CircularSeekBar circularSeekBar = v.findViewById(R.id.seekbar);
        ImageButton buttonPrev = v.findViewById(R.id.buttonPrevious);
        ImageButton buttonNext = v.findViewById(R.id.buttonNext);
        ImageButton buttonShuffle = v.findViewById(R.id.buttonShuffle);
        ImageButton buttonRepeat = v.findViewById(R.id.buttonRepeat);
        ImageButton buttonMinimize = v.findViewById(R.id.buttonClose);
        ImageButton buttonEqualize = v.findViewById(R.id.buttonEqualize);
        ImageButton buttonQueue = v.findViewById(R.id.buttonQueue);
        ImageButton buttonVolume = v.findViewById(R.id.buttonVolume);

        final BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(v);
        final TextView txtSongTitle = v.findViewById(R.id.textViewSongTitle);
        final TextView txtArtistName = v.findViewById(R.id.textViewArtistName);
        final ImageView previewImage = v.findViewById(R.id.ImageViewPreview);
        final ImageView bigImage = v.findViewById(R.id.ImageView);
        final TextView previewSongTitle = v.findViewById(R.id.textViewSongPreview);
        final TextView previewArtist = v.findViewById(R.id.textViewArtistPreview);
        final ImageButton buttonLike = v.findViewById(R.id.btn_favorite);

        // The expanded title and artist start invisible and onSlide raises them with slideOffset.
        // The minimize button stays hidden until the sheet is fully expanded.
        txtSongTitle.setAlpha(0.0f);
        txtArtistName.setAlpha(0.0f);
        buttonMinimize.setVisibility(View.INVISIBLE);


        buttonLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(songQueue.isEmpty()) {
                    return;
                }else if(nowPlayingPos >= 0 && nowPlayingPos < songQueue.size()) {
                    SongsData data = songQueue.get(nowPlayingPos);
                    if(PlayListHelper.checkFavExists(data) >= 0) {
                        buttonLike.setSelected(false);
                        PlayListHelper.RemoveFromFav(data);
                        animateHeartButton(buttonLike);
                    }else {
                        buttonLike.setSelected(true);
                        PlayListHelper.AddToFav(data);
                        animateHeartButton(buttonLike);

                    }
                }
            }
        });

        buttonQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the sheet to reopen expanded when this screen calls setCurrentView again
                // on return.
                collapsedState = false;
                Intent intent = new Intent(mActivity, QueueActivity.class);
                mActivity.startActivity(intent);
            }
        });

        buttonVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnVolumeClicked(v.getContext().getApplicationContext());
            }
        });

        buttonEqualize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                collapsedState = false;
                EqualizerAcitivity.start(mActivity);
            }
        });


        buttonMinimize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int newState) {
                Log.d(TAG, "On State Changed");
            }

            @Override
            public void onSlide(View v, float slideOffset) {

                // The preview parts fade out as the expanded parts fade in. For example, a
                // slideOffset of 0.25 gives the preview views alpha 0.75 and the expanded title,
                // artist, image and minimize button alpha 0.25.
                float collapsedGoneDelta = 1.0f - slideOffset;
                buttonSmall.setAlpha(collapsedGoneDelta);
                previewImage.setAlpha(collapsedGoneDelta);
                previewSongTitle.setAlpha(collapsedGoneDelta);
                previewArtist.setAlpha(collapsedGoneDelta);

                txtSongTitle.setAlpha(slideOffset);
                txtArtistName.setAlpha(slideOffset);
                bigImage.setAlpha(slideOffset);
                buttonMinimize.setAlpha(slideOffset);

                // Only an offset of exactly 1 hides the preview and shows minimize. Any other
                // offset, including mid-slide, restores the preview and hides minimize again.
                if(slideOffset == 1) {
                    buttonSmall.setVisibility(View.INVISIBLE);
                    buttonMinimize.setVisibility(View.VISIBLE);
                    previewImage.setVisibility(View.INVISIBLE);
                    previewSongTitle.setVisibility(View.INVISIBLE);
                }else {
                    buttonSmall.setVisibility(View.VISIBLE);
                    buttonMinimize.setVisibility(View.INVISIBLE);
                    previewImage.setVisibility(View.VISIBLE);
                    previewSongTitle.setVisibility(View.VISIBLE);
                }

            }
        });



        buttonRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In the REPEAT_SINGLE branch no colour filter call is made, so the accent tint
                // set for REPEAT_ON stays. Only the move back to REPEAT_OFF clears it.
                if(mRepeat == REPEAT_VALUES.REPEAT_ON) {
                    mRepeat = REPEAT_VALUES.REPEAT_SINGLE;
                    buttonRepeat.setImageResource(R.drawable.ic_singlerepeat);
                    Log.d(TAG, "Single Repeat on");
                    Toast.makeText(mContext, "Single Repeat On", Toast.LENGTH_SHORT).show();
                }else if(mRepeat == REPEAT_VALUES.REPEAT_SINGLE){
                    mRepeat = REPEAT_VALUES.REPEAT_OFF;
                    buttonRepeat.setImageResource(R.drawable.ic_repeat);
                    Log.d(TAG, "Repeat off");
                    buttonRepeat.clearColorFilter();

                    Toast.makeText(mContext, "Repeat Off", Toast.LENGTH_SHORT).show();

                }else {
                    mRepeat = REPEAT_VALUES.REPEAT_ON;
                    buttonRepeat.setImageResource(R.drawable.ic_repeat);
                    buttonRepeat.setColorFilter(mContext.getResources().getColor(R.color.colorAccent));
                    Log.d(TAG, "Repeat on");
                    Toast.makeText(mContext, "Repeat On", Toast.LENGTH_SHORT).show();
                }
            }
        });

        buttonShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag and the tint change; the current index stays, and the flag takes
                // effect on the next track selection.
                if(mRandom) {
                    //set random false;
                    mRandom = false;
                    buttonShuffle.clearColorFilter();
                    Toast.makeText(mContext, "Shuffle Off", Toast.LENGTH_SHORT).show();

                }else {
                    mRandom = true;
                    buttonShuffle.setColorFilter(mContext.getResources().getColor(R.color.colorAccent));
                    Toast.makeText(mContext, "Shuffle On", Toast.LENGTH_SHORT).show();
                }
            }
        });

        buttonBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Clicked from BottomSheet Handler");

                // Acts on the last state the service reported. PLAY pauses and PAUSE resumes. STOP
                // restarts the queue from index 0 or from a random pick, or builds a queue when it
                // is empty. READY plays the current index. Because `playing` changes only in the
                // callback, a second tap before the callback repeats the same branch.
                if (playing == OPERATIONS.PLAY) {
                    Log.d(TAG, "Playing is now false");
                    pauseMusic();

                } else if (playing == OPERATIONS.PAUSE) {
                    Log.d(TAG, "Playing is now true");
                    resumeMusic();
                } else if (playing == OPERATIONS.STOP) {
                    Log.d(TAG, "playing is stopped");

                    if (songQueue.isEmpty()) {
                        ArrayList<SongsData> allSongs = new ArrayList<>();

                        // The device's mp3 files are gathered into allSongs. A result of zero or
                        // less returns and leaves the sheet idle.
                        if (MediaStoreHelper.GetAllMediaMp3Files(mContext, allSongs) <= 0)
                            return;
                        else {
                            // Starting from an empty queue turns shuffle on, since random is
                            // passed as true, and playback starts at once.
                            buildFreshQueue(allSongs, 0, true, true);
                        }

                    } else {

                        if(mRandom) {

                            // When isRandomSongAvailable reports false, resetSongStatus runs
                            // before getRandom, so a pick is made over the reset queue.
                            if(UtilHelper.isRandomSongAvailable(songQueue) == false) {
                                UtilHelper.resetSongStatus(songQueue);
                            }

                            nowPlayingPos = UtilHelper.getRandom(songQueue);
                            playMusic();
                        }else {
                            nowPlayingPos = 0;
                            playMusic();
                        }
                    }

                } else if (playing == OPERATIONS.READY) {
                    Log.d(TAG, "In Ready " + nowPlayingPos);
                    playMusic();
                }
            }
        });

        // Uses the same state branches as the big play button, so both buttons behave alike.
        buttonSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "Clicked from BottomSheet Handler Preview");
                if (playing == OPERATIONS.PLAY) {
                    Log.d(TAG, "Playing is now false");
                    pauseMusic();

                } else if (playing == OPERATIONS.PAUSE) {
                    Log.d(TAG, "Playing is now true");
                    resumeMusic();
                } else if (playing == OPERATIONS.STOP) {
                    Log.d(TAG, "playing is stopped");

                    if (songQueue.isEmpty()) {
                        ArrayList<SongsData> allSongs = new ArrayList<>();

                        if (MediaStoreHelper.GetAllMediaMp3Files(mContext, allSongs) <= 0)
                            return;
                        else {
                            buildFreshQueue(allSongs, 0, true, true);
                        }

                    }else {

                        if(mRandom) {

                            if(UtilHelper.isRandomSongAvailable(songQueue) == false) {
                                UtilHelper.resetSongStatus(songQueue);
                            }

                            nowPlayingPos = UtilHelper.getRandom(songQueue);
                            playMusic();
                        }else {
                            nowPlayingPos = 0;
                            playMusic();
                        }
                    }

                } else if (playing == OPERATIONS.READY) {
                    Log.d(TAG, "In Ready " + nowPlayingPos);
                    playMusic();
                }
            }
        });

        circularSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

                // The bar works in clip-relative units, and DisplayToMedia maps them back to a
                // media position. For a clip from 30000 to 90000, bar progress 15000 seeks to
                // 45000. setOfflineSeek writes the label at once, before SEEK_COMPLETE triggers
                // setMusicProgress.
                int seekPos  = (int)DisplayToMedia(seekBar.getProgress());
                seekMusic(seekPos);
                setOfflineSeek(seekPos);
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }
        });

        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                prevMusic();
            }
        });

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMusic();
            }
        });

        Log.d(TAG, "Called Setup Bottom Sheet");
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
            Log.d(TAG, "Collapsed");
        else
            Log.d(TAG, "Expanded");


        // Only the first setup binds. A later setup keeps the existing binder even after a
        // disconnect.
        if (mMediaService == null) {
            StartBindMediaService();
        }
    }

    /**
     * For a clipped song, subtracts the start and clamps the result to [0, end - start]. With a
     * start of 30000 and an end of 90000, 10000 gives 0, 45000 gives 15000 and 100000 gives 60000.
     * Unclipped positions come back unchanged, and an empty queue or a missing current song gives
     * 0.
     */
    private static long MediaToDisplay(long pos) {

        if(songQueue.isEmpty()) {
            return 0;
        }

        SongsData data = getCurrentSong();

        if(data == null) {
            return 0;
        }

        if(data.isClipped()) {
            pos -= data.getStartTime();
            if(pos < 0) {
                pos = 0;
            }

            if(pos > (data.getEndTime() - data.getStartTime())) {
                pos = (data.getEndTime() - data.getStartTime());
            }
        }

        return pos;
    }

    /**
     * The inverse of MediaToDisplay: it adds the start and clamps to [start, end]. For a clip from
     * 30000 to 90000, 15000 gives 45000 and 70000 gives 90000. An empty queue or a missing current
     * song gives 0.
     */
    private static long DisplayToMedia(long pos) {


        if(songQueue.isEmpty()) {
            return 0;
        }

        SongsData data = getCurrentSong();

        if(data == null) {
            return 0;
        }

        if(data.isClipped()) {
            pos += data.getStartTime();
            if(pos < data.getStartTime()) {
                pos = data.getStartTime();
            }

            if(pos > (data.getEndTime())) {
                pos = (data.getEndTime());
            }
        }

        return pos;
    }

    /**
     * Writes only the label, using the raw media position, and leaves the seek bar as the user
     * left it.
     */
    public static void setOfflineSeek(int milliseconds) {

        if (mCurrentView != null) {

            String progress = MediaStoreHelper.GetTimeFromMilli(milliseconds);
            TextView remTime = mCurrentView.findViewById(R.id.textViewRemTime);
            remTime.setText(progress);
        }
    }

    /**
     * A negative index returns early, since setMusicDuration indexes the queue directly.
     */
    public static void InitMusicProgress() {
        if (nowPlayingPos < 0)
            return;

        setMusicDuration();
        setMusicProgress();
    }

    /**
     * For a clip the label shows the absolute end time while the bar maximum is the clip length. A
     * clip from 30000 to 90000 therefore labels 90000 and sets the maximum to 60000. With a view
     * present the index must be valid, because the queue is indexed without a check.
     */
    public static void setMusicDuration() {
        if (mCurrentView != null) {
            SongsData data = songQueue.get(nowPlayingPos);
            TextView totalTime = mCurrentView.findViewById(R.id.textViewTotalTime);
            CircularSeekBar seekBar = mCurrentView.findViewById(R.id.seekbar);

            long duration = data.getduration();
            if(data.isClipped()) {
                duration = data.getEndTime();
            }

            totalTime.setText(MediaStoreHelper.GetTimeFromMilli(duration));

            if(data.isClipped()) {
                seekBar.setMax(data.getEndTime() - data.getStartTime());
            }else {
                seekBar.setMax((int) duration);
            }
        }
    }

    /**
     * Polled by the runnable and called after seeks and redraws. An empty queue or a missing
     * service returns early, and a negative position counts as 0. The label shows the raw position
     * while the bar gets the clip-relative value.
     */
    public static void setMusicProgress() {

        if (songQueue.isEmpty())
            return;

        if (mMediaService == null)
            return;

        long pos = mMediaService.getPosition();

        if(pos < 0) {
            pos = 0;
        }

        // mediaPos keeps the raw media position for the time label and the clip-end check, while pos
        // is turned into a clip-relative value for the seek bar. Example: a clip from 30000 to
        // 90000 at media 45000 shows label 0:45 and seek bar progress 15000.
        long mediaPos = pos;

        pos = MediaToDisplay(pos);

        String progress = MediaStoreHelper.GetTimeFromMilli(mediaPos);

        SongsData data = getCurrentSong();
        if(data == null)
            return;

        if(data.isClipped()) {

            // The clip end is checked only when this method runs, about once per second while
            // polling, so playback can run past getEndTime by up to one polling interval.
            if (mediaPos >= data.getEndTime()) {
                if(mMediaService != null) {
                    mMediaService.stopClippedMedia();
                }
            }
        }

        if (mCurrentView != null) {

            CircularSeekBar seekBar = mCurrentView.findViewById(R.id.seekbar);
            TextView remTime = mCurrentView.findViewById(R.id.textViewRemTime);
            remTime.setText(progress);

            seekBar.setProgress((int) pos);
        }
    }

    public static void resetMusicProgress() {

        if (mCurrentView != null) {

            CircularSeekBar seekBar = mCurrentView.findViewById(R.id.seekbar);
            TextView remTime = mCurrentView.findViewById(R.id.textViewRemTime);

            remTime.setText("0:00");
            seekBar.setProgress(0);
            seekBar.setEnabled(false);
        }
    }

    // command codes sent by the media service
    public static void onRequestCommand(int code) {
        // Codes come from the media service's request callback; unknown codes are ignored.
        switch (code) {
            case MediaService.COMMAND_PLAY_SONG:
                playMusic();
                break;
            case MediaService.COMMAND_PAUSE_SONG:
                pauseMusic();
                break;
            case MediaService.COMMAND_PREVIOUS:
                prevMusic();
                break;
            case MediaService.COMMAND_NEXT:
                nextMusic();
                break;
            case MediaService.COMMAND_PLAY_PAUSE:
                togglePlayPause();
                break;
            case MediaService.COMMAND_RESUME_SONG:
                resumeMusic();
                break;
            case MediaService.COMMAND_STOP:
                // The view is redrawn here because stopMusic changes only the state and sends no
                // redraw of its own.
                stopMusic();
                updateView();
                break;
        }
    }

    /**
     * Applies service status reports to the shared state, switches the polling runnable on or off,
     * and redraws the view. PLAYING, PAUSED, RESUMED and COMPLETED redraw both halves;
     * SEEK_COMPLETE refreshes only the progress, and only while playing.
     */
    public static void onOperationComplete(MediaService.MEDIA_STATES status) {

        if (status == MediaService.MEDIA_STATES.PLAYING) {
            playing = OPERATIONS.PLAY;

            songQueue.get(nowPlayingPos).setPlayed();
            PlayListHelper.AddToRecent(songQueue.get(nowPlayingPos));

            if(songQueue.get(nowPlayingPos).isClipped()) {
                // A clipped song is sought to its start once playback is reported. The resulting
                // SEEK_COMPLETE then refreshes the progress display.
                seekMusic(songQueue.get(nowPlayingPos).getStartTime());
            }

            mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 50);
            if (mCurrentView != null) {

                setupExpandedStates(mCurrentView);
                setupCollapsedStates(mCurrentView);
            }

        } else if (status == MediaService.MEDIA_STATES.PAUSED) {
            Log.d(TAG, "Playing is paused");
            playing = OPERATIONS.PAUSE;
            mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
            if (mCurrentView != null) {
                setupExpandedStates(mCurrentView);
                setupCollapsedStates(mCurrentView);
            }
        } else if (status == MediaService.MEDIA_STATES.RESUMED) {
            Log.d(TAG, "Playing is resumed");
            playing = OPERATIONS.PLAY;
            // The first tick on resume comes after a full second, while a fresh start polls after
            // 50 ms so the new duration and position show promptly.
            mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 1000);
            if (mCurrentView != null) {
                setupExpandedStates(mCurrentView);
                setupCollapsedStates(mCurrentView);
            }
        } else if (status == MediaService.MEDIA_STATES.COMPLETED) {
            Log.d(TAG, "Completed Playback");
            // Chooses what plays next. REPEAT_SINGLE replays the same index even in shuffle. In
            // shuffle, an available song is picked at random; when none is available, playback
            // continues only under REPEAT_ON after a reset. In order with three songs at index 2,
            // REPEAT_ON wraps to 0 and REPEAT_OFF stops with the index kept at 2.
            playing = OPERATIONS.STOP;
            mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);

            if (songQueue.isEmpty() == false) {

                int queueSize = songQueue.size();

                if (mRepeat == REPEAT_VALUES.REPEAT_SINGLE) {
                    //repeat the same song.
                    playMusic();
                } else {
                    if (mRandom) {

                        if (UtilHelper.isRandomSongAvailable(songQueue)) {
                            nowPlayingPos = UtilHelper.getRandom(songQueue);
                            playMusic();
                        } else {
                            //In repeat mode
                            if(mRepeat == REPEAT_VALUES.REPEAT_ON) {
                                UtilHelper.resetSongStatus(songQueue);
                                nowPlayingPos = UtilHelper.getRandom(songQueue);
                                playMusic();
                            }
                        }
                    } else {
                        // The bound of queueSize - 1 makes the last index the point where order
                        // mode either wraps or stops.
                        if (nowPlayingPos < (queueSize - 1)) {
                            nowPlayingPos++;
                            playMusic();
                        }else {
                            if (mRepeat == REPEAT_VALUES.REPEAT_ON) {
                                nowPlayingPos = 0;
                                playMusic();
                            }
                        }
                    }
                }
            }

            // This redraw runs with `playing` still STOP even when a next song was requested. The
            // play icon switches once that song's PLAYING report arrives.
            if (mCurrentView != null) {
                setupExpandedStates(mCurrentView);
                setupCollapsedStates(mCurrentView);
            }
        } else if(status == MediaService.MEDIA_STATES.SEEK_COMPLETE) {
            // While paused or stopped the label is left to setOfflineSeek, so a seek does not pull
            // a fresh position.
            if(playing == OPERATIONS.PLAY) {
                setMusicProgress();
            }
        }
    }

    /**
     * Appends the song. Playback starts only when the queue was empty, at index 0 or at a random
     * pick in shuffle; otherwise the current song keeps playing.
     */
    public static void addToQueue(SongsData data) {


        boolean requirePlay = false;

        if (songQueue.isEmpty()) {
            songQueue = new ArrayList<>();
            requirePlay = true;
        }

        songQueue.add(data);

        if (requirePlay) {
            nowPlayingPos = 0;

            if (mRandom) {
                nowPlayingPos = UtilHelper.getRandom(songQueue);
            }
            playMusic();
        }
    }

    /**
     * Turns shuffle off, so choosing a song from the queue continues in order from that position.
     * An index past the end is ignored.
     */
    public static void playSonginQueue(int position) {
        if (songQueue.isEmpty())
            return;

        if (position >= songQueue.size()) {
            return;
        }

        mRandom = false;
        nowPlayingPos = position;
        playMusic();
    }

    /**
     * Restores a saved queue without starting playback and is ignored while a song plays. An
     * out-of-range position falls back to 0; for example, position 7 in a five-song queue becomes
     * 0. The final state is READY, so the play button resumes at that index.
     */
    public static void loadFromPreference(ArrayList<SongsData> data, int position, boolean random) {

        if (playing == OPERATIONS.PLAY)
            return;

        // emptyQueue stops the service and sets STOP, which READY overwrites below. On an already
        // empty queue it returns early and stops nothing.
        emptyQueue();
        songQueue.addAll(data);

        nowPlayingPos = position;

        if (position >= songQueue.size() || position < 0) {
            nowPlayingPos = 0;
        }

        mRandom = random;
        playing = OPERATIONS.READY;

        setMusicDuration();
        setMusicProgress();

        Log.d(TAG, "Preference Loaded");
    }

    /**
     * Replaces the queue and resets every song's status with resetSongStatus. In shuffle,
     * getRandom overrides the requested position. With startPlay false the state becomes READY,
     * and the first play-button tap plays the chosen index.
     */
    public static void buildFreshQueue(ArrayList<SongsData> data, int position, boolean random, boolean startPlay) {

        emptyQueue();
        songQueue.addAll(data);



        nowPlayingPos = position;

        if (position >= songQueue.size() || position < 0) {
            nowPlayingPos = 0;
        }

        mRandom = random;
        // The reset runs before getRandom, so a shuffled pick considers the whole new queue.
        UtilHelper.resetSongStatus(songQueue);


        if(mRandom) {
            nowPlayingPos = UtilHelper.getRandom(songQueue);
        }

        if(startPlay){
            playMusic();
        }else {
            playing = OPERATIONS.READY;
        }
    }

    /**
     * Follows the same rules as the single-song overload. With an empty list and shuffle off, the
     * queue stays empty, nowPlayingPos becomes 0 and playMusic returns at its empty check.
     */
    public static void addToQueue(ArrayList<SongsData> data) {

        boolean requirePlay = false;

        if (songQueue.isEmpty()) {
            songQueue = new ArrayList<>();
            requirePlay = true;
        }

        songQueue.addAll(data);

        if (requirePlay) {
            nowPlayingPos = 0;

            if (mRandom) {
                nowPlayingPos = UtilHelper.getRandom(songQueue);
            }

            playMusic();
        }
    }

    /**
     * Removes only the first song whose id matches; any later duplicates stay in the queue.
     */
    public static void removeFromQueueOnDelete(long id) {

        if (songQueue.isEmpty())
            return;

        for(int i = 0; i < songQueue.size(); i++) {

            if(id == songQueue.get(i).getId()) {
                removeFromQueue(i);
                break;
            }
        }
    }

    /**
     * Keeps nowPlayingPos pointing at the same song. For example, in a five-song queue at index 3,
     * removing index 1 moves the index to 2 and removing 4 leaves it alone. Removing the current
     * song stops it without starting another. The redraw runs once the removal is applied.
     */
    public static void removeFromQueue(int index) {

        if(songQueue.isEmpty())
            return;

        int size = songQueue.size();

        if (size > 0 && index < size) {


            if(nowPlayingPos == index) {
                if(playing == OPERATIONS.PLAY || playing == OPERATIONS.PAUSE) {
                    stopResetMusic();
                }

                songQueue.remove(index);

                if(songQueue.isEmpty())
                {
                    updateView();
                    return;
                }

                if(mRandom == false) {
                    // In order mode the index now names the song that moved into the removed slot.
                    // If the last song was removed, for example index 4 of five, the index is 4
                    // against a size of 4 and wraps to 0.
                    if(songQueue.size() == 1 || nowPlayingPos >= songQueue.size()) {
                        nowPlayingPos = 0;
                    }

                }else {
                    if(!UtilHelper.isRandomSongAvailable(songQueue)) {
                        UtilHelper.resetSongStatus(songQueue);
                    }

                    nowPlayingPos = UtilHelper.getRandom(songQueue);
                }


            }else {

                // Removing an earlier song shifts every later song down by one, so the index must
                // shrink with them.
                if(index < nowPlayingPos) {
                    --nowPlayingPos;
                }
                songQueue.remove(index);

            }

            updateView();
        }
    }

    /**
     * Returns a new list, so callers can reorder or clear it without touching the queue. The
     * SongsData objects themselves are shared.
     */
    public static ArrayList<SongsData> getQueue() {

        ArrayList<SongsData> data = new ArrayList<>();
        data.addAll(songQueue);

        return data;
    }

    /**
     * Returns null for a negative or out-of-range index, which the display mapping methods treat
     * as position 0.
     */
    public static SongsData getCurrentSong() {

        if(nowPlayingPos >= 0 && !songQueue.isEmpty() && nowPlayingPos < songQueue.size()) {
            return songQueue.get(nowPlayingPos);
        }else {
            return null;
        }
    }

    /**
     * Matches the song by id against the current index only. Other queue entries with the same id
     * get NONE.
     */
    public static SONGSTATE IsCurrentSong(long id) {

        boolean currentSong = false;

        if(nowPlayingPos >= 0 && !songQueue.isEmpty() && nowPlayingPos < songQueue.size()) {

            if(id == songQueue.get(nowPlayingPos).getId())
                currentSong = true;
        }

        if(currentSong) {
            if(playing == OPERATIONS.PLAY) {
                return SONGSTATE.CURRENT_PLAY;
            }else {
                return SONGSTATE.CURRENT_PAUSED;
            }
        }else {
            return SONGSTATE.NONE;
        }
    }

    public static int getCurrentSongIndex() {

        return nowPlayingPos;
    }

    /**
     * Does nothing on an already empty queue, so it neither stops playback nor resets the index
     * then. Otherwise it clears the queue, sets the index to -1, stops the service, sets STOP and
     * redraws.
     */
    public static void emptyQueue() {
        if (songQueue.isEmpty())
            return;

        songQueue.clear();
        nowPlayingPos = -1;
        stopMusic();
        updateView();
    }

    /**
     * On an empty queue this goes through addToQueue, which also starts playback. On a non-empty
     * queue nothing new starts.
     */
    public static void playNext(SongsData data) {
        if(songQueue.isEmpty()) {
            addToQueue(data);
            return;
        }

        int size = songQueue.size();

        // When the current song is last the songs go to the end of the queue. Otherwise they are
        // inserted right after the current one, so nextMusic plays them next in order mode.
        if(nowPlayingPos >= (size - 1))
            addToQueue(data);
        else {
            songQueue.add(nowPlayingPos + 1, data);
        }
    }

    /**
     * Follows the same placement rule as the single-song playNext, inserting the whole list as a
     * block after the current song.
     */
    public static void playNext(ArrayList<SongsData> data) {
        if(songQueue.isEmpty()) {
            addToQueue(data);
            return;
        }

        int size = songQueue.size();

        if(nowPlayingPos >= (size - 1))
            addToQueue(data);
        else {
            songQueue.addAll(nowPlayingPos + 1, data);
        }
    }


    /**
     * Never changes `playing` itself; the state moves only when the service reports PLAYING. When
     * unbound, the song is parked in delayedOperation and a bind is started, and
     * onServiceConnected plays it.
     */
    private static void playMusic() {
        if (songQueue.isEmpty())
            return;

        if (nowPlayingPos < 0)
            return;

        if (nowPlayingPos < songQueue.size()) {
            SongsData data = songQueue.get(nowPlayingPos);

            if (mServiceBound) {
                mMediaService.playMusic(data);
                Log.d(TAG, "Playing Music when Bound");
                InitMusicProgress();
            } else {
                Log.d(TAG, "Binding Media Service");
                // Captures the song object now, so queue edits made before the connection
                // completes do not change what plays.
                delayedOperation = new DelayedOperation(data, OPERATIONS.PLAY);
                StartBindMediaService();
            }
        }
    }

    /**
     * Unlike the play buttons, STOP does nothing here and only the current index is considered.
     */
    public static void togglePlayPause() {

        if (nowPlayingPos < 0)
            return;

        if (playing == OPERATIONS.PLAY) {
            mMediaService.pauseMusic();
        } else if (playing == OPERATIONS.PAUSE) {
            mMediaService.resumeMusic();
        } else if (playing == OPERATIONS.READY) {
            playMusic();
        }
    }

    /**
     * Sends the pause only when playing. `playing` switches to PAUSE when the service reports
     * PAUSED.
     */
    public static void pauseMusic() {
        if (nowPlayingPos < 0)
            return;


        if (playing == OPERATIONS.PLAY) {
            mMediaService.pauseMusic();
        }
    }

    /**
     * True means the resume request was sent, not that playback has resumed; the RESUMED callback
     * confirms it.
     */
    public static boolean resumeMusic() {
        if (nowPlayingPos < 0)
            return false;

        if (playing == OPERATIONS.PAUSE) {
            mMediaService.resumeMusic();
            return true;
        }

        return false;
    }

    /**
     * STOP makes the play buttons restart from the queue start (index 0 or a random pick), whereas
     * stopResetMusic leaves READY so they replay the current index.
     */
    public static void stopMusic() {
        if (mMediaService != null)
            mMediaService.stopMusic();

        playing = OPERATIONS.STOP;
    }

    /**
     * Used when the current song is removed, so the next play-button tap plays whatever now sits
     * at nowPlayingPos.
     */
    public static void stopResetMusic() {
        if (mMediaService != null)
            mMediaService.stopMusic();

        playing = OPERATIONS.READY;
    }

    /**
     * Positions are raw media milliseconds; callers in clip-relative units convert them with
     * DisplayToMedia first.
     */
    public static void seekMusic(int position) {

        if (nowPlayingPos < 0)
            return;


        if (mMediaService != null) {
            mMediaService.seekToPosition(position);
        }
    }


    /**
     * Shuffle always plays a pick, resetting random status when none is available, whatever the
     * repeat mode. In order, the last index does nothing and does not wrap, even under REPEAT_ON.
     */
    public static void nextMusic() {
        if (songQueue.isEmpty())
            return;

        if (nowPlayingPos < 0)
            return;

        int queueSize = songQueue.size();

        if (mRandom) {

            if (UtilHelper.isRandomSongAvailable(songQueue)) {
                nowPlayingPos = UtilHelper.getRandom(songQueue);
                playMusic();
            } else {
                UtilHelper.resetSongStatus(songQueue);
                nowPlayingPos = UtilHelper.getRandom(songQueue);
                playMusic();
            }
        } else {
            if(nowPlayingPos < (queueSize - 1)) {
                nowPlayingPos++;
                playMusic();
            }
        }
    }

    /**
     * Follows the same steps as nextMusic.
     */
    public static void nextMusicClipped() {
        if (songQueue.isEmpty())
            return;

        if (nowPlayingPos < 0)
            return;

        int queueSize = songQueue.size();

        if (mRandom) {

            if (UtilHelper.isRandomSongAvailable(songQueue)) {
                nowPlayingPos = UtilHelper.getRandom(songQueue);
                playMusic();
            } else {
                UtilHelper.resetSongStatus(songQueue);
                nowPlayingPos = UtilHelper.getRandom(songQueue);
                playMusic();
            }
        } else {
            if(nowPlayingPos < (queueSize - 1)) {
                nowPlayingPos++;
                playMusic();
            }
        }
    }

    /**
     * In shuffle this picks at random in the same way as nextMusic rather than going back. In
     * order, index 0 does nothing.
     */
    public static void prevMusic() {
        if (songQueue.isEmpty())
            return;

        if (nowPlayingPos < 0)
            return;

        if (mRandom) {

            if (UtilHelper.isRandomSongAvailable(songQueue)) {
                nowPlayingPos = UtilHelper.getRandom(songQueue);
                playMusic();
            } else {

                UtilHelper.resetSongStatus(songQueue);
                nowPlayingPos = UtilHelper.getRandom(songQueue);
                playMusic();
            }
        } else if (nowPlayingPos > 0) {
            nowPlayingPos--;
            playMusic();
        }
    }

    public static void RegisterQueuePositionListener() {

    }

    public static void unRegisterQueuePositionListener() {

    }

    /**
     * startService keeps the service running independently of the binding, and BIND_AUTO_CREATE
     * creates it if needed. The connection arrives later, asynchronously, through
     * serviceConnection. mContext must already be set by setContext.
     */
    public static void StartBindMediaService() {

        Context context = mContext;
        Intent intent = new Intent(context, MediaService.class);
        context.startService(intent);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
