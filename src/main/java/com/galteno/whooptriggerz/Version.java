/*
 * Three-part version number, built from a dotted string or from three ints. Static comparisons
 * order versions by major, then minor, then patch. parse is the variant that returns null instead
 * of throwing VersionException.
 */
package com.galteno.whooptriggerz;

import com.evernote.android.state.State;

import java.io.Serializable;

final class Version implements Serializable {

    @State public int major;
    @State public int minor;
    @State public int patch;

    Version(String number) throws VersionException {
        // An empty string gives 0.0.0. A null string skips this branch and throws
        // NullPointerException at the split, outside the try.
        if("".equals(number)) {
            major = 0;
            minor = 0;
            patch = 0;
            return;
        }
        String[] parts = number.split("\\.");
        int major = 0, minor = 0, patch = 0;
        try {
            major = parts.length >= 1 ? Integer.parseInt(parts[0]) : 0;
            minor = parts.length >= 2 ? Integer.parseInt(parts[1]) : 0;
            patch = parts.length >= 3 ? Integer.parseInt(parts[2]) : 0;
        } catch(Exception e) {
            // A non-numeric part as in "1.x", or an empty one as in "1..2", throws
            // NumberFormatException and ends here.
            throw new VersionException("Invalid version number: " + number);
        }
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    static boolean isSameVersion(Version version1, Version version2) {
        return (
            version1.major == version2.major &&
            version1.minor == version2.minor &&
            version1.patch == version2.patch
        );
    }

    static boolean isOlderOrEqual(Version version1, Version version2) {
        return isSameVersion(version1, version2) || isOlderThan(version1, version2);
    }

    /**
     * The first differing field decides: 1.10.0 is not older than 1.9.5 because minor 10 beats 9,
     * and equal versions give false.
     */
    static boolean isOlderThan(Version version1, Version version2) {
        if(version1.major < version2.major) {
            return true;
        }
        if(version1.major > version2.major) {
            return false;
        }
        if (version1.minor < version2.minor) {
            return true;
        }
        if(version1.minor > version2.minor) {
            return false;
        }
        if (version1.patch < version2.patch) {
            return true;
        }
        return false;
    }
    
    static boolean isNewerOrEqual(Version version1, Version version2) {
        return isSameVersion(version1, version2) || isNewerThan(version1, version2);
    }

    /**
     * Mirror of isOlderThan with the comparisons reversed; equal versions also give false here.
     */
    static boolean isNewerThan(Version version1, Version version2) {
        if(version1.major > version2.major) {
            return true;
        }
        if(version1.major < version2.major) {
            return false;
        }
        if (version1.minor > version2.minor) {
            return true;
        }
        if(version1.minor < version2.minor) {
            return false;
        }
        if (version1.patch > version2.patch) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for an invalid string, so callers must check for it.
     */
    static Version parse(String version) {
        try {
            return new Version(version);
        } catch(VersionException ex) {
            return null;
        }
    }

}
