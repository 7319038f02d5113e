package com.galteno.whooptriggerz;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the framework's text toast: on a device, Toast.makeText gives an app that targets
 * SDK 29 or lower a toast whose view is a layout holding the message's TextView, which
 * ToastUtils and MainActivity's count-in read; Robolectric's own toast has no view. Listed in
 * robolectric.properties; everything else stays Robolectric's ShadowToast.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setText(text);
        // Built by hand, unlike the framework's inflated toast layout; only the message id
        // matches.
        LinearLayout layout = new LinearLayout(context);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        layout.addView(message);
        toast.setView(layout);
        return toast;
    }
}
