/*
 * Shows server-supplied notification messages as alert dialogs, one for each message whose
 * "Notification <id>" flag is not yet set in PreferenceStore. Every unseen message in the array
 * gets its own dialog during the same call. Pressing the positive button tries to open the
 * message's link. Both buttons then set the flag, so the message is not shown again. Any other
 * click value returns before the flag is written.
 */
package com.galteno.whooptriggerz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.galteno.scalejunkie.R;

import java.net.URL;

class NotificationDialogs {

    public static void showNotification(final MainActivity activity, final NotificationMessage notification) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // There is no break after this case, so the positive button falls through to
                    // the negative case and both buttons reach the seen flag below.
                    case DialogInterface.BUTTON_POSITIVE:
                        String link = notification.link();
                        if (link != null) {
                            try {
                                LinkLauncher.launchLink(new URL(link), activity);
                            } catch (Exception ex) {
                                Log.e("Notification", ex.getLocalizedMessage() + "\" error launching link: " + link);
                            }

                        }
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                    default:
                        // Only clicks other than the two buttons skip the flag.
                        return;
                }

                // User interacted with dialog, Mark the message as seen so we don't show again
                PreferenceStore.putBoolean("Notification " + notification.id, true);
            }
        };

        AlertDialog alert = new AlertDialog.Builder(activity)
                .setTitle(notification.title)
                .setMessage(notification.message)
                .setIcon(R.drawable.icon)
                .setPositiveButton(notification.stringPositive(), listener)
                .setNegativeButton(notification.stringNegative(), listener)
                .create();
        alert.show();

        // Allow links to be clickable.
        TextView textView = (TextView) alert.findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void showNotifications(final MainActivity activity, NotificationMessage[] notificationMessages) {
        if (notificationMessages == null) {
            return;
        }

        int count = notificationMessages.length;
        for (int i = 0; i < count; i++) {
            final NotificationMessage notification = notificationMessages[i];
            // The key format has to match the one written in the click listener, or messages would
            // show again.
            if (!PreferenceStore.getBoolean("Notification " + notification.id)) {
                showNotification(activity, notification);
            }
        }
    }
}
