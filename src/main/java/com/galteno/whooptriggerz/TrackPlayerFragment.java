/*
 * Track player screen fragment that inflates fragment_player and sets its state to TRACK_PLAYER
 * once the activity is created.
 */
package com.galteno.whooptriggerz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galteno.scalejunkie.R;

public class TrackPlayerFragment extends FragmentBase {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fixed state, unlike the pads and sync play screens, which choose theirs.
        this.state = MainActivity.ActivityState.TRACK_PLAYER;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player, container, false);
    }

}
