/*
 * Copies ten @State fields of a MainActivity into a Bundle and back. save writes each field under
 * a key equal to its name, and restore reads each key back into the same field. Both methods go
 * through one static InjectionHelper, which is built with this class's name and a bundler map that
 * nothing here fills.
 */
package com.galteno.whooptriggerz;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

/**
 * T is bounded by MainActivity so the helper can read and write its package-visible fields
 * directly.
 */
public class MainActivity$$StateSaver<T extends MainActivity> extends Injector.Object<T> {
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

    private static final InjectionHelper HELPER = new InjectionHelper("com.galteno.whooptriggerz.MainActivity$$StateSaver", BUNDLERS);

    @Override
    public void restore(T target, Bundle source) {
        // Each key must equal the one save writes for the same field, or the value stored there is
        // not read back.
        target.btnPadsInfo = HELPER.getSerializable(source, "btnPadsInfo");
        target.categories = HELPER.getStringArrayList(source, "categories");
        target.collection = HELPER.getSerializable(source, "collection");
        target.collections = HELPER.getSerializable(source, "collections");
        target.id = HELPER.getInt(source, "id");
        target.idsFavoriteCollections = HELPER.getIntegerArrayList(source, "idsFavoriteCollections");
        target.isFirstSyncPlay = HELPER.getBoolean(source, "isFirstSyncPlay");
        target.slideshow = HELPER.getSerializable(source, "slideshow");
        target.state = HELPER.getSerializable(source, "state");
        target.stateTuning = HELPER.getBoolean(source, "stateTuning");
    }

    @Override
    public void save(T target, Bundle destination) {
        // Lists, collections, slideshow and the state enum go through putSerializable, so each
        // stored object and everything it holds must be Serializable once the bundle is parceled.
        HELPER.putSerializable(destination, "btnPadsInfo", target.btnPadsInfo);
        HELPER.putStringArrayList(destination, "categories", target.categories);
        HELPER.putSerializable(destination, "collection", target.collection);
        HELPER.putSerializable(destination, "collections", target.collections);
        // The int and boolean fields use typed puts, so they need no Serializable support.
        HELPER.putInt(destination, "id", target.id);
        HELPER.putIntegerArrayList(destination, "idsFavoriteCollections", target.idsFavoriteCollections);
        HELPER.putBoolean(destination, "isFirstSyncPlay", target.isFirstSyncPlay);
        HELPER.putSerializable(destination, "slideshow", target.slideshow);
        HELPER.putSerializable(destination, "state", target.state);
        HELPER.putBoolean(destination, "stateTuning", target.stateTuning);
    }
}
