package com.melrofen.wsclassteacher.modules.live.presenter;

import com.melrofen.wsclassteacher.data.repository.impl.LegacyProgressStore;

/**
 * Registered in initialize and cleared in destroy. It keeps a reference to the presenter.
 */
final class PresenterCallback implements LegacyProgressStore.ProgressCallback {
    private final LivePresenter presenter;

    PresenterCallback(final LivePresenter presenter) {
        this.presenter = presenter;
    }
}
