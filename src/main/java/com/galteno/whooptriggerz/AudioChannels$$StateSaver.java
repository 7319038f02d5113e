/*
 * Saves and restores the single @State field of AudioChannels, muteScrollPosition, as an int in a
 * Bundle, so the mute-slot window position survives activity recreation.
 */
package com.galteno.whooptriggerz;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class AudioChannels$$StateSaver<T extends AudioChannels> extends Injector.Object<T> {

    private static final HashMap<String, Bundler<?>> BUNDLERS =
            new HashMap<String, Bundler<?>>();

    private static final InjectionHelper HELPER =
            new InjectionHelper("com.galteno.whooptriggerz.AudioChannels$$StateSaver", BUNDLERS);

    @Override
    public void restore(T target, Bundle state) {
        // The key string here must stay identical to the one written in save.
        target.muteScrollPosition = HELPER.getInt(state, "muteScrollPosition");
    }

    @Override
    public void save(T target, Bundle state) {
        HELPER.putInt(state, "muteScrollPosition", target.muteScrollPosition);
    }
}
