/*
 * Gson-mapped record that holds one entry's name from the JSON key name.
 */
package com.galteno.whooptriggerz;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class Item implements Serializable {

    @SerializedName("name")
    private String name;

    String getName() {
        return name;
    }
}
