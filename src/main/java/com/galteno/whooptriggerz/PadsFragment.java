/*
 * Pads screen fragment that inflates fragment_pads and records which pads state it stands for.
 */
package com.galteno.whooptriggerz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galteno.scalejunkie.R;

public class PadsFragment extends FragmentBase {

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The state is chosen only once the activity exists, from its special flag at that moment.
        this.state = getMainActivity().isSpecialState() ? MainActivity.ActivityState.PADS_SPECIAL : MainActivity.ActivityState.PADS_NORMAL;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pads, container, false);
    }

}
