/*
 * Lists every artist found by MediaStoreHelper in a vertical list and opens ArtistDetailsActivity
 * for a tapped artist. ArtistAdaptor calls back through onArtistListClick and
 * OnArtistAdaptorCallBack, and both a REFRESH_LIST callback and a Refresh result from the details
 * screen end in ReloadArtistList.
 */
package com.sylevex.musike;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylevex.musike.Activity.ArtistDetailsActivity;

import java.util.ArrayList;

public class artistsfragment extends Fragment implements ArtistAdaptor.onArtistListClickListener {
    final String  TAG = "artistsfragment";
    ArrayList<ArtistData> artistlist;
    ArtistAdaptor artistAdaptor;
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.artistsfragment, container, false);

        final RecyclerView artistrecycle = view.findViewById(R.id.artistRecyclerView);
        artistlist = new ArrayList<ArtistData>();
        // The layout manager and adapter are attached only when at least one artist is found.
        // Otherwise artistAdaptor stays null.
        if(MediaStoreHelper.GetAllMediaArtists(view.getContext(), artistlist) > 0)
        {

            artistrecycle.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

            artistAdaptor = new ArtistAdaptor(view.getContext(), artistlist, this);
            artistrecycle.setAdapter(artistAdaptor);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            artistrecycle.setNestedScrollingEnabled(true);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Paired with the null check in ReloadArtistList; a new adapter is built the next time
        // onCreateView finds artists.
        artistAdaptor = null;
        super.onDestroyView();
    }

    /**
     * Sends the artist id and name as artistId and artistName extras and lets
     * FullPageAd.StartActivityAfterAd launch the details screen.
     */
    @Override
    public void onArtistListClick(ArtistData model) {
        Intent intent = new Intent(getActivity(), ArtistDetailsActivity.class);
        final String artistName = model.getArtistName();
        intent.putExtra("artistId",model.getId());
        intent.putExtra("artistName",artistName);
        FullPageAd.StartActivityAfterAd( this, intent,true,1 );
    }

    /**
     * Any status other than REFRESH_LIST is ignored.
     */
    @Override
    public void OnArtistAdaptorCallBack(int status) {
        if(status == ArtistAdaptor.REFRESH_LIST)
        {
            //refresh list
            ReloadArtistList();
        }
    }
    public void ReloadArtistList()
    {
        // Refills the same list instance the adapter holds, so notifyDataSetChanged is enough to
        // show the new rows. Without an adapter (no artists at first, or the view gone) no rows
        // are shown to redraw.
        artistlist.clear();
        MediaStoreHelper.GetAllMediaArtists(getContext(),artistlist);
        if(artistAdaptor != null)
            artistAdaptor.notifyDataSetChanged();
    }
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {

        Log.d(TAG,"on Activity Result");
        // requestCode 1 matches the last argument given to FullPageAd.StartActivityAfterAd in
        // onArtistListClick; a missing Refresh extra reads as false and leaves the list as it is.
        if ( requestCode == 1 && resultCode == Activity.RESULT_OK ){
            if( data.getBooleanExtra("Refresh",false) == true)
            {
                Log.d(TAG,"Refresh List");
                ReloadArtistList();
            }
        }

    }
}
