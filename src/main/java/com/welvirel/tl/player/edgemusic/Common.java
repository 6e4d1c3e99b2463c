package com.welvirel.tl.player.edgemusic;

import android.app.Application;

public class Common extends Application {
}
