package com.galteno.whooptriggerz;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * The build's configuration. The flavour comes from the "app.flavor" system property (scalejunkie,
 * whooptriggerz, aphelp or holiday), read when asked; unset, it is scalejunkie, the flavour whose
 * R package the app imports. Every answer follows from the flavour's row in Flavor.
 */
final class AppConfig {

    /**
     * The support-chat keys of a licensed build. No class implements it: no key is made here.
     */
    interface ApiKeys {
        String getSupportUrl();
        String getApiKey();
        String getClientId();
        String getApiToken();
    }

    /**
     * Each row gives one flavour's answers. pitchRange and pitchRangeNegative bound the pitch
     * shift on each side, so -5 to 6 and -6 to 5 both span twelve steps counting zero.
     */
    private enum Flavor {
        //           label             extended subscriberOnly lyrics toolbar keyHold pitchUp pitchDown
        SCALEJUNKIE("Scale Junkie", true, false, true, true, true, 6, -5),
        WHOOPTRIGGERZ("Whoop Triggerz", true, true, false, false, false, 5, -6),
        APHELP("Aphelp", false, false, true, true, true, 6, -5),
        HOLIDAY("Holiday", false, false, true, false, false, 5, -6);

        final String label;
        final boolean extendedFeatures, subscriberOnly, lyrics, toolbar, keyHold;
        final int pitchRange, pitchRangeNegative;

        Flavor(String label, boolean extendedFeatures, boolean subscriberOnly, boolean lyrics,
               boolean toolbar, boolean keyHold, int pitchRange, int pitchRangeNegative) {
            this.label = label;
            this.extendedFeatures = extendedFeatures;
            this.subscriberOnly = subscriberOnly;
            this.lyrics = lyrics;
            this.toolbar = toolbar;
            this.keyHold = keyHold;
            this.pitchRange = pitchRange;
            this.pitchRangeNegative = pitchRangeNegative;
        }
    }

    /**
     * Always null, so isNotHolidayLicensed is false in every flavour and help goes by e-mail.
     */
    private static final ApiKeys apiKeys = null;
    /**
     * Must be set through setActivity before getShortVersion runs.
     */
    private static Activity activity;

    private static Flavor flavor() {
        // Read on every call, so a flavour set or cleared in the property applies at once. Case
        // does not matter; a name that is no flavour throws IllegalArgumentException.
        return Flavor.valueOf(System.getProperty("app.flavor", "scalejunkie").toUpperCase());
    }

    static void setActivity(Activity activity) {
        AppConfig.activity = activity;
    }

    static boolean isScaleJunkieBuild() { return flavor() == Flavor.SCALEJUNKIE; }
    static boolean isWhoopTriggerzBuild() { return flavor() == Flavor.WHOOPTRIGGERZ; }
    static boolean isAphelpBuild() { return flavor() == Flavor.APHELP; }
    static boolean isHolidayBuild() { return flavor() == Flavor.HOLIDAY; }
    static boolean isNotHolidayBuild() { return !isHolidayBuild(); }
    static boolean isAphelpFlavor() { return isAphelpBuild(); }
    static boolean isHolidayFlavorOnly() { return isHolidayBuild(); }
    static boolean isNotHolidayFlavor() { return !isHolidayBuild(); }
    static boolean isAphelpOrScaleJunkie() { return isAphelpBuild() || isScaleJunkieBuild(); }

    /**
     * Support chat needs the keys of a licensed build; without them help goes by e-mail.
     */
    static boolean isNotHolidayLicensed() { return isNotHolidayBuild() && apiKeys != null; }

    static boolean hasExtendedFeatures() { return flavor().extendedFeatures; }
    static boolean isSubscriberOnlyBuild() { return flavor().subscriberOnly; }
    static boolean isDisabled() { return false; }
    /**
     * True exactly where extended features are off, in aphelp and holiday.
     */
    static boolean isEnabledAlways() { return !hasExtendedFeatures(); }
    static boolean isLyricsBuild() { return flavor().lyrics; }
    static boolean isToolbarEnabled() { return flavor().toolbar; }
    static boolean isKeyHoldEnabled() { return flavor().keyHold; }
    /**
     * Follows the keyHold column, so only scalejunkie and aphelp ask for the microphone.
     */
    static boolean needsAudioPermission() { return flavor().keyHold; }
    static int getPitchRange() { return flavor().pitchRange; }
    static int getPitchRangeNegative() { return flavor().pitchRangeNegative; }

    static String[] getPermissions() {
        return needsAudioPermission()
                ? new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO }
                : new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
    }

    static String getAppLabel() { return flavor().label; }
    static String getSupportEmail() { return "support@example.com"; }
    /**
     * Spaces become '+', so "Scale Junkie" gives search_query=Scale+Junkie.
     */
    static String getPlaylistUrl() { return "https://www.youtube.com/results?search_query=" + getAppLabel().replace(' ', '+'); }

    /**
     * The audio engine's licence key: none is made.
     */
    static String getLicenseKey() { return ""; }

    static String getShortVersion() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives the empty version.
            return "";
        }
    }

    static Version getParsedVersion() { return Version.parse(getShortVersion()); }

    /**
     * The version that the last run stored under "Version"; 0.0.0 when none is stored.
     */
    static Version getVersionInfo() { return Version.parse(PreferenceStore.getString("Version")); }

    static boolean isVersionEmpty() { return PreferenceStore.getString("Version").isEmpty(); }
}
