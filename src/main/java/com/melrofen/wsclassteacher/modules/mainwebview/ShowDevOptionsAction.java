/*
 * Runs host.showDevOptions() when the posted Runnable runs, so the bridge can post it to the main
 * thread.
 */
package com.melrofen.wsclassteacher.modules.mainwebview;

final class ShowDevOptionsAction implements Runnable {

    private final WscWebViewHost host;

    private ShowDevOptionsAction(WscWebViewHost host) {
        this.host = host;
    }

    static Runnable create(WscWebViewHost host) {
        return new ShowDevOptionsAction(host);
    }

    @Override
    public void run() {
        host.showDevOptions();
    }
}
