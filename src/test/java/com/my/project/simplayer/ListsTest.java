/*
 * Robolectric tests that drive the playlist, artist, album and song-editor screens with Phone's
 * helpers. Each test writes through the same DBHandler database the app reads. launch adds three
 * songs and a playlist "Road" before MainActivity starts. Every test checks both the database and
 * the rows the screens show. Tests that change lists through MenuDialog or MyPlayDialog call
 * waitForTimer, because the rows only change after the screens' polling has picked up the flags.
 */
package com.my.project.simplayer;

import static com.my.project.simplayer.Phone.idle;
import static com.my.project.simplayer.Phone.longPress;
import static com.my.project.simplayer.Phone.press;
import static com.my.project.simplayer.Phone.tab;
import static com.my.project.simplayer.Phone.tap;
import static com.my.project.simplayer.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own Phone and database
     * handle.
     */
    private final Phone phone = new Phone();
    private final DBHandler db = new DBHandler(phone.app, null);
    /**
     * These hold the ids that addSong returned. They are checked against playlist contents and
     * against the media store.
     */
    private String zoo, apple;

    /** Songs, and a playlist "Road" holding Zoo and Apple. */
    private MainActivity launch() {
        // Songs are added as Zoo, 가나, then Apple, while the screens show them sorted, with Apple
        // before Zoo.
        zoo = phone.addSong("Zoo", "Kim", 1, "Second", 20);
        // The numbers become the ids asserted later: artist Kim is "1", and album First is "10".
        phone.addSong("가나", "Lee", 2, "First", 10);
        apple = phone.addSong("Apple", "Kim", 1, "First", 10);
        db.setListName("Road");
        db.setMyPlayList("Road", zoo, "Zoo", "Kim", path("Zoo", "Kim"));
        db.setMyPlayList("Road", apple, "Apple", "Kim", path("Apple", "Kim"));
        return phone.grant().launch();
    }

    /**
     * The same title-artist.mp3 name in the files directory is what the tests delete, to make a
     * song's file go missing.
     */
    private String path(String title, String artist) {
        return new File(phone.app.getFilesDir(), title + "-" + artist + ".mp3").getPath();
    }

    /** The list page of InsidePlayActivity, as the last startActivity opened it. */
    private RecyclerView listPage(InsidePlayActivity screen) {
        // Page 0 of the pager adapter is the list page, and its view exists once the screen has
        // been built.
        ViewPager pager = screen.findViewById(R.id.viewPager);
        return ((InsidePagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.recyclerView);
    }

    /** Waits until the screens' polling timer has taken MenuDialog's flags, and for what it runs. */
    private static void waitForTimer() throws InterruptedException {
        // The loop waits up to 40 × 50 ms = 2 s for the flags to be taken. The sleep and idle
        // afterwards let the reload the timer started reach the rows.
        for (int i = 0; i < 40 && (MenuDialog.dialog_check || MenuDialog.dialog_task_check); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        idle(100);
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void playlistsTabAddsNamedListsAndOpensThem() {
        MainActivity main = launch();
        RecyclerView lists = tab(main, 1);
        // The "My Favorite" row comes first, and user lists follow.
        assertEquals(MainActivity.my_favorite_song, text(lists, 0, R.id.list_name));
        assertEquals("Road", text(lists, 1, R.id.list_name));

        // The first "Jazz" is added. The second "Jazz" and the favourites name are refused, which
        // leaves Road and Jazz in the database, three rows on screen, and the duplicate toast.
        for (String name : new String[]{"Jazz", "Jazz", MainActivity.my_favorite_song}) {
            ((View) lists.getParent()).findViewById(R.id.list_add_button).performClick();
            AlertDialog add = (AlertDialog) latest();
            ((TextView) add.findViewById(R.id.editText)).setText(name);
            press(add, AlertDialog.BUTTON_POSITIVE);
        }
        assertEquals(Arrays.asList("Road", "Jazz"), db.getListData());
        assertEquals(3, lists.getAdapter().getItemCount());
        assertEquals("This name already exists", ShadowToast.getTextOfLatestToast());

        // Tapping Road opens the list screen and stores the list name in SongData.
        tap(lists, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(InsidePlayActivity.class.getName(), open.getComponent().getClassName());
        // The default of 1 would fail here, so the assert proves the tap put 0 in the extra.
        assertEquals(0, open.getIntExtra("pager", 1));
        assertEquals("Road", SongData.getInstance().getSongData());

        // "My Favorite" has no menu
        Dialog before = latest();
        // The same latest dialog afterwards proves the long-press opened nothing.
        longPress(lists, 0);
        assertSame(before, latest());
    }

    @Test
    public void playlistDialogRenamesAndDeletesAList() throws InterruptedException {
        MainActivity main = launch();
        RecyclerView lists = tab(main, 1);

        longPress(lists, 1);
        assertEquals("Road", ((TextView) latest().findViewById(R.id.list_name)).getText().toString());
        latest().findViewById(R.id.rename).performClick();
        AlertDialog rename = (AlertDialog) latest();
        ((TextView) rename.findViewById(R.id.editText)).setText("Rock");
        press(rename, AlertDialog.BUTTON_POSITIVE);
        // Renaming moves the two songs from Road to Rock, which leaves Road empty.
        assertEquals(Arrays.asList("Rock"), db.getListData());
        assertEquals(2, db.getMyPlayList("Rock").size());
        assertEquals(0, db.getMyPlayList("Road").size());
        // The row label changes only after the polling reload.
        waitForTimer();
        assertEquals("Rock", text(lists, 1, R.id.list_name));

        longPress(lists, 1);
        // Delete needs no confirmation: the list and its songs go at once, and only the favourites
        // row stays.
        latest().findViewById(R.id.delete).performClick();
        assertTrue(db.getListData().isEmpty());
        assertEquals(0, db.getMyPlayList("Rock").size());
        waitForTimer();
        assertEquals(1, lists.getAdapter().getItemCount());
    }

    @Test
    public void listPageShowsThePlaylistAndPlaysFromIt() {
        MainActivity main = launch();
        tap(tab(main, 1), 1);
        // Brings up the InsidePlayActivity that the tap started.
        InsidePlayActivity screen = phone.open(main, InsidePlayActivity.class);
        RecyclerView songs = listPage(screen);
        assertEquals(2, songs.getAdapter().getItemCount());
        // The playlist page sorts its songs, so Apple is row 0 even though Zoo was added to Road
        // first.
        assertEquals("Apple", text(songs, 0, R.id.list_song));
        assertEquals("Zoo", text(songs, 1, R.id.list_song));

        // A tap on a song plays it and turns the pager to the player page, page 1.
        tap(songs, 1);
        assertTrue(phone.plays("Zoo", "Kim"));
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("Zoo", text(screen, R.id.play_song));
        // List type "1" and the list name are saved with the song.
        assertEquals("1", db.getTypeData());
        assertEquals("Road", db.getLastMyPlayListName());
        // In order, next from row 1 in two rows is floorMod(1 + 1, 2) = 0, which is Apple.
        phone.service.get().playNext();
        assertTrue(phone.plays("Apple", "Kim"));

        View page = (View) songs.getParent();
        page.findViewById(R.id.list_add_button).performClick();
        // Add opens the editor with check true, and delete opens it with check false. Each default
        // is the opposite value, so each assert proves the extra was set.
        assertTrue(shadowOf(screen).getNextStartedActivity().getBooleanExtra("check", false));
        page.findViewById(R.id.list_delete_button).performClick();
        assertFalse(shadowOf(screen).getNextStartedActivity().getBooleanExtra("check", true));

        // back from the editor, a song whose file is gone leaves the list and the media store
        new File(path("Zoo", "Kim")).delete();
        // Coming back resumes the screen, which drops the song whose file is gone from the rows
        // and from the media store.
        Phone.comeBack(phone.opened);
        assertEquals(1, songs.getAdapter().getItemCount());
        assertFalse(phone.inStore(zoo));
        assertTrue(phone.inStore(apple));
    }

    @Test
    public void artistsTabOpensAnArtistsSongsAndItsMenu() throws InterruptedException {
        MainActivity main = launch();
        RecyclerView artists = tab(main, 2);
        assertEquals(2, artists.getAdapter().getItemCount());
        assertEquals("Kim", text(artists, 0, R.id.list_singer));
        assertEquals("Lee", text(artists, 1, R.id.list_singer));

        tap(artists, 0);
        InsidePlayActivity screen = phone.open(main, InsidePlayActivity.class);
        RecyclerView songs = listPage(screen);
        assertEquals(2, songs.getAdapter().getItemCount());
        // Artist pages hide the add button.
        assertEquals(View.GONE, ((View) songs.getParent()).findViewById(R.id.list_add_button).getVisibility());
        tap(songs, 0);
        // Playing from an artist page saves type "2" and Kim's artist id "1".
        assertEquals("2", db.getTypeData());
        assertEquals("1", db.getLastSongData().get("artist_id"));

        // back from the long-press editor after Zoo's file went: the list and its taps hold Apple
        longPress(songs, 0);
        // The file is deleted while the editor is open, so the check happens on return.
        new File(path("Zoo", "Kim")).delete();
        Phone.comeBack(phone.opened);
        assertFalse(phone.inStore(zoo));
        assertEquals("Apple", text(songs, 0, R.id.list_song));
        tap(songs, 0);
        assertTrue(phone.plays("Apple", "Kim"));

        // Lee's menu on the artist tab has no delete entry.
        longPress(artists, 1);
        Dialog menu = latest();
        assertEquals("Lee", ((TextView) menu.findViewById(R.id.song_data)).getText().toString());
        assertEquals(View.GONE, menu.findViewById(R.id.delete).getVisibility());
        // Waits for the menu's flags to be taken before the test ends.
        waitForTimer();
    }

    @Test
    public void albumsTabOpensAnAlbumsSongsAndItsMenu() throws InterruptedException {
        MainActivity main = launch();
        RecyclerView albums = tab(main, 3);
        assertEquals(2, albums.getAdapter().getItemCount());
        assertEquals("First", text(albums, 0, R.id.list_song));
        assertEquals("Second", text(albums, 1, R.id.list_song));

        tap(albums, 0);
        InsidePlayActivity screen = phone.open(main, InsidePlayActivity.class);
        RecyclerView songs = listPage(screen);
        assertEquals(2, songs.getAdapter().getItemCount());
        tap(songs, 1);
        // Album pages save type "3", and album First saves its id "10".
        assertEquals("3", db.getTypeData());
        assertEquals("10", db.getLastSongData().get("album_id"));

        longPress(albums, 0);
        assertEquals("First", ((TextView) latest().findViewById(R.id.song_data)).getText().toString());
        waitForTimer();
    }

    @Test
    public void songMenuAddsAnArtistToFavouritesAndToAPlaylist() throws InterruptedException {
        MainActivity main = launch();
        // Adding Kim to favourites adds both of Kim's songs.
        longPress(tab(main, 2), 0);
        latest().findViewById(R.id.add_favorite).performClick();
        assertTrue(db.getMyListCheck(MainActivity.my_favorite_song).containsAll(Arrays.asList(zoo, apple)));
        waitForTimer();

        // A list named Kim is made first, so the picker shows favourites, Road and Kim as rows 0
        // to 2.
        db.setListName("Kim");
        longPress(tab(main, 2), 0);
        latest().findViewById(R.id.add_my_list).performClick();
        EditListActivity pick = phone.open(main, EditListActivity.class);
        RecyclerView lists = pick.findViewById(R.id.recyclerView);
        assertEquals("Kim", text(lists, 2, R.id.list_name));
        tap(lists, 2);
        // Picking Kim adds both of Kim's songs and closes the picker.
        assertEquals(2, db.getMyPlayList("Kim").size());
        assertTrue(pick.isFinishing());
        waitForTimer();
    }

    @Test
    public void songMenuSetsARingtoneAndDeletesASong() throws InterruptedException {
        MainActivity main = launch();
        // Long-pressing the first song opens the editor, and its check button opens the song menu
        // for Apple.
        longPress(tab(main, 0), 0);
        EditListActivity edit = phone.open(main, EditListActivity.class);
        edit.findViewById(R.id.list_add_check).performClick();
        Dialog menu = latest();
        assertEquals("Apple", ((TextView) menu.findViewById(R.id.song_data)).getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ringtone).getVisibility());
        menu.findViewById(R.id.ringtone).performClick();
        // The ringtone URI is resolved and its DATA column read, proving the ringtone points at
        // Apple's file.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE);
        try (Cursor row = main.getContentResolver().query(ringtone, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(path("Apple", "Kim"), row.getString(0));
        }
        waitForTimer();

        longPress(tab(main, 0), 1);
        edit = phone.open(main, EditListActivity.class);
        edit.findViewById(R.id.list_add_check).performClick();
        latest().findViewById(R.id.delete).performClick();
        // The wait comes before the press, so latest() returns the confirmation that the delete
        // led to.
        waitForTimer();
        press((AlertDialog) latest(), AlertDialog.BUTTON_POSITIVE);
        // Only Zoo, the second sorted row, loses its file.
        assertFalse(new File(path("Zoo", "Kim")).exists());
        assertTrue(new File(path("Apple", "Kim")).exists());
    }

    @Test
    public void editListAddsPickedSongsRemovesThemAndDeletesFiles() {
        MainActivity main = launch();
        // MainActivity's controller is kept so the test can come back to it at the end.
        ActivityController<?> start = phone.opened;
        shadowOf(main).clickMenuItem(R.id.menu_list);
        EditListActivity edit = phone.open(main, EditListActivity.class);
        RecyclerView rows = edit.findViewById(R.id.recyclerView);
        // The editor lists all three songs sorted; row 2 is 가나.
        assertEquals(3, rows.getAdapter().getItemCount());
        rows.getLayoutManager().findViewByPosition(2).performClick();
        // The check button turns the same RecyclerView into the list picker, where row 0 is the
        // favourites list.
        edit.findViewById(R.id.list_add_check).performClick();
        idle(0);
        assertEquals(MainActivity.my_favorite_song, text(rows, 0, R.id.list_name));
        tap(rows, 0);
        assertEquals(1, db.getMyPlayList(MainActivity.my_favorite_song).size());
        assertEquals("가나", db.getMyPlayList(MainActivity.my_favorite_song).get(0).get("title"));
        // Apple goes into favourites directly, so the removal below can be shown to touch only
        // Road.
        db.setMyPlayList(MainActivity.my_favorite_song, apple, "Apple", "Kim", path("Apple", "Kim"));

        tap(tab(main, 1), 1);
        InsidePlayActivity screen = phone.open(main, InsidePlayActivity.class);
        ((View) listPage(screen).getParent()).findViewById(R.id.list_delete_button).performClick();
        // Road's delete button opens the editor for that list, with Apple as row 0.
        edit = phone.open(screen, EditListActivity.class);
        rows = edit.findViewById(R.id.recyclerView);
        assertEquals("Apple", text(rows, 0, R.id.list_song));
        rows.getLayoutManager().findViewByPosition(0).performClick();
        edit.findViewById(R.id.list_add_check).performClick();
        // Removing Apple leaves Zoo in Road, while Apple stays in favourites.
        assertEquals(Arrays.asList(zoo), db.getMyListCheck("Road"));
        assertTrue(db.getMyListCheck(MainActivity.my_favorite_song).contains(apple));

        // The delete menu lists the songs sorted, so row 1 is Zoo. Confirming removes its file and
        // finishes the editor.
        shadowOf(main).clickMenuItem(R.id.menu_delete);
        edit = phone.open(main, EditListActivity.class);
        rows = edit.findViewById(R.id.recyclerView);
        rows.getLayoutManager().findViewByPosition(1).performClick();
        edit.findViewById(R.id.list_add_check).performClick();
        idle(0);
        press((AlertDialog) latest(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(path("Zoo", "Kim")).exists());
        assertTrue(edit.isFinishing());

        // back on the tabs, the deleted song's media row goes and the others stay
        Phone.comeBack(start);
        // After the return, Zoo's media row is gone and Apple's remains.
        assertFalse(phone.inStore(zoo));
        assertTrue(phone.inStore(apple));
    }
}
