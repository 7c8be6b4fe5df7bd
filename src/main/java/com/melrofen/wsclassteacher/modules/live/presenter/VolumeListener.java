/*
 * Forwards each recorder volume value to the view's microphone meter; startLive installs one
 * through create and endRecording removes it.
 */
package com.melrofen.wsclassteacher.modules.live.presenter;

import com.annimon.stream.function.Consumer;
import com.melrofen.wsclassteacher.modules.live.contract.LiveContract;

final class VolumeListener implements Consumer {
    private final LiveContract.LiveView target;

    private VolumeListener(final LiveContract.LiveView target) {
        this.target = target;
    }

    static Consumer create(final LiveContract.LiveView target) {
        return new VolumeListener(target);
    }

    @Override
    public void accept(Object o) {
        // The value must be a Double, or the cast throws.
        target.showMicLevel((Double) o);
    }
}
