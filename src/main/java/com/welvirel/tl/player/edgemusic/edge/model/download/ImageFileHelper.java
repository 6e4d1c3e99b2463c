/*
 * getImageFile names a file in the app's external Pictures folder. When external storage gives no
 * folder, it falls back to Pictures under the internal files folder. The folder is created first
 * so the file can be written right away.
 */
package com.welvirel.tl.player.edgemusic.edge.model.download;

import android.os.Environment;

import com.welvirel.tl.player.edgemusic.Common;

import java.io.File;

/**
 * Downloaded skin pictures live in the app's external pictures folder.
 */
public class ImageFileHelper {

    public static File getImageFile(String fileName) {
        File dir = Common.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(Common.getInstance().getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        // The result is ignored, and mkdirs also returns false when the folder already exists.
        dir.mkdirs();
        return new File(dir, fileName);
    }
}
