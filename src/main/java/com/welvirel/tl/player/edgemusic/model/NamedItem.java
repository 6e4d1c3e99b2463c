/*
 * Pairs a numeric id with a display name, in two public mutable fields set together by the
 * constructor.
 */
package com.welvirel.tl.player.edgemusic.model;

/**
 * Item named
 */

public class NamedItem {

    public long itemId;
    public String name;

    public NamedItem(long itemId, String name) {
        this.itemId = itemId;
        this.name = name;
    }

}
