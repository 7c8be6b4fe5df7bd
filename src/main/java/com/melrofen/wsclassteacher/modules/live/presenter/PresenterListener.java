/*
 * Recorder listener that LivePresenter gives its audio recorder in loadLive; it keeps the
 * presenter that created it.
 */
package com.melrofen.wsclassteacher.modules.live.presenter;

import com.melrofen.wsclassteacher.data.service.Recorder;

final class PresenterListener implements Recorder.Listener {
    private final LivePresenter presenter;

    PresenterListener(final LivePresenter presenter) {
        this.presenter = presenter;
    }
}
