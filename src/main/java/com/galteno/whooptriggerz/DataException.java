package com.galteno.whooptriggerz;

/**
 * Raised by the audio engine for data it cannot use, such as an unknown key.
 */
public class DataException extends RuntimeException {
    /**
     * Unchecked, so callers of the engine need no throws clause.
     */
    public DataException(String message) {
        super(message);
    }
}
