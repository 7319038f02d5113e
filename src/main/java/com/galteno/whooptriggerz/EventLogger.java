/*
 * Sends named analytics events with an optional id and description to Facebook App Events through
 * a statically held activity; setActivity must run before logEvent, or events are dropped with an
 * error in logcat. Holiday builds send nothing.
 */
package com.galteno.whooptriggerz;

import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

final class EventLogger {

    static MainActivity activity;

    final static void setActivity(MainActivity activity) {
        EventLogger.activity = activity;
    }

    final static void logEvent(String eventName, String type, Integer index, String description) {
        final String LOG_TAG = "MainActivity";
        if (activity == null) {
            Log.e(LOG_TAG, "EventLogger: Attempt to log event with no parent activity");
            return;
        }
        if (AppConfig.isNotHolidayBuild()) {
            try {
                AppEventsLogger logger = AppEventsLogger.newLogger(activity);
                Bundle params = new Bundle();
                params.putString("fb_content_type", type);
                // A null index or description leaves that parameter out of the bundle; the content
                // type is always put, even when null.
                if (index != null) {
                    params.putInt("fb_content_id", index);
                }
                if (description != null) {
                    params.putString("fb_description", description);
                }
                logger.logEvent(eventName, params);
            } catch (Exception exception) {
                // Failures are only logged, never passed to the caller.
                Log.e(LOG_TAG, "EventLogger: Error logging Facebook event: " + eventName);
            }
        }
    }
}
