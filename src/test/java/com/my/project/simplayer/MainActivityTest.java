/*
 * Robolectric tests of MainActivity's launch, with and without permissions, and of its song tab.
 * They also test MusicService as it is reached from the mini player, the saved play mode, the
 * sleep timer and the notification. Phone's withSongs gives three songs, sorted on screen as
 * Apple, Zoo and 가나. Saved state is written through DBHandler before launch wherever a test needs
 * a last song.
 */
package com.my.project.simplayer;

import static com.my.project.simplayer.Phone.idle;
import static com.my.project.simplayer.Phone.press;
import static com.my.project.simplayer.Phone.tab;
import static com.my.project.simplayer.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Phone phone = new Phone();

    @Test
    public void launchShowsTabsAndTheLastSong() {
        // The arguments follow setLastSong's order: id "2", artist id "1", list type "2", and
        // position "1". Type 2 is why the pager opens on tab 2.
        new DBHandler(phone.app, null).setLastSong("2", "1", null, "2", "Zoo", "Kim", "Second", "/x", "1");
        MainActivity activity = phone.withSongs().grant().launch();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("노래", tabs.getTabAt(0).getText());
        assertEquals("재생 목록", tabs.getTabAt(1).getText());
        assertEquals("아티스트", tabs.getTabAt(2).getText());
        assertEquals("앨범", tabs.getTabAt(3).getText());
        // Row count equals the three songs from withSongs.
        assertEquals(3, tab(activity, 0).getAdapter().getItemCount());
        // the tab of the last played list type
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        // Launch both starts and binds MusicService.
        assertNotNull(SongData.getInstance().getService());
        assertEquals(MusicService.class.getName(), shadowOf(phone.app).getNextStartedService().getComponent().getClassName());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification channel exists right after launch, before anything plays.
        assertNotNull(manager.getNotificationChannel("channel_id"));
        // The mini player shows the saved song before anything plays.
        assertEquals("Zoo", text(activity, R.id.mini_play_song));
        assertEquals("Kim", text(activity, R.id.mini_play_singer));
    }

    @Test
    public void launchWithoutPermissionsAsksForThem() {
        // Without grant, launch asks for permissions with request code 3 and builds no pages yet.
        MainActivity activity = phone.withSongs().launch();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(pager.getAdapter());

        // Even a denied result builds the four tab pages.
        activity.onRequestPermissionsResult(3, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void songListHoldsEachExistingFileSortedWithSectionLabels() {
        phone.withSongs();
        String gone = phone.addSong("Gone", "Kim", 1, "First", 10);
        // Gone's file is removed before launch, so the song tab drops it and deletes its media
        // store row.
        new java.io.File(phone.app.getFilesDir(), "Gone-Kim.mp3").delete();
        MainActivity activity = phone.grant().launch();

        RecyclerView songs = tab(activity, 0);
        AdapterActivity adapter = (AdapterActivity) songs.getAdapter();
        assertEquals(3, adapter.getItemCount());
        assertFalse(phone.inStore(gone));
        // Latin titles sort before Hangul.
        assertEquals("Apple", text(songs, 0, R.id.list_song));
        assertEquals("Zoo", text(songs, 1, R.id.list_song));
        assertEquals("가나", text(songs, 2, R.id.list_song));
        assertEquals("Lee", text(songs, 2, R.id.list_singer));
        // Section labels use the first letter, and for Hangul the initial consonant: 가나 gets ㄱ.
        assertEquals("A", adapter.getSectionName(0));
        assertEquals("ㄱ", adapter.getSectionName(2));
    }

    @Test
    public void tapOnASongPlaysItAndSavesIt() {
        MainActivity activity = phone.withSongs().grant().launch();
        // Row 1 is Zoo.
        Phone.tap(tab(activity, 0), 1);

        assertTrue(phone.service.get().getPlayingCheck());
        assertTrue(phone.plays("Zoo", "Kim"));
        assertEquals("Zoo", text(activity, R.id.mini_play_song));
        assertEquals("Kim", text(activity, R.id.mini_play_singer));
        assertEquals(View.GONE, activity.findViewById(R.id.mini_play_play).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mini_play_pause).getVisibility());
        DBHandler db = new DBHandler(phone.app, null);
        HashMap<String, String> last = db.getLastSongData();
        assertEquals("Zoo", last.get("title"));
        assertEquals("Second", last.get("album"));
        assertTrue(last.get("pathId").endsWith("Zoo-Kim.mp3"));
        // All-songs playback saves list type "0" and row position "1".
        assertEquals("0", db.getTypeData());
        assertEquals("1", db.getLastSongPosition());
    }

    @Test
    public void miniPlayerButtonsControlTheService() {
        MainActivity activity = phone.withSongs().grant().launch();
        MusicService service = phone.service.get();
        Phone.tap(tab(activity, 0), 0);
        // Idling 3 s lets the play position move before the pause.
        idle(3000);

        activity.findViewById(R.id.mini_play_pause).performClick();
        assertFalse(service.getPlayingCheck());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mini_play_play).getVisibility());
        int paused = service.getCurrentPosition();
        activity.findViewById(R.id.mini_play_play).performClick();
        assertTrue(service.getPlayingCheck());
        // Play after pause resumes the prepared player at the position where it stopped.
        assertEquals(paused, service.getCurrentPosition());

        // Next from row 0 is Zoo. Previous twice goes 1 → 0 → floorMod(-1, 3) = 2, which is 가나.
        activity.findViewById(R.id.mini_play_next).performClick();
        assertEquals("Zoo", text(activity, R.id.mini_play_song));
        activity.findViewById(R.id.mini_play_pre).performClick();
        activity.findViewById(R.id.mini_play_pre).performClick();
        // previous wraps from the first row to the last
        assertEquals("가나", text(activity, R.id.mini_play_song));

        activity.findViewById(R.id.mini_player).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InsidePlayActivity.class.getName(), intent.getComponent().getClassName());
        // The default of 0 would fail, so the assert proves the mini player asks for page 1.
        assertEquals(1, intent.getIntExtra("pager", 0));
    }

    @Test
    public void playAfterLaunchResumesTheSavedSong() {
        // Saved position "4" fits no row of the three songs. playStart therefore falls through to
        // the restored song and plays its file.
        new DBHandler(phone.app, null).setLastSong("9", null, null, "1", "Zoo", "Kim", "Second",
                phone.app.getFilesDir() + "/Zoo-Kim.mp3", "4");
        MainActivity activity = phone.withSongs().grant().launch();
        activity.findViewById(R.id.mini_play_play).performClick();
        assertTrue(phone.plays("Zoo", "Kim"));
        assertEquals("Zoo", text(activity, R.id.mini_play_song));
    }

    @Test
    public void playOrderFollowsTheSavedMode() {
        MainActivity activity = phone.withSongs().grant().launch();
        MusicService service = phone.service.get();
        DBHandler db = new DBHandler(phone.app, null);
        // Row 2 is 가나, the last row.
        Phone.tap(tab(activity, 0), 2);

        // in order: the end of the last song wraps to the first row
        idle(Phone.DURATION + 500);
        // Once the song ends, in-order mode wraps to row 0.
        assertEquals("Apple", text(activity, R.id.mini_play_song));
        assertEquals("0", db.getLastSongPosition());

        // Repeat mode replays Apple when it ends, but playNext still moves on to Zoo.
        db.setSortControll("3");
        idle(Phone.DURATION + 500);
        assertEquals("Apple", text(activity, R.id.mini_play_song));
        assertTrue(service.getPlayingCheck());
        service.playNext();
        assertEquals("Zoo", text(activity, R.id.mini_play_song));

        // In shuffle, next takes the following entry of a permutation of three distinct rows. That
        // entry is never the current row, so the saved position changes on every call.
        db.setSortControll("2");
        for (int i = 0; i < 6; i++) {
            String before = db.getLastSongPosition();
            service.playNext();
            assertFalse(before.equals(db.getLastSongPosition()));
        }
    }

    @Test
    public void sleepTimerPausesPlaybackAndCanBeCancelled() throws InterruptedException {
        MainActivity activity = phone.withSongs().grant().launch();
        MusicService service = phone.service.get();
        Phone.tap(tab(activity, 0), 0);

        // Empty minutes start no timer, while "2" starts a two-minute one.
        press(timerDialog(activity, ""), AlertDialog.BUTTON_POSITIVE);
        assertFalse(service.getTimerCheck());
        press(timerDialog(activity, "2"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(service.getTimerCheck());
        // At 60 s the timer is halfway, so music still plays.
        idle(60_000);
        assertTrue(service.getPlayingCheck());
        AlertDialog running = timerDialog(activity, "");
        TextView input = running.findViewById(R.id.editText);
        // While the timer runs, the dialog's hint shows the seconds left.
        Phone.waitForHint(input);
        assertEquals(String.valueOf(service.getTime()), input.getHint().toString());
        running.dismiss();
        assertTrue(Phone.hintStays(input));
        // A further 61 s passes the 120 s mark, so the timer has paused playback and cleared its
        // flag.
        idle(61_000);
        assertFalse(service.getPlayingCheck());
        assertFalse(service.getTimerCheck());

        // playStart resumes the prepared song before a new one-minute timer starts.
        service.playStart();
        press(timerDialog(activity, "1"), AlertDialog.BUTTON_POSITIVE);
        // The negative button cancels the running timer, so music is still playing after 120 s.
        press(timerDialog(activity, ""), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(service.getTimerCheck());
        idle(120_000);
        assertTrue(service.getPlayingCheck());
    }

    /**
     * Opens the timer menu item and types the minutes, but leaves the button press to the caller.
     */
    private static AlertDialog timerDialog(MainActivity activity, String minutes) {
        shadowOf(activity).clickMenuItem(R.id.menu_timer);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.editText)).setText(minutes);
        return dialog;
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsReachTheService() throws InterruptedException {
        MainActivity activity = phone.withSongs().grant().launch();
        MusicService service = phone.service.get();
        Phone.tap(tab(activity, 0), 0);

        // Playing a song puts the service in the foreground with the notification_player layout.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.layout.notification_player, notification.contentView.getLayoutId());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The posted notification with id 834 may show up later, so the test polls for up to 50 ×
        // 50 ms.
        for (int i = 0; i < 50 && shadowOf(manager).getNotification(834) == null; i++) {
            Thread.sleep(50);
            idle(0);
        }
        // Applying the RemoteViews to a parent inflates them, which lets the test read the title
        // and artist.
        View shown = shadowOf(manager).getNotification(834).contentView.apply(phone.app, new FrameLayout(phone.app));
        assertEquals("Apple", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertEquals("Kim", ((TextView) shown.findViewById(R.id.artist)).getText().toString());

        // Each action resolves to MusicService through the manifest's intent filters.
        for (String action : new String[]{"PLAY", "NEXT", "PRE", "CLOSE"}) {
            assertEquals(MusicService.class.getName(), phone.app.getPackageManager()
                    .resolveService(new Intent(action).setPackage(phone.app.getPackageName()), 0).serviceInfo.name);
        }
        // NEXT moves from Apple to Zoo.
        phone.service.withIntent(new Intent("NEXT")).startCommand(0, 1);
        assertEquals("Zoo", text(activity, R.id.mini_play_song));
        // PLAY toggles: the first PLAY pauses the playing song, and the second starts it again.
        phone.service.withIntent(new Intent("PLAY")).startCommand(0, 2);
        assertFalse(service.getPlayingCheck());
        phone.service.withIntent(new Intent("PLAY")).startCommand(0, 3);
        assertTrue(service.getPlayingCheck());
        // CLOSE pauses the song and takes the service out of the foreground.
        phone.service.withIntent(new Intent("CLOSE")).startCommand(0, 4);
        assertFalse(service.getPlayingCheck());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
