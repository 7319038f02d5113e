package com.galteno.whooptriggerz;

/**
 * Collections are found by reflecting on this class's public fields.
 */
public final class FreeCollections {

    private FreeCollections() {
        // This utility class is not publicly instantiable
    }

}
