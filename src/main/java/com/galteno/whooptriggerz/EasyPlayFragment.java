/*
 * Inflates the easy play layout and, once the activity exists, sets the fragment's state to the
 * special or the normal easy play value, depending on whether the main activity reports its
 * special state.
 */
package com.galteno.whooptriggerz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galteno.scalejunkie.R;

public class EasyPlayFragment extends FragmentBase {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        boolean specialMode = getMainActivity().isSpecialState();
        state = specialMode ? MainActivity.ActivityState.EASY_PLAY_SPECIAL : MainActivity.ActivityState.EASY_PLAY_NORMAL;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_easy_play, container, false);
    }

}
