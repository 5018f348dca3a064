/*
 * Holds the Item list shown by InterlinkAdapter; the list is null until it is filled.
 */
package com.vellaza.baselib.model.interlink_model;

import java.util.List;

/**
 * A group of items linked to a task.
 */
public class Interlink {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
