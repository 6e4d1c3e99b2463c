/*
 * The ordinal sets frames per move, so reordering changes speeds.
 */
package com.welvirel.tl.player.edgemusic.edge.model.visuaeffect.wave;

public enum WaveSpeed {
    SLOW, MEDIUM, FAST
}
