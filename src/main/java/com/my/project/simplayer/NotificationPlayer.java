/*
 * Builds and keeps up the ongoing notification of MusicService: a custom view with play/pause,
 * next, previous and close buttons, plus the current song's title, artist and album art read from
 * SongData. Each update cancels any builder task still pending and runs a new AsyncTask. Its
 * onPreExecute builds the view and channel on the main thread and puts the service in the
 * foreground the first time. doInBackground fills in the play state and texts, and onPostExecute
 * posts the result. removeNotificationPlayer stops the task, drops the foreground state and clears
 * isForeground so the next update starts the foreground again.
 */
package com.my.project.simplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;

/**
 * Keeps the service's player notification up to date. startForeground, notify and
 * NotificationTarget all use NOTI_ID, so each update replaces the same notification.
 */
public class NotificationPlayer {

    private static final int NOTI_ID = 834;
    private MusicService mService;
    private NotificationManagerBuilder mNotificationManagerBuilder;
    private NotificationManager mNotificationManager;
    /**
     * Set on the first startForeground call and cleared by removeNotificationPlayer, so later
     * updates only call notify in onPostExecute.
     */
    private boolean isForeground;

    public NotificationPlayer(MusicService service) {
        this.mService = service;
        mNotificationManager = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void updateNotificationPlayer() {
        // Cancelling the older task first keeps it from posting a stale notification after this
        // one, since a cancelled AsyncTask does not reach onPostExecute.
        cancel();

        mNotificationManagerBuilder = new NotificationManagerBuilder();
        mNotificationManagerBuilder.execute();
    }

    public void removeNotificationPlayer() {
        cancel();
        // Passing true also removes the notification that startForeground showed.
        mService.stopForeground(true);
        isForeground = false;
    }

    private void cancel() {
        if (mNotificationManagerBuilder != null) {
            mNotificationManagerBuilder.cancel(true);
            mNotificationManagerBuilder = null;
        }
    }

    private class NotificationManagerBuilder extends AsyncTask<Void, Void, Notification> {
        private PendingIntent mMainPendingIntent;
        private RemoteViews mRemoteViews;
        private NotificationCompat.Builder mNotificationBuilder;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // PendingIntent
            Intent mainIntent = new Intent(mService, MainActivity.class);
            mMainPendingIntent = PendingIntent.getActivity(mService, 0, mainIntent, 0);

            // RemoteView
            mRemoteViews = createRemoteView(R.layout.notification_player);

            //Android OREO
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
                // The channel is silent, without vibration and of low importance; the builder
                // below must use the same "t_channel" id, and creating a channel with an existing
                // id again does not add a second one.
                NotificationChannel notificationChannel = new NotificationChannel("t_channel", "Music", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setSound(null,null);
                notificationChannel.enableVibration(false);
                notificationChannel.setVibrationPattern(null);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            mNotificationBuilder = new NotificationCompat.Builder(mService, "t_channel");

            // 알림 설정
            mNotificationBuilder.setOngoing(true)
                    .setSmallIcon(R.drawable.ic_small)
                    .setTicker("Simplayer")
                    .setContentText("Simplayer")
                    .setContentIntent(mMainPendingIntent)
                    .setContent(mRemoteViews);   ////커스텀뷰를 보여주고 싶으면

            Notification notification = mNotificationBuilder.build();
            // Priority is set directly on the Notification as well, for systems without channels,
            // where the channel's importance does not apply.
            notification.priority = Notification.PRIORITY_MAX;
            notification.contentIntent = mMainPendingIntent;

            // Only the first update moves the service to the foreground; later ones replace the
            // notification through notify under the same NOTI_ID.
            if(!isForeground) {
                isForeground = true;
                mService.startForeground(NOTI_ID, notification);
            }
        }

        @Override
        protected Notification doInBackground(Void... voids) {
            // A second Notification is built here and passed to updateRemoteView, whose
            // NotificationTarget uses it when re-posting with the album art.
            mNotificationBuilder.setContent(mRemoteViews);
            mNotificationBuilder.setContentIntent(mMainPendingIntent);
            mNotificationBuilder.setPriority(Notification.PRIORITY_MAX);
            Notification notification = mNotificationBuilder.build();
            updateRemoteView(mRemoteViews, notification);

            return notification;
        }

        @Override
        protected void onPostExecute(Notification notification) {
            super.onPostExecute(notification);
            try {
                // A failing notify is only printed, and the previous notification stays shown.
                mNotificationManager.notify(NOTI_ID, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        private RemoteViews createRemoteView(int layoutResId) {
            RemoteViews remoteViews = new RemoteViews(mService.getPackageName(), layoutResId);

            // intent 정의
            Intent playIntent = new Intent("PLAY");
            Intent nextIntent = new Intent("NEXT");
            Intent preIntent = new Intent("PRE");
            Intent closeIntent = new Intent("CLOSE");

            // pendingIntent 정의
            PendingIntent play_pi = PendingIntent.getService(mService, 0, playIntent, 0);
            PendingIntent next_pi = PendingIntent.getService(mService, 0, nextIntent, 0);
            PendingIntent pre_pi = PendingIntent.getService(mService, 0, preIntent, 0);
            PendingIntent close_pi = PendingIntent.getService(mService, 0, closeIntent, 0);

            // click event
            remoteViews.setOnClickPendingIntent(R.id.btn_play_pause, play_pi);
            remoteViews.setOnClickPendingIntent(R.id.btn_next, next_pi);
            remoteViews.setOnClickPendingIntent(R.id.btn_pre, pre_pi);
            remoteViews.setOnClickPendingIntent(R.id.btn_close, close_pi);

            return remoteViews;
        }


        private void updateRemoteView(RemoteViews remoteViews, Notification notification) {
            boolean playing_check;
            String artist, title, id;

            // The play/pause icon shows the opposite of the current state: a pause icon while
            // playing, a play icon otherwise.
            playing_check = SongData.getInstance().getService().getPlayingCheck();

            if (playing_check) {
                remoteViews.setImageViewResource(R.id.btn_play_pause, R.drawable.ic_noti_pause);
            } else {
                remoteViews.setImageViewResource(R.id.btn_play_pause, R.drawable.ic_noti_play);
            }

            id = SongData.getInstance().getID();
            title = SongData.getInstance().getTitle();
            artist = SongData.getInstance().getArtist();

            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.artist, artist);

            //Glide, Target 객체 사용
            final NotificationTarget notificationTarget = new NotificationTarget(
                    mService,
                    remoteViews,
                    R.id.noti_image,
                    notification,
                    NOTI_ID);

            // Glide is started on the main thread. When the bitmap is ready, NotificationTarget
            // re-posts notification NOTI_ID with the 200x200 image.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // Missing album art falls back to the base art drawable; both are scaled to
                    // 200x200 before NotificationTarget re-posts the notification.
                    byte[] image = SongData.getInstance().getAlbumArt(mService, artist, title, id);
                    if (image != null)
                        Glide.with(mService).load(image).asBitmap().override(200, 200).into(notificationTarget);
                    else
                        Glide.with(mService).load(R.drawable.ic_base_art).asBitmap().override(200, 200).into(notificationTarget);

                }
            });

        }


    }
}
