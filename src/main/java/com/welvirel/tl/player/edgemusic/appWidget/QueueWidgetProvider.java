/*
 * Home-screen widget that mirrors the music service: it shows the current song's art, title and
 * artist, wires the previous, play and next buttons, and binds a list to a remote adapter. Any
 * broadcast reaching onReceive re-collects every placed instance of this widget and calls onUpdate
 * for them. onUpdate reads the app and appWidgetIds fields that onReceive fills, so it depends on
 * onReceive running first. Views are pushed only while the service runs; otherwise each widget
 * keeps what it showed before.
 */
package com.welvirel.tl.player.edgemusic.appWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.RemoteViews;

import com.welvirel.tl.player.edgemusic.Common;
import com.welvirel.tl.player.edgemusic.R;
import com.welvirel.tl.player.edgemusic.launcherActivity.MainActivity;
import com.welvirel.tl.player.edgemusic.services.QueueWidgetService;
import com.welvirel.tl.player.edgemusic.utils.AlbumArtHelper;

public class QueueWidgetProvider extends AppWidgetProvider {

    /**
     * Application object, set in onReceive and used by onUpdate to reach the service and playback
     * controller.
     */
    private Common app;

    /**
     * Ids of every placed widget of this provider, refreshed on each broadcast; onUpdate indexes
     * it in parallel with its parameter.
     */
    private int[] appWidgetIds;

    @Override
    public void onReceive(Context context, Intent intent) {

        // The play button's refresh intent carries this action, so a tap toggles playback before
        // every widget is redrawn below; a failure is only printed, and the redraw still happens.
        if("use_custom_class".equals(intent.getAction())){
            try {
                app = (Common) context.getApplicationContext();
                app.getPlaybackController().togglePlayback();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        //Get all ids
        app=(Common) context.getApplicationContext();
        ComponentName thisWidget = new ComponentName(context, QueueWidgetProvider.class.getName());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Asking the manager rather than trusting the incoming intent means every broadcast,
        // whatever its action, redraws all instances; with ids {5, 9}, both are rebuilt.
        appWidgetIds =  appWidgetManager.getAppWidgetIds(thisWidget);
        onUpdate(context,appWidgetManager,appWidgetIds);

    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        Intent serviceIntent;
        RemoteViews remoteViews;
        for (int i = 0; i < N; i++) {


            int appWidgetId = appWidgetIds[i];

            remoteViews = new RemoteViews(context.getPackageName(), R.layout.queue_widget_layout);


            // With the service stopped, no views are sent, because current-song data comes from
            // the service.
            if(app.isServiceRunning()){
                // The song's album art, read from the media library; null when it has none.
                Bitmap albumArt = null;
                // Any failure loading the art, such as no image for the album, leaves albumArt
                // null and falls back to the launcher icon.
                try {
                    albumArt = MediaStore.Images.Media.getBitmap(context.getContentResolver(),
                            AlbumArtHelper.getAlbumArtUri(app.getService().getCurrentSong().albumId));
                } catch (Exception e) {
                }
                if(albumArt!=null)
                    remoteViews.setImageViewBitmap(R.id.widget_album_art, albumArt);
                else
                    remoteViews.setImageViewResource(R.id.widget_album_art,R.mipmap.ic_launcher);

                remoteViews.setTextViewText(R.id.songName5,app.getService().getCurrentSong().title);

                remoteViews.setTextViewText(R.id.artistName,app.getService().getCurrentSong().artist);

                // The intent to trigger when the button is clicked
                Intent play = new Intent();
                play.setAction("com.welvirel.tl.player.edgemusic.action.PAUSE");
                play.putExtra("isfromSmallWidget", true);
                PendingIntent pendingIntent;

                pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0,
                        play, 0);
                remoteViews.setOnClickPendingIntent(R.id.notification_expanded_base_play,pendingIntent);

                // The play button's click is routed back to this provider explicitly, so the
                // toggle runs through onReceive above; FLAG_UPDATE_CURRENT reuses the existing
                // pending intent with this intent's extras.
                Intent refresh = new Intent(context,QueueWidgetProvider.class);
                refresh.setAction("use_custom_class");

                remoteViews.setOnClickPendingIntent(R.id.notification_expanded_base_play, PendingIntent.getBroadcast(context, 0,
                        refresh, PendingIntent.FLAG_UPDATE_CURRENT));

                Intent previous = new Intent();
                previous.setAction("com.welvirel.tl.player.edgemusic.action.PREVIOUS");
                previous.setPackage(context.getPackageName());
                // All these broadcasts share request code 0 but differ in action, so they remain
                // separate pending intents.
                pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, previous, 0);
                remoteViews.setOnClickPendingIntent(R.id.notification_expanded_base_previous,pendingIntent);

                Intent next = new Intent();
                next.setAction("com.welvirel.tl.player.edgemusic.action.NEXT");
                next.setPackage(context.getPackageName());
                pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, next, 0);
                remoteViews.setOnClickPendingIntent(R.id.notification_expanded_base_next, pendingIntent);

                /*Image view onClick to MainActivity*/
                Intent notificationIntent = new Intent(context, MainActivity.class);
                notificationIntent.putExtra("LAUNCHED_FROM_NOTIFICATION", true);

                PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                remoteViews.setOnClickPendingIntent(R.id.widget_album_art, viewPendingIntent);


                // The icon shows the action a tap would take: pause while playing, play otherwise.
                if (app.isServiceRunning()&&app.getService().getMediaPlayer().isPlaying()) {
                    remoteViews.setImageViewResource(R.id.notification_expanded_base_play, R.drawable.btn_playback_pause_light);
                } else {
                    remoteViews.setImageViewResource(R.id.notification_expanded_base_play, R.drawable.btn_playback_play_light);
                }

                Intent clickIntentTemplate = new Intent();
                clickIntentTemplate.setAction("com.welvirel.tl.player.edgemusic.action.STOP");
                clickIntentTemplate.setPackage(context.getPackageName());

                // Template that each list row's click combines with, sending a STOP broadcast to
                // this package.
                PendingIntent clickPendingIntentTemplate = PendingIntent.getBroadcast(app.getApplicationContext(), 0,
                        clickIntentTemplate, 0);
                remoteViews.setPendingIntentTemplate(R.id.listview, clickPendingIntentTemplate);


                 /* Intent to call services */
                serviceIntent= new Intent(app.getApplicationContext(), QueueWidgetService.class);
                serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.appWidgetIds[i]);
                // Encoding the intent, widget id extra included, into its data URI makes intents
                // for different widgets compare unequal, since extras alone are ignored in that
                // comparison; each widget therefore gets its own adapter.
                serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
                Common.getInstance().sendBroadcast(serviceIntent);
                remoteViews.setRemoteAdapter(R.id.listview, serviceIntent);

                // Passes the full id array, so with two widgets each list is told to reload twice
                // per redraw, once per iteration.
                appWidgetManager.notifyAppWidgetViewDataChanged(this.appWidgetIds, R.id.listview);

                try {
                    // Update failures are swallowed so one widget's failure does not stop the loop
                    // for the rest.
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                } catch (Exception e) {
                }

            }

        }
    }








}
