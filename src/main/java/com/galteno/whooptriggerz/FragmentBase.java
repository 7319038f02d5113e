package com.galteno.whooptriggerz;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's screens: holds the screen id and activity state that switchScreen puts in the
 * arguments, and hands the state to MainActivity.changeState whenever the screen resumes.
 */
public class FragmentBase extends Fragment {
    MainActivity.ActivityState state = MainActivity.ActivityState.NOT_INITIALIZED;
    MainActivity.Screen id = MainActivity.Screen.INVALID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the screen keeps INVALID and NOT_INITIALIZED.
        Bundle args = getArguments();
        if (args != null) {
            // The arguments hold enum ordinals, so reordering Screen or ActivityState changes what
            // stored arguments mean.
            id = MainActivity.Screen.values()[args.getInt("id")];
            state = MainActivity.ActivityState.values()[args.getInt("state")];
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getMainActivity().changeState(state);
    }

    MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }
}
