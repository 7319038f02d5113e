/*
 * Wraps a single SharedPreferences file named "Preferences" in static helpers. init must run
 * first, because every getter and setter uses prefs and the buffer-size dialog uses the stored
 * activity. init also clears one stored key when the app is upgraded across version 1.0.4. Integer
 * lists are stored in two ways: getIntList/putIntList keep an ordered JSON array of strings, and
 * getIntSet/putIntSet keep an unordered string set. Every write is committed synchronously.
 */
package com.galteno.whooptriggerz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galteno.scalejunkie.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class PreferenceStore {
    private static Activity activity;
    private static SharedPreferences prefs;
    /**
     * Shared by every view given the buffer-size listener; it holds the time of the most recent
     * ACTION_DOWN.
     */
    static long lastTouchTime;

    /**
     * Opens the buffer-size dialog only on a long press. With timeOutMS 1000, a press down at 0 ms
     * and up at 1500 ms gives 1500 > 1000, so the dialog opens and the release is consumed. A 300
     * ms tap returns false and the view handles it as usual.
     */
    static void attachBufferSizeListener(View view, final int timeOutMS) {
        if (view != null) {
            // Listen for user interaction with buffersize control, need to warn user (restart) for any changes
            view.setOnTouchListener((v, event) -> {
                AudioEngine audioEngine = AudioEngine.getInstance();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchTime = System.currentTimeMillis();
                        break;

                    case MotionEvent.ACTION_UP:
                        if ((System.currentTimeMillis() - lastTouchTime) > timeOutMS) {
                            String lineSeparator = System.getProperty("line.separator");

                            AudioEngine.BufferSize sizeDefault = audioEngine.getBufferSizeDefault();
                            // When the default size is DEFAULT, the positive label is "Default";
                            // for any other default it is "Medium".
                            String buttonOption = sizeDefault == AudioEngine.BufferSize.DEFAULT ? "Default" : "Medium";
                            // The alternative is DEFAULT when the default is SMALL, and SMALL
                            // otherwise; its label follows from that choice.
                            AudioEngine.BufferSize sizeAlt = sizeDefault == AudioEngine.BufferSize.SMALL ? AudioEngine.BufferSize.DEFAULT : AudioEngine.BufferSize.SMALL;
                            String buttonAlt = sizeAlt == AudioEngine.BufferSize.SMALL ? "Small" : "Default";

                            new AlertDialog.Builder(activity)
                                .setCancelable(true)
                                .setIcon(R.drawable.icon_warning)
                                .setTitle("Audio Buffersize")
                                .setMessage("This is an advanced audio setting, only change this if you are experiencing audio issues." +
                                    lineSeparator + lineSeparator + "Changing this will close the app." +
                                    lineSeparator + lineSeparator + "Current buffersize: " + audioEngine.getBufferSize().toString().toUpperCase())
                                .setPositiveButton(buttonOption, (dialog, id) -> audioEngine.setBufferSize(activity, AudioEngine.BufferSize.DEFAULT))
                                .setNegativeButton(buttonAlt, (dialog, id) -> audioEngine.setBufferSize(activity, AudioEngine.BufferSize.SMALL))
                                .setNeutralButton("Cancel", (dialog, id) -> { })
                                .create().show();
                            return true;
                        }

                        break;

                    default:
                        // Move, cancel and other actions are never consumed.
                        return false;
                }

                return false;
            });
        }

    }

    static boolean hasKey(String key) {
        return prefs.contains(key);
    }

    /**
     * Turns a stored value such as ["3","1"] into [3, 1] in the same order. A missing key gives an
     * empty list.
     */
    static ArrayList<Integer> getIntList(String key) {
        ArrayList<Integer> intArray = new ArrayList<>();

        try {
            Gson gson = new Gson();
            String data = prefs.getString(key, null);
            if (data != null) {
                String[] intStringArray = gson.fromJson(data, String[].class);
                for(String s: intStringArray) {
                    intArray.add(Integer.parseInt(s));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any JSON or number parse failure discards values parsed so far, so callers get
            // either the full list or an empty one.
            intArray = new ArrayList<>();
        }

        return intArray;
    }

    static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    static boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    static int getInt(String key) {
        return getInt(key, 0);
    }

    static int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Order is not kept, because values come from a string set. A missing key gives an empty list.
     * A stored string that is not a number throws NumberFormatException to the caller.
     */
    static ArrayList<Integer> getIntSet(String key) {
        ArrayList<Integer> values = new ArrayList<>();

        Set<String> intSet = prefs.getStringSet(key, new HashSet<String>());
        for (String s: intSet) {
            values.add(Integer.parseInt(s));
        }

        return values;
    }

    static String getString(String key) {
        // A missing key gives the empty string rather than null.
        return getString(key, "");
    }

    static String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    static void init(Activity activity) {
        PreferenceStore.activity = activity;
        prefs = activity.getApplicationContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        Version parsedVersion = AppConfig.getParsedVersion();
        Version versionInfo = AppConfig.getVersionInfo();
        // The migration check below runs only when these two versions differ.
        boolean sameVersion = Version.isSameVersion(parsedVersion, versionInfo);
        if (!sameVersion) {
            Version v104 = new Version(1, 0, 4);
            boolean isScaleJunkie = AppConfig.isScaleJunkieBuild();

            // Upgrading Scale Junkie across 1.0.4 clears the manual collection order
            if (isScaleJunkie && Version.isOlderThan(versionInfo, v104) && Version.isNewerOrEqual(parsedVersion, v104)) {
                Log.i("MainActivity", "Migration: Scale Junkie 1.0.4: clearing manual collection order");
                // commit writes the removal synchronously, before any later read of the key.
                prefs.edit().remove("Order collections").commit();
            }
        }
    }

    /**
     * Stores [3, 1] as ["3","1"], keeping the order. A null element throws inside the try, so
     * nothing is written and the old value stays.
     */
    static void putIntList(String key, List<Integer> values) {
        ArrayList<String> intStringArray = new ArrayList<>();
        try {
            for (Integer i : values) {
                intStringArray.add(i.toString());
            }
            Gson gson = new Gson();
            String data = gson.toJson(intStringArray);
            prefs.edit().putString(key, data).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    /**
     * Duplicates collapse and order is lost: [2, 2, 5] is stored as the set {"2", "5"}.
     */
    static void putIntSet(String key, List<Integer> values) {
        Set<String> intStrings = new HashSet<>();
        for (Integer i : values) {
            intStrings.add(i.toString());
        }

        prefs.edit().putStringSet(key, intStrings).commit();
    }

    static void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

}
