/*
 * Gson-mapped wrapper for the JSON array under items; getNames flattens it into the names alone.
 */
package com.galteno.whooptriggerz;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

class ItemList implements Serializable {

    @SerializedName("items")
    private ArrayList<Item> items;

    /**
     * Keeps list order and duplicates, with one name per item.
     */
    ArrayList<String> getNames() {
        ArrayList<String> array = new ArrayList<>();
        for(Item item : items) {
            array.add(item.getName());
        }
        return array;
    }
}
