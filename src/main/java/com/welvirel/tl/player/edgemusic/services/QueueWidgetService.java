/*
 * Builds the rows of the home-screen queue widget from the music service's current song list. The
 * widget host calls onDataSetChanged to refresh the factory's copy of the list, then getCount and
 * getViewAt for each row. Each row carries only its position, and that position is what identifies
 * the song when the row is tapped.
 */
package com.welvirel.tl.player.edgemusic.services;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.model.Song;

import java.util.ArrayList;

/**
 * Serves the queue widget's list: one row per song of the playing queue. A tap on a row sends the
 * widget's click template with the row's INDEX, which plays that song.
 */
public class QueueWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The application context is used because the factory lives as long as the widget's
        // collection, not as long as this service call.
        return new QueueFactory(getApplicationContext());
    }

    static class QueueFactory implements RemoteViewsFactory {
        private final Context context;
        /**
         * A private copy of the queue, replaced on every refresh so that the rows never read the
         * service's list while it changes.
         */
        private ArrayList<Song> songs = new ArrayList<>();

        QueueFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            Common app = (Common) context.getApplicationContext();
            // When the service is not running the widget shows no rows rather than keeping the old
            // queue.
            songs = app.isServiceRunning() ? new ArrayList<>(app.getService().getSongList()) : new ArrayList<>();
        }

        @Override
        public void onDestroy() {
            // Clears the copy so a destroyed factory holds no songs.
            songs.clear();
        }

        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.queue_widget_item);
            // The position must be below getCount; the host only asks for positions from the last
            // refresh, which read the same list.
            row.setTextViewText(R.id.widget_item_title, songs.get(position).title);
            row.setTextViewText(R.id.widget_item_artist, songs.get(position).artist);
            Intent fillIn = new Intent();
            // The fill-in intent is merged into the widget's click template, so only the INDEX
            // extra is set per row.
            fillIn.putExtra("INDEX", position);
            row.setOnClickFillInIntent(R.id.widget_item, fillIn);
            return row;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host show its default loading row.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Every row uses the same queue_widget_item layout.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, which change when the queue is reordered, so hasStableIds
            // reports false.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
