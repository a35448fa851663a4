package com.my.project.simplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import mediastore.MediaStoreProvider;

/**
 * What a phone supplies around the app under Robolectric: the media store (the stubs/ provider)
 * with song files, MediaPlayer's media info for them, the permissions, and MusicService bound as
 * Android binds it for MainActivity's bindService. Also clears the app's singletons between tests.
 */
class Phone {

    static final int DURATION = 200_000;

    final Application app = RuntimeEnvironment.getApplication();
    ServiceController<MusicService> service;
    /** The controller of the activity that launch() or open() started last. */
    ActivityController<?> opened;

    Phone() {
        for (Class<?> type : new Class<?>[]{SongData.class, Data.class, InsidePlayTab.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    setStatic(field, null);
                }
            }
        }
        MenuDialog.dialog_check = false;
        MenuDialog.dialog_task_check = false;
        MusicService.random_check = false;
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    private static void setStatic(Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(null, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Adds a song to the media store with a file of its own, and returns its row id. */
    String addSong(String title, String artist, int artistId, String album, int albumId) {
        File file = new File(app.getFilesDir(), title + "-" + artist + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getPath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ARTIST_ID, artistId);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return uri.getLastPathSegment();
    }

    /** Three songs by two artists on two albums; sorted by title: Apple, Zoo, 가나. */
    Phone withSongs() {
        addSong("Zoo", "Kim", 1, "Second", 20);
        addSong("가나", "Lee", 2, "First", 10);
        addSong("Apple", "Kim", 1, "First", 10);
        return this;
    }

    Phone grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
        return this;
    }

    /** Launches MainActivity as Android does, with MusicService created and bound. */
    MainActivity launch() {
        service = Robolectric.buildService(MusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.get().onBind(null));
        opened = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        return (MainActivity) opened.get();
    }

    /** Starts the activity that the last startActivity call asked for. */
    @SuppressWarnings("unchecked")
    <T extends android.app.Activity> T open(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened = controller;
        idle(100);
        return controller.get();
    }

    /** Brings an activity back to the front, as when the screen above it closes. */
    static void comeBack(ActivityController<?> activity) {
        activity.pause().stop().restart().start().resume();
        idle(100);
    }

    /** The list of tab 0 to 3 of MainActivity's pager. */
    static RecyclerView tab(MainActivity activity, int position) {
        TabPagerAdapter adapter = (TabPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter();
        return adapter.getItem(position).getView().findViewById(R.id.recyclerView);
    }

    static String text(View view, int position, int id) {
        RecyclerView list = (RecyclerView) view;
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the media store still holds the row of that id. */
    boolean inStore(String id) {
        Uri row = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
        try (Cursor cursor = app.getContentResolver().query(row, null, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    /** Waits until a timer dialog's refreshing Timer has set the hint. */
    static void waitForHint(TextView input) throws InterruptedException {
        for (int i = 0; i < 40 && input.getHint() == null; i++) {
            Thread.sleep(50);
            idle(0);
        }
    }

    /** Whether a closed timer dialog's hint stays as it is while the sleep timer runs on. */
    static boolean hintStays(TextView input) throws InterruptedException {
        String hint = input.getHint().toString();
        idle(5_000);
        Thread.sleep(1_500);
        idle(0);
        return hint.equals(input.getHint().toString());
    }

    /** Whether MusicService's player holds the file of that song. */
    boolean plays(String title, String artist) {
        return DataSource.toDataSource(new File(app.getFilesDir(), title + "-" + artist + ".mp3").getPath())
                .equals(shadowOf(service.get().getPlayer()).getDataSource());
    }

    static void press(android.support.v7.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle(0);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void tap(RecyclerView list, int position) {
        touch(list, position, 50);
    }

    static void longPress(RecyclerView list, int position) {
        touch(list, position, 1000);
    }

    private static void touch(RecyclerView list, int position, long ms) {
        idle(50);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + 5;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(ms);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }
}
