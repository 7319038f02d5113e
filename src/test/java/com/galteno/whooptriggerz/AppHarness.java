package com.galteno.whooptriggerz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.galteno.scalejunkie.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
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
    /**
     * Relative to the working directory unless content.server.data names another.
     */
    private static final Path DATA = Paths.get(System.getProperty("content.server.data", "stubs/server"));

    static synchronized ContentServer server() throws IOException {
        if (server == null) {
            // Port 0 lets the system pick a free port. The app's setting must be in place before
            // the app first reads it, hence once per JVM.
            server = new ContentServer(DATA, 0);
            System.setProperty("content.server", server.url());
        }
        return server;
    }

    /** Stops the server, or (down false) starts it again at the same address. */
    static void serverDown(boolean down) throws IOException {
        if (down) {
            // The stopped server stays in the field, so a restart can read its address.
            server.stop();
        } else {
            int port = Integer.parseInt(server.url().replaceAll(".*:", ""));
            server = new ContentServer(DATA, port);
        }
    }

    static ActivityController<MainActivity> start() throws IOException {
        server();
        // Grants what the current flavour asks for, so app.flavor must be set before start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConfig.getPermissions());
        // A device starts the manifest's content providers with the app; Robolectric does not.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.galteno.scalejunkie.androidx-startup");
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Starts the app and waits for the collections screen, or for an error dialog in its place. */
    static MainActivity launch() throws IOException {
        MainActivity activity = start().get();
        // Either condition ends the wait: a list with rows, or a dialog whose title starts with
        // "Error".
        waitFor(() -> (activity.collectionAdapter != null && activity.collectionAdapter.getItemCount() > 0)
                || (latestDialog() != null && title(latestDialog()).startsWith("Error")));
        return activity;
    }

    /** Runs the main looper, letting background work go on, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // Thirty seconds of real time.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            // idleFor moves the paused looper clock on by 50 ms, so delayed posts such as timers
            // fire. The sleep gives background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what the last step posted before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of a row of the collection list, laid out. */
    static View row(MainActivity activity, int position) {
        RecyclerView list = activity.collectionList;
        // Without measure and layout the list has no view holders. 4000 px is tall enough for
        // every row of the test data; a row that is not laid out gives a null holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Downloads the collection from its row on the collections screen, then opens it. */
    static MainActivity open(String name) throws Exception {
        return open(start(), name);
    }

    static MainActivity open(ActivityController<MainActivity> controller, String name) throws Exception {
        MainActivity activity = controller.get();
        waitFor(() -> activity.collectionAdapter != null && activity.collectionAdapter.getItemCount() > 0);
        // Gives -1 when the name is not shown, which makes row fail.
        int position = shownCollections(activity).indexOf(name);
        // The first click downloads. The second, once the files are in and no dialog is up, opens
        // the collection.
        row(activity, position).findViewById(R.id.imgAction).performClick();
        Collection collection = activity.collections.stream().filter(c -> c.getName().equals(name)).findFirst().get();
        waitFor(() -> collection.isFilesDownloaded() && latestDialog() == null);
        row(activity, position).findViewById(R.id.imgAction).performClick();
        waitFor(() -> activity.state != MainActivity.ActivityState.COLLECTIONS);
        return activity;
    }

    /** The names of the collections that the collections screen lists, in its order. */
    static List<String> shownCollections(MainActivity activity) throws ReflectiveOperationException {
        // Reads the adapter's private field, so renaming displayedItems breaks this.
        Field items = CollectionAdapter.class.getDeclaredField("displayedItems");
        items.setAccessible(true);
        List<String> names = new ArrayList<>();
        for (Collection collection : (List<Collection>) items.get(activity.collectionAdapter)) {
            names.add(collection.getName());
        }
        return names;
    }

    /**
     * The app's latest dialog that shows. OneSignal's own error dialogs (its visual log level is
     * ERROR, and offline it reports that its remote parameters are missing) are left out.
     */
    static Dialog latestDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches newest first.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && !(dialog instanceof android.app.AlertDialog && title(dialog).equals("ERROR"))) {
                return dialog;
            }
        }
        return null;
    }

    /** The title of an AppCompat or a framework alert dialog. */
    static String title(Dialog dialog) {
        if (dialog instanceof UserTypeDialog) {
            // Has no title here, so checks on the title see "".
            return "";
        }
        if (dialog instanceof android.app.AlertDialog) {
            return String.valueOf(shadowOf((android.app.AlertDialog) dialog).getTitle());
        }
        // AppCompat dialogs keep their title in the alertTitle view.
        return String.valueOf(((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
    }

    static String message(Dialog dialog) {
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the latest dialog, which must be showing. */
    static void press(int which) {
        Dialog dialog = latestDialog();
        if (dialog == null) {
            throw new AssertionError("No dialog showing");
        }
        Button button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        // Runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
