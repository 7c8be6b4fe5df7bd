/*
 * Runs host.showUploadProgress() when the posted Runnable runs, so the bridge can hand it to the
 * main-thread handler.
 */
package com.melrofen.wsclassteacher.modules.mainwebview;

final class ShowUploadProgressAction implements Runnable {

    private final WscWebViewHost host;

    private ShowUploadProgressAction(WscWebViewHost host) {
        this.host = host;
    }

    static Runnable create(WscWebViewHost host) {
        return new ShowUploadProgressAction(host);
    }

    @Override
    public void run() {
        host.showUploadProgress();
    }
}
