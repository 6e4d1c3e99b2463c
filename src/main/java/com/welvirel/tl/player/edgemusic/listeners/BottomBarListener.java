/*
 * Callers pair hideBottomBar with showBottomBar to toggle the host's bar.
 */
package com.welvirel.tl.player.edgemusic.listeners;

/**
 * Implemented by the main screen: the lists hide its bottom bar while they scroll.
 */
public interface BottomBarListener {
    void hideBottomBar();

    void showBottomBar();
}
