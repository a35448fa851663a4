/*
 * Drives the player screen, its settings menu and the equalizer screen under Robolectric, then
 * reads back through DBHandler what they saved. Phone supplies three songs, the permissions and a
 * MusicService bound to MainActivity, and the tests act on that service's shadowed player. Idling
 * the main looper stands in for playback time.
 */
package com.my.project.simplayer;

import static com.my.project.simplayer.Phone.idle;
import static com.my.project.simplayer.Phone.press;
import static com.my.project.simplayer.Phone.tab;
import static com.my.project.simplayer.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;

import me.tankery.lib.circularseekbar.CircularSeekBar;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * JUnit builds a new test instance per test, so each test gets a new Phone. Phone resets the
     * singletons and registers the media store, and db reads the Application that phone holds.
     */
    private final Phone phone = new Phone();
    private final DBHandler db = new DBHandler(phone.app, null);

    /** Plays Zoo from the song list and opens the player screen by a tap on the mini player. */
    private InsidePlayActivity openPlayer() {
        MainActivity main = phone.withSongs().grant().launch();
        Phone.tap(tab(main, 0), 1);
        main.findViewById(R.id.mini_player).performClick();
        return phone.open(main, InsidePlayActivity.class);
    }

    @Test
    public void playerScreenFollowsTheServiceAndCyclesTheOrder() {
        InsidePlayActivity player = openPlayer();
        MusicService service = phone.service.get();
        // The pager page matches the tapped row, index 1 for Zoo.
        assertEquals(1, ((ViewPager) player.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("Zoo", text(player, R.id.play_song));
        assertEquals("Kim", text(player, R.id.play_singer));

        // Advances the main looper by 65 s of playback, so the bar and labels reflect about 1:05
        // into the song.
        idle(65_000);
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        assertEquals(Phone.DURATION, seekBar.getMax());
        // The bar may trail the service's position by up to 200 ms.
        assertTrue(service.getCurrentPosition() - seekBar.getProgress() <= 200);
        // DURATION is 200,000 ms, which is 200 s, shown as 3:20.
        assertEquals("3:20", text(player, R.id.end_time));
        // Builds the expected label from the bar itself. For 65,400 ms this gives 65 % 60 = 5, so
        // "1:05". The prefix "1:0" only holds while progress stays between 60,000 and 69,999 ms.
        assertEquals("1:0" + seekBar.getProgress() / 1000 % 60, text(player, R.id.start_time));

        player.findViewById(R.id.play_pause).performClick();
        assertFalse(service.getPlayingCheck());
        assertEquals(View.VISIBLE, player.findViewById(R.id.play_start).getVisibility());
        player.findViewById(R.id.play_start).performClick();
        assertTrue(service.getPlayingCheck());
        player.findViewById(R.id.play_next).performClick();
        // Next after Zoo in title order is 가나, and previous returns to Zoo.
        assertEquals("가나", text(player, R.id.play_song));
        player.findViewById(R.id.play_pre).performClick();
        assertEquals("Zoo", text(player, R.id.play_song));

        // The order mode is stored as "1", "2", "3". Each button hides itself and shows the next,
        // cycling order → shuffle → repeat-one → order.
        player.findViewById(R.id.play_order).performClick();
        assertEquals("2", db.getSortControllData());
        assertEquals(View.VISIBLE, player.findViewById(R.id.play_shuffle).getVisibility());
        player.findViewById(R.id.play_shuffle).performClick();
        assertEquals("3", db.getSortControllData());
        player.findViewById(R.id.play_repeat_one).performClick();
        assertEquals("1", db.getSortControllData());
        assertEquals(View.VISIBLE, player.findViewById(R.id.play_order).getVisibility());

        // The id of the playing song, read from the last_song row.
        String id = db.getLastSongData().get("id");
        player.findViewById(R.id.favorite_none).performClick();
        assertTrue(db.getMyListCheck(MainActivity.my_favorite_song).contains(id));
        assertEquals(View.VISIBLE, player.findViewById(R.id.favorite).getVisibility());
        player.findViewById(R.id.favorite).performClick();
        assertFalse(db.getMyListCheck(MainActivity.my_favorite_song).contains(id));

        // The fragment is taken before destroy, since the later check needs it. No message 0
        // pending afterwards means the refresh loop stopped with the activity.
        InsidePlayTab page = InsidePlayTab.getFragment();
        phone.opened.pause().stop().destroy();
        assertFalse(page.handler.hasMessages(0));
    }

    /**
     * Opens the settings dialog, clicks one of its items, and idles so the work that click posted
     * has run.
     */
    private Dialog playerMenu(InsidePlayActivity player, int item) {
        player.findViewById(R.id.play_setting).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(item).performClick();
        idle(0);
        return menu;
    }

    @Test
    public void playerMenuActsOnTheCurrentSong() throws InterruptedException {
        InsidePlayActivity player = openPlayer();
        // A snapshot of the playing song (Zoo), used to check what each menu item passes on.
        HashMap<String, String> song = db.getLastSongData();

        playerMenu(player, R.id.add_favorite);
        assertTrue(db.getMyListCheck(MainActivity.my_favorite_song).contains(song.get("id")));
        assertEquals(View.VISIBLE, player.findViewById(R.id.favorite).getVisibility());

        playerMenu(player, R.id.add_my_list);
        Intent edit = shadowOf(player).getNextStartedActivity();
        assertEquals(EditListActivity.class.getName(), edit.getComponent().getClassName());
        // Type "2" is the add-from-player mode of EditListActivity. The pending entry joins id,
        // title, artist and path with "/@/".
        assertEquals("2", edit.getStringExtra("type"));
        assertEquals(song.get("id") + "/@/Zoo/@/Kim/@/" + song.get("pathId"), SongData.getInstance().getAddSongList().get(0));

        playerMenu(player, R.id.ringtone);
        // The default ringtone now points at a media row the resolver types as audio/mp3.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_RINGTONE);
        assertEquals("audio/mp3", player.getContentResolver().getType(ringtone));

        playerMenu(player, R.id.equalizer);
        assertEquals(EqualizeActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        playerMenu(player, R.id.sleep_timer);
        AlertDialog timer = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) timer.findViewById(R.id.editText)).setText("3");
        press(timer, AlertDialog.BUTTON_POSITIVE);
        assertTrue(phone.service.get().getTimerCheck());
        // Reopening the dialog shows the time left as the hint. A Timer thread sets it, so
        // waitForHint sleeps in real time, up to 40 × 50 ms.
        playerMenu(player, R.id.sleep_timer);
        TextView left = ShadowDialog.getLatestDialog().findViewById(R.id.editText);
        Phone.waitForHint(left);
        ShadowDialog.getLatestDialog().dismiss();
        // After dismissal the hint must not change although the sleep timer keeps running.
        assertTrue(Phone.hintStays(left));
        // Three minutes plus a margin: the sleep timer must have paused playback.
        idle(180_500);
        assertFalse(phone.service.get().getPlayingCheck());
    }

    /**
     * The shadows stand in for the audio effect classes so EqualizeActivity can run on the JVM.
     */
    @Test
    @Config(shadows = {AudioEffects.Bass.class, AudioEffects.Virtual.class, AudioEffects.Bands.class})
    public void equalizerActsOnThePlayerAndKeepsItsSettings() {
        MainActivity main = phone.withSongs().grant().launch();
        shadowOf(main).clickMenuItem(R.id.menu_equalizer);
        ActivityController<EqualizeActivity> controller = Robolectric.buildActivity(EqualizeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        EqualizeActivity equalizer = controller.get();
        Switch on = equalizer.findViewById(R.id.switchButton);
        SeekBar band = equalizer.findViewById(R.id.seekBar1);
        // With nothing saved the switch is off and the band bars are disabled.
        assertFalse(on.isChecked());
        assertFalse(band.isEnabled());

        on.setChecked(true);
        assertTrue(band.isEnabled());
        assertEquals("true", db.getEqualize().get("button"));
        controller.pause().resume();
        band.setProgress(700);
        // Progress maps to a band level by subtracting 1500: 700 − 1500 = −800.
        assertEquals(-800, bands(equalizer).getBandLevel((short) 0));
        ((CircularSeekBar) equalizer.findViewById(R.id.base)).setProgress(300);
        // The settings are asserted only after destroy, when the saved values can be read back.
        controller.pause().stop().destroy();
        assertEquals("700", db.getEqualize().get("one"));
        assertEquals("300", db.getEqualizeData().get("base"));

        // A second instance with no intent must restore the saved switch and band from the
        // database.
        EqualizeActivity again = Robolectric.buildActivity(EqualizeActivity.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.switchButton)).isChecked());
        assertEquals(700, ((SeekBar) again.findViewById(R.id.seekBar1)).getProgress());
        Spinner presets = again.findViewById(R.id.spinner);
        assertEquals("Custom", presets.getItemAtPosition(0));
        ((Switch) again.findViewById(R.id.switchButton)).setChecked(false);
        // Switching off resets the band to level 0.
        assertEquals(0, bands(again).getBandLevel((short) 0));
    }

    /**
     * mEqualizer is private, so the test reads it by reflection. A missing field fails the test as
     * an AssertionError.
     */
    private static Equalizer bands(EqualizeActivity screen) {
        try {
            Field field = EqualizeActivity.class.getDeclaredField("mEqualizer");
            field.setAccessible(true);
            return (Equalizer) field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
