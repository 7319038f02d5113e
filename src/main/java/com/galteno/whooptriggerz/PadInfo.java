package com.galteno.whooptriggerz;

import java.io.Serializable;

/**
 * One pad of the pads screen: its view and its icons when idle and when lit.
 */
class PadInfo implements Serializable {
    final int buttonId;
    final int inactiveIcon;
    final int activeIcon;

    /**
     * The three ints are kept as given; nothing here checks them.
     */
    PadInfo(int buttonId, int inactiveIcon, int activeIcon) {
        this.buttonId = buttonId;
        this.inactiveIcon = inactiveIcon;
        this.activeIcon = activeIcon;
    }
}
