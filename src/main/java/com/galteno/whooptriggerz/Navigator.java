/*
 * Logs navigation through HtmlFileLogger at info level: the main screen with the activity's class
 * name, and events tagged by source.
 */
package com.galteno.whooptriggerz;

/**
 * Writes the app's navigation to its log.
 */
final class Navigator {
    static void showMainScreen(MainActivity activity) {
        HtmlFileLogger.logInfo("Navigator: main screen " + activity.getLocalClassName());
    }

    static void logEvent(String source, String event) {
        HtmlFileLogger.logInfo("Navigator: " + source + ": " + event);
    }
}
