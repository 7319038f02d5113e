/*
 * Saves and restores the three Version number fields to and from a Bundle through the evernote
 * state library's injector, under the keys major, minor and patch.
 */
package com.galteno.whooptriggerz;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class Version$$StateSaver<T extends Version> extends Injector.Object<T> {

    /**
     * The bundler map stays empty, since only plain ints are stored.
     */
    private static final HashMap<String, Bundler<?>>                BUNDLERS = new HashMap<String, Bundler<?>>();
    private static final InjectionHelper                            HELPER   = new InjectionHelper("com.galteno.whooptriggerz.Version$$StateSaver", BUNDLERS);

    @Override
    public void restore(final T target, final Bundle state) {
        // Keys must match those written in save, or a restore fills the wrong field.
        target.major = HELPER.getInt(state, "major");
        target.minor = HELPER.getInt(state, "minor");
        target.patch = HELPER.getInt(state, "patch");
    }

    @Override
    public void save(final T target, final Bundle state) {
        HELPER.putInt(state, "major", target.major);
        HELPER.putInt(state, "minor", target.minor);
        HELPER.putInt(state, "patch", target.patch);
    }

}
