/*
 * A single callback with no arguments; the listener reloads its own data.
 */
package com.welvirel.tl.player.edgemusic.listeners;

/**
 * Told when DeleteFilesTask has deleted songs, so the list can reload.
 */
public interface SongDeletedListener {
    void onSongDeleted();
}
