/*
 * Picks whether the wave path is stroked or filled below.
 */
package com.welvirel.tl.player.edgemusic.edge.model.visuaeffect.wave;

public enum WaveStyle {
    OUTLINE, FILL
}
