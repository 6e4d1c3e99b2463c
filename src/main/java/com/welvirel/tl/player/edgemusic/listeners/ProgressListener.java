/*
 * setProgressMax gives the total number of steps; updateProgress then reports how many are done.
 */
package com.welvirel.tl.player.edgemusic.listeners;

/**
 * Told how far a long task (the library build of the splash screen) has come.
 */
public interface ProgressListener {
    void setProgressMax(int max);

    void updateProgress(int n);
}
