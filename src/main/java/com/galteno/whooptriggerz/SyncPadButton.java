/*
 * Pad image button whose icon follows its selected state: btn_normal2 when selected and
 * btn_normal_inactive2 when not. While queued, it blinks between the two. setQueued and
 * setSelected skip work when the value is unchanged, and isQueued lets callers read the queued
 * flag.
 */
package com.galteno.whooptriggerz;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.galteno.scalejunkie.R;

public class SyncPadButton extends AppCompatImageButton {
    private boolean queued = false;

    public SyncPadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Queued uses on-off blinking to indicate that the button is queued
    // The icon alternates between the selected and unselected looks
    // on odd and even counts
    public void blink(int count) {
        if(queued) {
            boolean odd = count % 2 > 0;
            // getActiveIcon is the icon the current state already shows and getInactiveIcon is the
            // other, so odd counts show the current look. For example, an unselected pad shows
            // btn_normal_inactive2 on count 1 and btn_normal2 on count 2.
            int iconResource = odd ? getActiveIcon() : getInactiveIcon();
            this.setImageResource(iconResource);
        }
    }
    private boolean isUnselected() {
        return !isSelected();
    }

    boolean isQueued() {
        return queued;
    }
    int getInactiveIcon() {
        return isUnselected() ? R.drawable.btn_normal2 : R.drawable.btn_normal_inactive2;
    }
    int getActiveIcon() {
        return isUnselected() ? R.drawable.btn_normal_inactive2 : R.drawable.btn_normal2;
    }

    void showActiveIcon() {
        this.setImageResource(R.drawable.btn_normal2);
    }

    void updateIcon() {
        int icon = isSelected() ? R.drawable.btn_normal2 : R.drawable.btn_normal_inactive2;
        this.setImageResource(icon);
    }

    void setQueued(boolean queued) {
        if(queued == this.queued) return;
        this.queued = queued;
        if(queued) {
            // Entering the queue always shows btn_normal2, whatever the selection.
            showActiveIcon();
        } else {
            updateIcon();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        if(selected == this.isSelected()) return;
        int icon = selected ? R.drawable.btn_normal2 : R.drawable.btn_normal_inactive2;
        this.setImageResource(icon);
        super.setSelected(selected);
    }
}
