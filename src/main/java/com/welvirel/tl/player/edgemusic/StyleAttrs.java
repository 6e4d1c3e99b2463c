package com.welvirel.tl.player.edgemusic;

/**
 * The visualizer views' attribute sets (res/values/attrs.xml) under the names the views read them
 * by; an attribute's index is its place in the set.
 */
public final class StyleAttrs {
    public static final class Styleable {
        public static final int[] BaseVisualizer = R.styleable.BaseVisualizer;
        public static final int[] MyVisuaView = R.styleable.MyVisuaView;
    }
}
