/*
 * Splits taps into single and double clicks: a tap within 300 ms of the last single tap fires
 * onDoubleClick, and the pair's first tap has already fired onSingleClick.
 */
package com.galteno.whooptriggerz;

import android.view.View;

abstract class DoubleClickListener implements View.OnClickListener {

    long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 300) {
            onDoubleClick(v);
            // The reset makes a third quick click a single one again.
            lastClickTime = 0;
            return;
        } else {
            onSingleClick(v);
        }
        lastClickTime = currentTime;
    }

    public abstract void onDoubleClick(View v);
    public abstract void onSingleClick(View v);
}
