package com.dravavik.commons.util;

import android.util.Log;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default handler for uncaught exceptions: reports the crash to the analytics tracker as a fatal
 * exception, then hands it to the handler that was installed before. The static methods write to
 * the log.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashReporter";

    private final Tracker tracker;

    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashReporter(Tracker tracker, Thread.UncaughtExceptionHandler previousHandler) {
        this.tracker = tracker;
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The finally block hands the crash on even when building or sending the hit throws, so
        // the previous handler still runs.
        try {
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription("Crash in " + thread.getName() + ": " + stackTraceToString(throwable)).setFatal(true).build());
        } finally {
            // With no previous handler the crash is only reported.
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            }
        }
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    /**
     * Same as log: info level under TAG.
     */
    public static void writeLog(String message) {
        log(message);
    }

    public static void logException(Exception exception) {
        Log.e(TAG, exception.toString(), exception);
    }

    /**
     * Full printStackTrace text, including "Caused by" sections.
     */
    public static String stackTraceToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
