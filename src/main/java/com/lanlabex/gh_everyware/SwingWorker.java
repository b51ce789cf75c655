package com.lanlabex.gh_everyware;

/**
 * Runs construct() on a thread of its own, started by the constructor, so that the Servers
 * dialog does not wait on a connect or disconnect.
 */
public abstract class SwingWorker {

    public SwingWorker() {
        new Thread(new Runnable() {
            public void run() {
                construct();
            }
        }).start();
    }

    /**
     * The work, run off the event thread.
     */
    public abstract Object construct();
}
