/*
 * Runs AppSession through JUnitCore as a standalone program. It prints each failure's header,
 * message and trace, then a one-line result with the run time. It exits with status 0 on success
 * and 1 otherwise.
 */
package com.solvador.time;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the app: runs {@link AppSession} under Robolectric, which plays the host's part. */
public final class AppMain {
    private AppMain() {}

    public static void main(String[] args) {
        // A value the caller passes with -D is kept. Only an unset property gets the default of
        // false.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = JUnitCore.runClasses(AppSession.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getMessage());
            System.err.println(f.getTrace());
        }
        System.out.println("[app] " + (result.wasSuccessful() ? "OK" : "FAILED") + " in " + result.getRunTime() + " ms");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
