/*
 * Maps an adapter row position to the label of the section that row belongs to.
 */
package com.welvirel.tl.player.edgemusic.utils;

/**
 * An adapter that names the section of a row, shown in the fast scroller's bubble.
 */
public interface FastScrollSource {
    String getSectionName(int position);
}
