/*
 * Reports uncaught exceptions to Crashlytics and the HTML file log, then passes them to the
 * handler that was the default before install, so the usual crash handling still follows.
 * reportCrash builds a summary of thread, exception class and message, plus the full stack trace.
 */
package com.galteno.whooptriggerz;

import android.app.Activity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.PrintWriter;
import java.io.StringWriter;

class CrashHandler {

    public static void reportCrash(Thread thread, Throwable throwable, Activity activity) {
        String msg = "Caught Exception:" + System.getProperty("line.separator") +
                thread.getName() + ": " +
                throwable.getClass().getCanonicalName() + ": " +
                throwable.getLocalizedMessage();
        throwable.printStackTrace();

        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        String exceptionAsString = sw.toString();

        // Summary and trace travel as the message of a new Exception, so Crashlytics records this
        // wrapper with the original in its text.
        FirebaseCrashlytics.getInstance().recordException(new Exception(msg + ", " + exceptionAsString));

        HtmlFileLogger.logError(msg);
        HtmlFileLogger.logError(exceptionAsString);
    }

    public static void install(Activity activity) {
        // Read before replacement; calling install twice chains two reporting handlers, so each
        // crash is reported twice.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.UncaughtExceptionHandler eh = (t, ex) -> {
            reportCrash(t, ex, activity);
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, ex);
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(eh);
    }
}
