package com.galteno.whooptriggerz;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/**
 * The host's part of a start: the content-server stand-in on 127.0.0.1 with the app's server
 * setting pointed at it (once per JVM, before the app reads it), the permissions the app asks
 * for, then App and MainActivity through Robolectric, and the main looper run while the app's
 * background downloads go on.
 */
class AppHarness {
    static ContentServer server;

    static synchronized ContentServer server() throws IOException {
        if (server == null) {
            server = new ContentServer(Paths.get(System.getProperty("content.server.data", "stubs/server")));
            System.setProperty("content.server", server.url());
        }
        return server;
    }

    static ActivityController<MainActivity> start() throws IOException {
        server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // A device starts the manifest's content providers with the app; Robolectric does not.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.galteno.scalejunkie.androidx-startup");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Starts the app and waits for the collections screen, or for a dialog in its place. */
    static MainActivity launch() throws IOException {
        MainActivity activity = start().get();
        waitFor(() -> (activity.collectionAdapter != null && activity.collectionAdapter.getItemCount() > 0)
                || ShadowDialog.getLatestDialog() != null);
        return activity;
    }

    /** Runs the main looper, letting background work go on, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names of the collections that the collections screen lists, in its order. */
    static List<String> shownCollections(MainActivity activity) throws ReflectiveOperationException {
        Field items = CollectionAdapter.class.getDeclaredField("displayedItems");
        items.setAccessible(true);
        List<String> names = new ArrayList<>();
        for (Collection collection : (List<Collection>) items.get(activity.collectionAdapter)) {
            names.add(collection.getName());
        }
        return names;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
