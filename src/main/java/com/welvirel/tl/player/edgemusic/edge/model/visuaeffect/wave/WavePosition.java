/*
 * Picks the edge the wave's points start on when laid out.
 */
package com.welvirel.tl.player.edgemusic.edge.model.visuaeffect.wave;

public enum WavePosition {
    TOP, BOTTOM
}
