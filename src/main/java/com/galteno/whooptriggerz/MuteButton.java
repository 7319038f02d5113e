/*
 * Image button whose icon follows its selected state: btn_mute_off when selected and btn_mute_on
 * when not. It can be marked queued, and then blink swaps between the two icons on each tick.
 * setQueued and setSelected both skip work when the value does not change.
 */
package com.galteno.whooptriggerz;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.galteno.scalejunkie.R;

public class MuteButton extends AppCompatImageButton {
    private boolean queued = false;

    public MuteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Queued uses on-off blinking to indicate that the button is queued
    // The icon alternates between the selected and unselected looks
    // on odd and even counts
    public void blink(int count) {
        if(queued) {
            boolean odd = count % 2 > 0;
            // getOnIcon gives the icon the current state already shows, and getOffIcon gives the
            // other one. For example, a selected button shows btn_mute_on on count 3 and
            // btn_mute_off on count 4.
            int iconResource = odd ? getOffIcon() : getOnIcon();
            this.setImageResource(iconResource);
        }
    }
    private boolean isOn() {
        return isSelected();
    }
    int getOnIcon() {
        return isOn() ? R.drawable.btn_mute_off : R.drawable.btn_mute_on;
    }
    int getOffIcon() {
        return isOn() ? R.drawable.btn_mute_on : R.drawable.btn_mute_off;
    }

    void showOffIcon() {
        this.setImageResource(R.drawable.btn_mute_off);
    }

    void updateIcon() {
        int icon = isSelected() ? R.drawable.btn_mute_off : R.drawable.btn_mute_on;
        this.setImageResource(icon);
    }

    void setQueued(boolean queued) {
        if(queued == this.queued) return;
        this.queued = queued;
        if(queued) {
            // Entering the queue always shows btn_mute_off, whatever the selection.
            showOffIcon();
        } else {
            updateIcon();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        if(selected == this.isSelected()) return;
        int icon = selected ? R.drawable.btn_mute_off : R.drawable.btn_mute_on;
        this.setImageResource(icon);
        super.setSelected(selected);
    }
}
