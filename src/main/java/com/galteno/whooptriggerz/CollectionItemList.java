/*
 * Gson maps the response's "items" array onto Collection objects; getItems returns null when the
 * field is absent.
 */
package com.galteno.whooptriggerz;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model of the collection list response.
 */
class CollectionItemList implements Serializable {

    @SerializedName("items")
    private ArrayList<Collection> items;

    ArrayList<Collection> getItems() {
        return items;
    }
}
