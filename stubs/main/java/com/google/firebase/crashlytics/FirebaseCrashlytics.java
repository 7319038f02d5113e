package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the crash-reporting SDK, which runs only with a Firebase project's ids and keys
 * that the app does not have: while collection is enabled it keeps each report that it is given
 * and writes it to the Android log.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    /**
     * Off at first; the SDK collects by default.
     */
    private boolean enabled;
    private final List<Throwable> reports = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void recordException(Throwable throwable) {
        if (enabled) {
            reports.add(throwable);
            Log.e("Crashlytics", "Recorded exception", throwable);
        }
    }
}
