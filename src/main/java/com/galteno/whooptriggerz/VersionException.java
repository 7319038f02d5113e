/*
 * Checked exception raised when a version string will not parse.
 */
package com.galteno.whooptriggerz;

class VersionException extends Exception {
    public VersionException(String message) {
        super(message);
    }
}
