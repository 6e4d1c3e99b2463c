/*
 * doInBackground runs on a worker thread and streams the URL into a ".part" file beside the
 * target. Only once the whole body is written is the file renamed to the target name, so a picture
 * file under the target name is always complete. A status other than 200 or any exception gives
 * false. onPostExecute runs on the main thread, always hides the title and sets the ShortcutStore
 * flag only on success.
 */
package com.welvirel.tl.player.edgemusic.edge.model.download;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.edge.provider.ShortcutStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one skin picture to ImageFileHelper.getImageFile(key + ".jpg") and then marks grid
 * cell position as downloaded ("edgeimage" + position = "true", read by SkinActivity and
 * SkinGridAdapter). The title view shows while it runs. The system property
 * "edgemusic.skin.host", when set (e.g. http://127.0.0.1:8080/), replaces the pictures' host
 * https://cdn.example/.
 */
public class ImageDownloadTask extends AsyncTask<Void, Void, Boolean> {
    static final String HOST = "https://cdn.example/";
    private final String url;
    private final int position;
    private final String key;
    private final Context context;
    private final TextView title;

    public ImageDownloadTask(String url, int position, String key, Context context, TextView title) {
        String host = System.getProperty("edgemusic.skin.host");
        // Only URLs beginning with HOST are rewritten, and the property is joined directly to the
        // rest. For example, HOST + "skins/a.jpg" becomes the property value + "skins/a.jpg", so
        // the value needs its own trailing "/".
        this.url = host != null && url.startsWith(HOST) ? host + url.substring(HOST.length()) : url;
        this.position = position;
        this.key = key;
        this.context = context;
        this.title = title;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File file = ImageFileHelper.getImageFile(key + ".jpg");
        File part = new File(file.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Only 200 is accepted. The connection is released before giving up.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return false;
            }
            // try-with-resources closes both streams before the finally disconnects.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            // The result is whether the rename onto the final name succeeded.
            return part.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            // Removes any half-written ".part" file after a failure.
            part.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        title.setVisibility(View.GONE);
        // On failure the flag is left unset, so the cell still counts as not downloaded.
        if (done) {
            ShortcutStore.putString(context, "edgeimage" + position, "true");
        }
    }
}
