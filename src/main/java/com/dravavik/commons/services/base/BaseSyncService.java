package com.dravavik.commons.services.base;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

/**
 * A foreground service that can also be bound: every intent handed to handleIntent is queued and
 * passed to onHandleIntent on a worker thread, one at a time. It stays running until the queue is
 * empty, then stops itself (a bound client keeps it alive until it unbinds).
 */
public abstract class BaseSyncService extends ForegroundService {

    private HandlerThread worker;
    private Handler workHandler;
    private Handler mainHandler;
    private int pending = 0;

    protected abstract void onHandleIntent(Intent intent);

    @Override
    public void onCreate() {
        super.onCreate();
        // One worker thread per service, named after the subclass, so intents run strictly in
        // order.
        worker = new HandlerThread(getClass().getSimpleName());
        worker.start();
        workHandler = new Handler(worker.getLooper());
        mainHandler = new Handler(getMainLooper());
    }

    @Override
    protected void handleIntent(final Intent intent) {
        startForegroundNotification();
        setRunning(true);
        // pending is changed only on the main thread, because handleIntent runs from
        // onStartCommand and the decrement is posted back there. It needs no lock.
        pending++;
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                onHandleIntent(intent);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The service stops only when the last queued intent has finished.
                        if (--pending == 0) {
                            setRunning(false);
                            stopSelf();
                        }
                    }
                });
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // quit discards any work still queued.
        worker.quit();
        super.onDestroy();
    }
}
