/*
 * Shows a toast centered on screen with larger, horizontally centered text.
 */
package com.galteno.whooptriggerz;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

final class ToastUtils {

    enum ToastDuration {
        SHORT,
        LONG,
    }

    public static void showToast(Activity activity, String message, ToastDuration duration) {
        int flags = (duration == ToastDuration.LONG) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast toastToShow = Toast.makeText(activity, message, flags);
        toastToShow.setGravity(Gravity.CENTER, 0, 0);
        // Assumes the toast's own view is a ViewGroup whose first child is the message TextView;
        // any other layout makes these casts throw.
        ViewGroup group = (ViewGroup) toastToShow.getView();
        TextView messageTextView = (TextView) group.getChildAt(0);
        messageTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        // The single-argument setTextSize uses scaled pixels, so 20 follows the user's font scale.
        messageTextView.setTextSize(20);
        toastToShow.show();
    }
}
