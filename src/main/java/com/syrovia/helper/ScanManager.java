package com.syrovia.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Runs one scan at a time on a background thread and calls its listener on the main thread. */
public abstract class ScanManager<L> {

    protected Context context;
    protected L listener;
    private Handler main;
    /** The running scan; an older one, or any after killThreads, stops and calls nothing more. */
    private volatile Thread scanThread;

    public void setOnActionListener(L listener) {
        this.listener = listener;
    }

    protected void start() {
        main = new Handler(Looper.getMainLooper());
        scanThread = new Thread(this::scan);
        scanThread.start();
    }

    public void killThreads() {
        scanThread = null;
    }

    protected boolean killed() {
        return Thread.currentThread() != scanThread;
    }

    /** Runs the callback on the main thread, unless this scan has been killed by then. */
    protected void post(Runnable callback) {
        Thread scan = Thread.currentThread();
        main.post(() -> {
            if (scan == scanThread) {
                callback.run();
            }
        });
    }

    protected abstract void scan();
}
