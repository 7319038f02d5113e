/*
 * Maps four on-screen mute slots onto the channels (drums, bass, music, vocals, backing vocals)
 * that the current collection actually has. It keeps the slots, their titles and two scroll arrows
 * in step with the engine's mute state. The one shared instance reads the static activity, so
 * setActivity must run before initButtons or any refresh. muteScrollPosition picks which available
 * channel the first slot shows. Each slot query walks the available channels from that point and
 * asks AudioEngine for the channel's mute and queued flags.
 */
package com.galteno.whooptriggerz;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galteno.scalejunkie.R;
import com.evernote.android.state.State;

import java.util.ArrayList;

class AudioChannels {
    // region struct: ChannelState

    class ChannelState {
        int channelIndex;
        /**
         * Holds the channel's position among available channels only, not the raw index;
         * refreshControls compares it with the available count.
         */
        int scrollOffset;
        boolean muted;
        boolean queued;
        /**
         * False only when built with the no-argument constructor, meaning the slot maps to no
         * channel and is hidden.
         */
        boolean valid;

        ChannelState() {}
        ChannelState(int channelIndex, int scrollOffset, boolean mute, boolean queued) {
            this.channelIndex = channelIndex;
            this.scrollOffset = scrollOffset;
            this.muted = mute;
            this.queued = queued;
            this.valid = true;
        }

        String getName() {
            switch (channelIndex) {
                case 0:
                    return "Drums";
                case 1:
                    return "Bass";
                case 2:
                    return "Music";
                case 3:
                    return "Vocals";
                case 4:
                    return "Backing Vocals";
                default:
                    // Indices outside 0 to 4 get an empty name.
                    return "";
            }
        }
    }

    // endregion

    // region members

    private static AudioChannels instance;
    static MainActivity activity;
    private AudioEngine engine;

    /**
     * Index, among available channels, of the channel shown in the first slot; written to and read
     * from the saved state Bundle.
     */
    @State int muteScrollPosition = 0;
    ArrayList<MuteButton> muteButtons;

    // endregion

    // region lifecycle

    private AudioChannels() {
        engine = AudioEngine.getInstance();
        muteButtons = new ArrayList<>();
    }

    public static AudioChannels getInstance() {
        if (instance == null) {
            instance = new AudioChannels();
        }
        return instance;
    }

    static void setActivity(MainActivity activity) {
        AudioChannels.activity = activity;
    }

    // endregion

    // region utilities

    private ChannelState updateMuteButton(LinearLayout button) {
        MuteButton muteButton = button.findViewById(R.id.btnMute);
        TextView title = button.findViewById(R.id.txtTitle);

        ChannelState channelState = getChannelState(button);
        if (channelState.valid) {
            boolean muted = channelState.muted;
            boolean queued = channelState.queued;
            // Selected means audible, so a muted channel shows as unselected.
            muteButton.setSelected(!muted);
            muteButton.setQueued(queued);
            title.setText(activity.collection.getNameAudioChannel(channelState));
        }
        // A slot past the last available channel is removed from layout with GONE rather than left
        // blank.
        button.setVisibility(channelState.valid ? View.VISIBLE : View.GONE);
        return channelState;
    }

    ChannelState getChannelState(LinearLayout button) {
        int muteOffset = muteScrollPosition;
        // An id outside the four mute slots adds nothing, so it resolves like the first slot.
        switch (button.getId()) {
            case R.id.btnMute1: muteOffset += 0; break;
            case R.id.btnMute2: muteOffset += 1; break;
            case R.id.btnMute3: muteOffset += 2; break;
            case R.id.btnMute4: muteOffset += 3; break;
        }

        int channelCount = 5;
        // position among the available channels only
        int availableIndex = 0;
        // Example: with bass and backing vocals absent, muteScrollPosition 1 and slot btnMute2,
        // muteOffset starts at 2. Drums brings it to 1, bass is skipped, music brings it to 0, and
        // vocals (i 3, availableIndex 2) is returned.
        for (int i = 0; i < channelCount; ++i) {
            if (isChannelAvailable(i)) {
                if (muteOffset == 0) {
                    // The engine is queried by position among available channels, so
                    // availableIndex is passed rather than i.
                    boolean[] muteInfo = engine.isMutedChannel(activity.getCollectionName(), availableIndex);
                    // If the engine does not return exactly two flags, the loop goes on with
                    // muteOffset still zero, so the next available channel is tried instead.
                    if (muteInfo.length == 2) {
                        boolean mute = muteInfo[0];
                        boolean queued = muteInfo[1];
                        return new ChannelState(i, availableIndex, mute, queued);
                    }
                } else {
                    --muteOffset;
                }
                ++availableIndex;
            }
        }

        // Reached when the offset runs past the last available channel; the result has valid
        // false.
        return new ChannelState();
    }

    /**
     * Channel numbers outside 0 to 4 count as unavailable.
     */
    boolean isChannelAvailable(int channel) {
        int collectionId = activity.id;
        Collection collection = activity.collection;

        switch (channel) {
            case 0: return collection.hasDrums(collectionId);
            case 1: return collection.hasBass(collectionId);
            case 2: return collection.hasMusic(collectionId);
            case 3: return collection.hasVocal(collectionId);
            case 4: return collection.hasVocalBackground(collectionId);
        }
        return false;
    }

    int countAvailableChannels() {
        int count = 0;
        int channelCount = 5;
        for (int i = 0; i < channelCount; ++i) {
            count += isChannelAvailable(i) ? 1 : 0;
        }
        return count;
    }

    void initButtons() {
        // Every call puts the window back at the first available channel, replacing any restored
        // position.
        muteScrollPosition = 0;

        muteButtons = new ArrayList<>();
        muteButtons.add(activity.findViewById(R.id.btnMute1).findViewById(R.id.btnMute));
        muteButtons.add(activity.findViewById(R.id.btnMute2).findViewById(R.id.btnMute));
        muteButtons.add(activity.findViewById(R.id.btnMute3).findViewById(R.id.btnMute));
        muteButtons.add(activity.findViewById(R.id.btnMute4).findViewById(R.id.btnMute));
        refreshControls();
    }

    ChannelState refreshButton(MuteButton button) {
        return updateMuteButton((LinearLayout) button.getParent());
    }

    void refreshControls() {
        // Only the first and last slot results are kept, because they decide the two arrows.
        ChannelState firstSlot = updateMuteButton((LinearLayout) activity.findViewById(R.id.btnMute1));
        updateMuteButton((LinearLayout) activity.findViewById(R.id.btnMute2));
        updateMuteButton((LinearLayout) activity.findViewById(R.id.btnMute3));
        ChannelState lastSlot = updateMuteButton((LinearLayout) activity.findViewById(R.id.btnMute4));

        int count = countAvailableChannels();
        ImageButton scrollMutesBack = activity.findViewById(R.id.btnMutesScrollBack);
        ImageButton scrollMutesForward = activity.findViewById(R.id.btnMutesScrollForward);

        // Back scrolling is offered while the first slot is not on the first available channel.
        boolean scrollMutesBackVisible = firstSlot.valid && firstSlot.scrollOffset > 0;
        // Forward scrolling is offered while the last slot is not yet on the last available
        // channel. Example: with five channels and position 0, the last slot sits at index 3,
        // which is below 4, so the arrow shows.
        boolean scrollMutesForwardVisible = lastSlot.valid && lastSlot.scrollOffset < (count - 1);

        scrollMutesBack.setVisibility(scrollMutesBackVisible ? View.VISIBLE : View.GONE);
        scrollMutesForward.setVisibility(scrollMutesForwardVisible ? View.VISIBLE : View.GONE);
    }

    // endregion
}
