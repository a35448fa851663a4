/*
 * Keeps the playing list, row and list type, and loads each song into the player through playSong.
 * playStart, the notification actions in onStartCommand, and onCompletion all lead into playSong,
 * either directly or through move. playSong saves the song with DBHandler.setLastSong, copies it
 * into SongData, and repaints the mini player, the player screen and the notification. onCreate
 * reads the last saved song back, so play can start before any list is tapped. A sleep timer
 * pauses playback when it runs out, and a receiver pauses it on noisy audio once getPlugCheck has
 * been called.
 */
package com.my.project.simplayer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.View;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Plays the songs of the current list with one MediaPlayer. The list screens set SongData's list
 * type and song position and call playStart; next and previous move by the mode that
 * DBHandler.getSortControllData holds ("1" in order, "2" shuffle, "3" repeat one).
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {

    // false makes the next shuffle draw a new random order; the list taps set it false.
    public static boolean random_check;

    /**
     * Every bind gets this one binder, and getService hands back the running instance itself.
     */
    private final IBinder musicBind = new MusicBinder();
    private MediaPlayer player;
    private DBHandler dbHandler;
    private NotificationPlayer notificationPlayer;

    //재생중인 리스트
    private List<Data> song_list;
    private Data song;
    /**
     * -1 until a saved song is restored or a row is played.
     */
    private int song_position = -1;
    private int list_type;
    /**
     * True only after playSong has reset, prepared and started the player without an exception.
     */
    private boolean prepared;
    /**
     * Holds the row indexes 0..size-1 in shuffled order for mode "2".
     */
    private List<Integer> random_list = new ArrayList<>();

    //타이머
    private CountDownTimer countDownTimer;
    /**
     * True from setTimer until the countdown finishes or stopTimer runs.
     */
    private boolean timer_check;
    /**
     * Seconds left on the sleep timer, rounded down at each tick.
     */
    private int time;

    //이어폰 해제
    private boolean plug_check;
    /**
     * Registered for ACTION_AUDIO_BECOMING_NOISY only by getPlugCheck.
     */
    private BroadcastReceiver plugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pausing only while playing keeps an unplug during a pause from touching the buttons
            // or the notification.
            if (player.isPlaying()) {
                playPause();
            }
        }
    };

    public class MusicBinder extends Binder {
        MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        // Set before any song plays, so each song that finishes reaches onCompletion.
        player.setOnCompletionListener(this);
        dbHandler = new DBHandler(this, null);
        notificationPlayer = new NotificationPlayer(this);

        // The last song that the mini player shows is the one that play starts with.
        String position = dbHandler.getLastSongPosition();
        // An empty saved position means nothing was played before, so song stays null and the
        // fields keep their defaults.
        if (position.length() != 0) {
            HashMap<String, String> map = dbHandler.getLastSongData();
            list_type = Integer.parseInt(dbHandler.getTypeData());
            song_position = Integer.parseInt(position);
            // The saved list type picks which id becomes the song's second id: type 2 takes
            // artist_id, and any other type takes album_id.
            String song_id = list_type == 2 ? map.get("artist_id") : map.get("album_id");
            song = new Data(map.get("id"), song_id, map.get("artist"), map.get("title"), map.get("album"), map.get("pathId"));
            // With song_list still null, the first playStart treats any in-range saved position as
            // a new row of the current list. A position that fits no row falls back to the
            // restored song instead: saved position 4 in a three-song list plays the saved file.
            SongData.getInstance().setListType(list_type);
            SongData.getInstance().setSongPosition(song_position);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    // 노티피케이션 버튼
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can hand back a null intent, so the action is read as null and nothing
        // is run.
        String action = intent == null ? null : intent.getAction();
        if ("PLAY".equals(action)) {
            if (player.isPlaying()) {
                playPause();
            } else {
                playStart();
            }
        } else if ("NEXT".equals(action)) {
            playNext();
        } else if ("PRE".equals(action)) {
            playPre();
        } else if ("CLOSE".equals(action)) {
            // Pausing first and then removing the notification keeps the player state and the
            // buttons in step.
            playPause();
            notificationPlayer.removeNotificationPlayer();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is where
        // the null intent above comes from.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Android throws if an unregistered receiver is unregistered, so the flag guards the call.
        if (plug_check) {
            unregisterReceiver(plugReceiver);
        }
        player.release();
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    // 재생: a new list or row plays from the start, the same song resumes where it paused.
    public void playStart() {
        // getList never returns null, so the size check below is enough for a missing list.
        List<Data> list = getList();
        int position = SongData.getInstance().getSongPosition();
        int type = SongData.getInstance().getListType();
        // Lists are compared by reference, so a newly built list object counts as a new list even
        // when its songs match. Tapping the row that already plays matches all three values, so it
        // goes to the resume branch instead.
        if (position >= 0 && position < list.size()
                && (list != song_list || position != song_position || type != list_type)) {
            list_type = type;
            song_list = list;
            song_position = position;
            playSong();
        } else if (prepared) {
            player.start();
            setPlayButton(true);
            notificationPlayer.updateNotificationPlayer();
        } else if (song != null) {
            playSong();
        }
    }

    public void playPause() {
        // MediaPlayer.pause is only valid on a prepared player, but the buttons and notification
        // still switch to paused.
        if (prepared) {
            player.pause();
        }
        setPlayButton(false);
        notificationPlayer.updateNotificationPlayer();
    }

    public void playNext() {
        move(1);
    }

    public void playPre() {
        move(-1);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Repeat one replays song_position, which playSong reloads from song_list. Every other
        // mode advances through move.
        if (dbHandler.getSortControllData().equals("3")) {
            playSong();
        } else {
            playNext();
        }
    }

    public boolean getPlayingCheck() {
        return player.isPlaying();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * The position is in milliseconds, as getCurrentPosition and getDuration report it.
     */
    public void setSeekTo(int position) {
        player.seekTo(position);
    }

    // 슬립 타이머
    public void setTimer(int ms) {
        timer_check = true;
        // Whole seconds, so 120000 ms gives 120 before the first tick.
        time = ms / 1000;
        countDownTimer = new CountDownTimer(ms, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                time = (int) (millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the flag and seconds are cleared before playback
                // pauses.
                timer_check = false;
                time = 0;
                playPause();
            }
        };
        countDownTimer.start();
    }

    public void stopTimer() {
        // stopTimer can run before any timer was set, so countDownTimer may still be null.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        timer_check = false;
        time = 0;
    }

    public boolean getTimerCheck() {
        return timer_check;
    }

    public int getTime() {
        return time;
    }

    public boolean getPlugCheck() {
        // Registration happens on the first call only, and every call then returns true.
        if (!plug_check) {
            registerReceiver(plugReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            plug_check = true;
        }
        return plug_check;
    }

    // 0 is all songs; the other types play the list that InsidePlayListTab handed over.
    private List<Data> getList() {
        // List type 0 plays all songs; any other type plays the list from getTypeSongList.
        List<Data> list = SongData.getInstance().getListType() == 0
                ? SongData.getInstance().getSongDataList() : SongData.getInstance().getTypeSongList();
        return list == null ? new ArrayList<Data>() : list;
    }

    private void move(int step) {
        // Once a list has played, next and previous stay in it even after SongData points at
        // another list.
        List<Data> list = song_list != null ? song_list : getList();
        int size = list.size();
        // With no rows there is nothing to move to, and the current song keeps playing.
        if (size == 0) {
            return;
        }
        int next;
        if (dbHandler.getSortControllData().equals("2")) {
            // The order is redrawn when a list tap cleared random_check or when the row count
            // changed. For example, size 3 gives [0, 1, 2], which is shuffled to something like
            // [2, 0, 1].
            if (!random_check || random_list.size() != size) {
                random_list = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    random_list.add(i);
                }
                Collections.shuffle(random_list);
                random_check = true;
            }
            // The current row's place in the shuffle decides the neighbour. With [2, 0, 1] and row
            // 0 at index 1, next gives index 2 (row 1) and previous gives index 0 (row 2). A row
            // not in the list (index -1) makes next pick index 0.
            int index = random_list.indexOf(song_position);
            next = random_list.get(Math.floorMod(index + step, size));
        } else {
            // floorMod wraps both ways: row 0 with step -1 in 3 rows gives 2, and row 2 with step
            // +1 gives 0.
            next = Math.floorMod(song_position + step, size);
        }
        song_list = list;
        song_position = next;
        playSong();
    }

    // 곡 재생: the song at song_position of song_list, or the saved last song before any list.
    private void playSong() {
        // song_list is null only before any list has played, so the song restored in onCreate is
        // played instead.
        if (song_list != null) {
            song = song_list.get(song_position);
        }
        // prepare runs on the calling thread, and any failure returns before the song is saved or
        // shown. A later playStart then tries the same song again.
        try {
            player.reset();
            player.setDataSource(song.getPathId());
            player.prepare();
            player.start();
            prepared = true;
        } catch (Exception e) {
            prepared = false;
            e.printStackTrace();
            return;
        }

        String id = song.getID();
        String title = song.getTitle();
        String artist = song.getArtist();
        // For artist and album lists the list's second id is the artist or album id.
        String artist_id = list_type == 2 ? song.getSongID() : null;
        String album_id = list_type == 3 ? song.getSongID() : null;
        // Every field is saved as a string, and onCreate parses them back on the next start.
        dbHandler.setLastSong(id, artist_id, album_id, String.valueOf(list_type), title, artist,
                song.getAlbum(), song.getPathId(), String.valueOf(song_position));

        // Keeping SongData's position in step makes the next playStart see the same row and resume
        // rather than restart.
        SongData.getInstance().setSongPosition(song_position);
        SongData.getInstance().setID(id);
        SongData.getInstance().setTitle(title);
        SongData.getInstance().setArtist(artist);
        SongData.getInstance().setPathId(song.getPathId());

        // The mini player views held by SongData are written directly.
        SongData.getInstance().getMiniPlaySong().setText(title);
        SongData.getInstance().getMiniPlaySinger().setText(artist);
        // Album art is loaded through Glide and scaled to 400 by 400 before it reaches the mini
        // player image.
        Glide.with(this).load(SongData.getInstance().getAlbumArt(this, artist, title, id)).override(400, 400)
                .into(SongData.getInstance().getMiniPlayImage());
        // The player screen shows the last song just saved.
        if (SongData.getInstance().getInsidePlayStart()) {
            // This refreshes the player screen only while SongData marks it as started.
            InsidePlayTab.getFragment().setData();
        }
        setPlayButton(true);
        notificationPlayer.updateNotificationPlayer();
    }

    // 재생, 일시정지 버튼 교체
    private void setPlayButton(boolean playing) {
        // Exactly one of play and pause is visible at a time.
        SongData.getInstance().getMiniPlayPlay().setVisibility(playing ? View.GONE : View.VISIBLE);
        SongData.getInstance().getMiniPlayPause().setVisibility(playing ? View.VISIBLE : View.GONE);
        // The player screen's buttons exist only after that screen has started, so they are
        // switched only then.
        if (SongData.getInstance().getInsidePlayStart()) {
            SongData.getInstance().getPlayStart().setVisibility(playing ? View.GONE : View.VISIBLE);
            SongData.getInstance().getPlayPause().setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }
}
