package com.galteno.whooptriggerz;

/**
 * Receives the engine's trigger events (AudioEngine.delegate).
 */
interface ResultListener {
    /**
     * Gets each trigger event with its index; nothing here checks the index range.
     */
    void onResult(int triggerIndex, boolean triggered);
}
