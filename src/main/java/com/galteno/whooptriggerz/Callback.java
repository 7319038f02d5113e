/*
 * Reports an outcome to the caller as a success flag plus an untyped payload.
 */
package com.galteno.whooptriggerz;

public interface Callback {
    void onResult(boolean result, Object data);
}
