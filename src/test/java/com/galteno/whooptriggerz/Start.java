/*
 * Launches the app's main activity, lays its window out at a fixed size, waits for the first
 * collection thumbnail when the list has rows, prints what the screen shows and saves a picture of
 * it. The printed lines come from the activity's fields and from AppHarness's readings of the list
 * and dialogs. The picture is the same laid-out window drawn into a bitmap of the layout size.
 */
package com.galteno.whooptriggerz;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): runs App and MainActivity in Robolectric against the stand-ins,
 * prints the screen that the app reaches and writes it to target/screen-FLAVOUR.png. Not a test:
 * it asserts nothing and is left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    /**
     * 720 by 1280 pixels is the configured 360 by 640 dp screen at xhdpi's density of 2, so the
     * layout and the bitmap match the device named in the qualifiers.
     */
    private static final int WIDTH = 720;
    private static final int HEIGHT = 1280;

    @Test
    public void start() throws Exception {
        MainActivity activity = AppHarness.launch();
        View screen = activity.getWindow().getDecorView();
        // The window is laid out before the list's rows are counted, and again after the wait so
        // that the now visible thumbnail is in the drawn picture.
        layout(screen);
        if (activity.collectionList != null && activity.collectionList.getChildCount() > 0) {
            // Thumbnails come from the server through Glide: give them a moment
            View thumbnail = activity.collectionList.getChildAt(0).findViewById(com.galteno.scalejunkie.R.id.imgCollection);
            AppHarness.waitFor(() -> thumbnail.getVisibility() == View.VISIBLE);
            layout(screen);
        }
        System.out.println("Flavour: " + AppConfig.getAppLabel() + " " + AppConfig.getShortVersion());
        if (activity.collectionAdapter != null) {
            System.out.println("Collections screen:");
            for (String name : AppHarness.shownCollections(activity)) {
                System.out.println("  " + name);
            }
            System.out.println("Categories: " + activity.categories);
            System.out.println("Version label: " + ((TextView) activity.findViewById(com.galteno.scalejunkie.R.id.txtVersion)).getText());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                TextView message = dialog.findViewById(android.R.id.message);
                // A dialog without a title is named by its class instead.
                String title = AppHarness.title(dialog).isEmpty() ? dialog.getClass().getSimpleName() : AppHarness.title(dialog);
                System.out.println("Dialog: " + title + (message != null ? ": " + message.getText() : ""));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        // This puts real pixels into the bitmap only because the class sets the NATIVE graphics
        // mode.
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // target does not exist; the name follows the app.flavor property and is scalejunkie when
        // it is unset.
        File png = new File("target/screen-" + System.getProperty("app.flavor", "scalejunkie") + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    private static void layout(View screen) {
        // EXACTLY specs impose the full size on the window whatever its views ask for.
        screen.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, WIDTH, HEIGHT);
    }
}
