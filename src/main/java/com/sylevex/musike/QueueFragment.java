/*
 * Shows the now-playing queue in a ListView. It uses the page layout, or a dialog layout with a
 * back button that dismisses it when the "IsDialog" argument is true. RefreshList reloads the list
 * from NowPlayingHelper after the floating button empties the queue, after a row's remove menu
 * item, and when the fragment becomes visible. The player notifications listed in getObserverIds
 * make the adapter re-mark the playing song. mViewCreated keeps setUserVisibleHint from refreshing
 * before onCreateView or after onDestroyView, when the adapter is null.
 */
package com.sylevex.musike;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sylevex.musike.utils.PlayerNotificationManager;

import java.util.ArrayList;

/**
 * Shows the current play queue, either embedded or as a dialog.
 */
public class QueueFragment extends BaseDialogFragment implements songsAdaptor.ListAndMenuListeners {

    ListView msongsListView;
    ArrayList<SongsData> msongsList;
    songsAdaptor msongsAdaptor;
    Uri uri;
    final String TAG="QueueFragment";
    private boolean mViewCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        // No arguments, or no "IsDialog" key, means the page layout.
        boolean isDialog = args != null ? args.getBoolean("IsDialog", false) : false;
        View view = null;
        if (!isDialog) {
            view = inflater.inflate(R.layout.fragment_queue, container, false);
        }else{
            view = inflater.inflate(R.layout.queuedialoglayout, container, false);
            ImageButton backBtn= view.findViewById(R.id.backbutton);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        Log.d(TAG, "Create Called");
        msongsListView = view.findViewById(R.id.QueueListView);
        msongsList = NowPlayingHelper.getQueue();
        msongsAdaptor = new songsAdaptor(getActivity(), view.getContext(), msongsList, songsAdaptor.SCREEN_QUEUE);

        msongsAdaptor.setListAndMenuListener(this);
        msongsListView.setAdapter(msongsAdaptor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            msongsListView.setNestedScrollingEnabled(true);

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Fab clicked queue");
                NowPlayingHelper.emptyQueue();
                RefreshList();
            }
        });
        // Set last, once the adapter exists, so a visibility refresh can safely use it.
        mViewCreated = true;
        return view;
    }

    public QueueFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume()
    {
        Log.d(TAG,"Program Resumed");
        int queuePosition = NowPlayingHelper.getQueuePosition();
        // Position 0 is already at the top, so the list is scrolled only for later queue
        // positions.
        if(queuePosition>0) {
            msongsListView.setSelection(queuePosition);
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG,"View Destroyed");
        // Clearing the flag along with the views stops later visibility callbacks from calling
        // RefreshList on a null adapter.
        msongsListView = null;
        mViewCreated = false;
        msongsAdaptor = null;
        super.onDestroyView();
    }

    /**
     * Needs a live view, since it uses msongsAdaptor; the adapter is cleared and refilled from a
     * fresh queue copy.
     */
    public void RefreshList() {
        msongsList = NowPlayingHelper.getQueue();
        Log.d(TAG, "Lenght of Queue: " + msongsList.size());
        msongsAdaptor.clear();
        msongsAdaptor.addAll(msongsList);
        msongsAdaptor.notifyDataSetChanged();
    }

    @Override
    public void onMenuClick(SongsData song, int position, int id) {
        switch (id) {
            case R.id.itemRemove:
                Log.d(TAG, "Remove Clicked Pos: " + position);
                // The adapter row position is used directly as the queue index.
                NowPlayingHelper.removeFromQueue(position);
                RefreshList();
                break;
            case R.id.itemPlay:
                // The Play item only logs.
                Log.d(TAG, "Play Clicked");
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser == true && mViewCreated)
            RefreshList();
    }

    @Override
    protected int[] getObserverIds() {
        // Six playback events; each is handled by re-marking the playing row.
        return new int[]{PlayerNotificationManager.start,
                PlayerNotificationManager.pause,
                PlayerNotificationManager.stop,
                PlayerNotificationManager.resume,
                PlayerNotificationManager.completion,
                PlayerNotificationManager.error};
    }

    @Override
    protected void onReceivedPlayerNotification(int id, Object... args) {
        // The base class gets each notification first.
        super.onReceivedPlayerNotification(id, args);
        if (id == PlayerNotificationManager.start) {
            Log.d(TAG, "Player start");
            msongsAdaptor.setPlayingSong();
        } else if (id == PlayerNotificationManager.pause) {
            Log.d(TAG, "Player pause");
            msongsAdaptor.setPlayingSong();
        } else if (id == PlayerNotificationManager.completion || id == PlayerNotificationManager.error) {
            msongsAdaptor.setPlayingSong();
            Log.d(TAG, "Player complete");
        } else if (id == PlayerNotificationManager.stop) {
            Log.d(TAG, "Player stop");
            msongsAdaptor.setPlayingSong();
        } else if (id == PlayerNotificationManager.resume) {
            Log.d(TAG, "Player resume");
            msongsAdaptor.setPlayingSong();
        }
    }

    @Override
    protected int getLayoutId() {
        // Returns fragment_queue whether or not IsDialog is set.
        return R.layout.fragment_queue;
    }
}
