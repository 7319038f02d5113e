/*
 * Sync play screen fragment that inflates fragment_sync_play and records which of the two sync
 * play screens it serves.
 */
package com.galteno.whooptriggerz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galteno.scalejunkie.R;

public class SyncPlayFragment extends FragmentBase {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any screen id other than SYNC_PLAY_1 is treated as the second screen; either way, the
        // state starts at group 1.
        this.state =
                (id == MainActivity.Screen.SYNC_PLAY_1) ?
                MainActivity.ActivityState.SYNC_PLAY_1_GROUP_1 :
                MainActivity.ActivityState.SYNC_PLAY_2_GROUP_1
        ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sync_play, container, false);
    }
}
