package com.melrofen.wsclassteacher.modules.live.presenter;

import com.melrofen.wsclassteacher.modules.live.contract.LiveContract;

/**
 * Forwards each value to the view. Any value that is not a Double throws ClassCastException.
 */
final class VolumeListener implements com.a.a.a.b_2 {
    private final LiveContract.LiveView target;

    private VolumeListener(final LiveContract.LiveView target) {
        this.target = target;
    }

    static com.a.a.a.b_2 create(final LiveContract.LiveView target) {
        return new VolumeListener(target);
    }

    @Override
    public void a(Object o) {
        target.setVolume(((Double) o));
    }
}
