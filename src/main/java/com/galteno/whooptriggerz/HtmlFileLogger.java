/*
 * Writes each Timber log line as a timestamped HTML paragraph appended to a file in the public
 * Downloads folder. startFileLogging sets the shared file, recreates it empty and plants the tree;
 * logInfo and logError go through Timber, so they reach the file only after that. Calling
 * startFileLogging twice plants two trees writing to the same file, doubling each line.
 */
package com.galteno.whooptriggerz;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import timber.log.Timber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class HtmlFileLogger extends Timber.Tree {

    private static File logFile;

    public static void logInfo(String message) {
        try {
            Timber.i(message);
        } catch (Exception exception) {
            Log.e("Logger", "Error logging: " + exception);
        }
    }

    public static void logError(String message) {
        try {
            // Written straight to logcat too, so errors show there even before any tree is
            // planted.
            Log.e("Logger", message);
            Timber.e(message);
        } catch (Exception e) {
            Log.e("Logger", "Error logging: " + e);
        }
    }

    public static void startFileLogging(String fileName, Activity activity) {
        logFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), fileName);
        try {
            // Each session starts with an empty file; if creation fails the tree is still planted,
            // but log writes nothing since the file doesn't exist.
            if (logFile.exists()) {
                logFile.delete();
            }
            logFile.createNewFile();
        } catch (Exception e) {
            Log.e("Logger", "Error creating log file: " + e);
        }
        Timber.plant(new HtmlFileLogger());
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        try {
            SimpleDateFormat sdfDate = new SimpleDateFormat("E MMM dd yyyy 'at' hh:mm:ss:SSS aaa",
                    Locale.getDefault());
            String dateString = sdfDate.format(new Date());
            // A file deleted mid-session is not recreated here, so later lines are lost.
            if (logFile.exists()) {
                OutputStream output = new FileOutputStream(logFile, true);
                message = "<p style=\"background:lightgray;\"><strong style=\"background:lightblue;\">&nbsp&nbsp" +
                        dateString + " :&nbsp&nbsp</strong>&nbsp&nbsp" + message + "</p>";
                try {
                    output.write(message.getBytes());
                } finally {
                    output.close();
                }
            }
        } catch (Exception e) {
            Log.e("Logger", "Error writing to log file: " + e);
        }
    }
}
