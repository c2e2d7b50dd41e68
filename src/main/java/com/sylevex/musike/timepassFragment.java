/*
 * Shows a screen whose single button starts OneSplashActivity each time it is tapped.
 */
package com.sylevex.musike;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.sylevex.gamestation.activities.OneSplashActivity;

public class timepassFragment extends Fragment {

    public timepassFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_timepass, container, false);
        Button pushButton = view.findViewById(R.id.push_button);
        pushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Intent is built on every tap, using the host activity as the context. The
                // activity is started without waiting for a result.
                Intent intent = new Intent(getActivity(), OneSplashActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }
}
