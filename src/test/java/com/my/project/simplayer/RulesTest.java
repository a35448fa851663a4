/*
 * Checks the rules below the screens: DBHandler's defaults and its one-row tables, playlist rename
 * and delete, SongData's duration format, AdapterActivity's section labels, and selection toggling
 * in EditListActivity. Each test gets a new Phone, so the singletons start empty and no state
 * carries across tests.
 */
package com.my.project.simplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Phone phone = new Phone();
    private final DBHandler db = new DBHandler(phone.app, null);

    @Test
    public void databaseDefaultsBeforeAnythingIsSaved() {
        // With nothing saved the getters return these defaults, not null: "1" for type and order,
        // empty strings, and an empty song map.
        assertEquals("1", db.getTypeData());
        assertEquals("1", db.getSortControllData());
        assertEquals("", db.getLastSongPosition());
        assertTrue(db.getLastSongData().isEmpty());
        assertEquals("", db.getLastMyPlayListName());
        HashMap<String, String> equalizer = db.getEqualize();
        assertEquals("false", equalizer.get("button"));
        assertEquals("1500", equalizer.get("five"));
        HashMap<String, String> effects = db.getEqualizeData();
        assertEquals("0", effects.get("preset"));
        assertEquals("0", effects.get("virtual"));
    }

    @Test
    public void singleRowTablesKeepOnlyTheLastValue() {
        // Writing twice leaves one row holding the second call's values.
        db.setLastSong("1", null, null, "0", "A", "X", "L", "/a", "0");
        db.setLastSong("2", "7", null, "2", "B", "Y", "M", "/b", "3");
        db.setSortControll("2");
        db.setSortControll("3");
        db.setLastMyPLayListName("Road");
        db.setLastMyPLayListName("Rock");
        // The second setEqualize wins: button "false", band one "6", preset "2".
        db.setEqualize("true", "0", "10", "20", "1", "2", "3", "4", "5");
        db.setEqualize("false", "2", null, "30", "6", "7", "8", "9", "10");

        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "last_song"));
        assertEquals("B", db.getLastSongData().get("title"));
        assertEquals("7", db.getLastSongData().get("artist_id"));
        assertEquals("2", db.getTypeData());
        assertEquals("3", db.getLastSongPosition());
        assertEquals("3", db.getSortControllData());
        assertEquals("Rock", db.getLastMyPlayListName());
        assertEquals("6", db.getEqualize().get("one"));
        assertEquals("false", db.getEqualize().get("button"));
        // a null column reads back as "0"
        assertEquals("0", db.getEqualizeData().get("base"));
        assertEquals("2", db.getEqualizeData().get("preset"));
    }

    @Test
    public void playlistRowsFollowRenameAndDelete() {
        db.setListName("Road");
        db.setListName("Sea");
        db.setMyPlayList("Road", "1", "A", "X", "/a");
        db.setMyPlayList("Sea", "2", "B", "Y", "/b");
        // A rename touches the list-name table and the song table separately, so both calls are
        // needed. The renamed list keeps its place before Sea.
        db.setMyPlayListRename("Road", "Rock");
        db.setMySongListRename("Road", "Rock");
        assertEquals(Arrays.asList("Rock", "Sea"), db.getListData());
        assertEquals("A", db.getMyPlayList("Rock").get(0).get("title"));

        // Deleting likewise takes two calls, one for the name and one for its songs.
        db.deleteMyPlayList("Rock");
        db.deleteMyPlayListSong("Rock");
        assertEquals(Arrays.asList("Sea"), db.getListData());
        assertTrue(db.getMyPlayList("Rock").isEmpty());
        // getMyListCheck lists the song ids a playlist holds.
        assertEquals(Arrays.asList("2"), db.getMyListCheck("Sea"));
    }

    @Test
    public void timeDataShowsMinutesAndSecondsOrHours() {
        // Milliseconds are truncated to whole seconds, so 59,999 shows as 0:59. Under an hour the
        // format is m:ss; from an hour on it is h:mm:ss, e.g. 3,723,000 ms = 3,723 s = 1 h 2 min 3
        // s → "1:02:03".
        SongData songData = SongData.getInstance();
        assertEquals("0:00", songData.getTimeData(0));
        assertEquals("0:59", songData.getTimeData(59_999));
        assertEquals("1:05", songData.getTimeData(65_000));
        assertEquals("59:10", songData.getTimeData(3_550_000));
        assertEquals("1:00:00", songData.getTimeData(3_600_000));
        assertEquals("1:02:03", songData.getTimeData(3_723_000));
        assertEquals("2:15:40", songData.getTimeData(8_140_000));
    }

    @Test
    public void sectionLabelIsTheInitialConsonantOfAHangulTitle() {
        List<Data> songs = new ArrayList<>();
        // Covers a plain syllable, a double consonant, the last Hangul syllable, Latin text, a
        // non-Hangul letter, null and empty.
        for (String title : new String[]{"가", "까치", "힣", "apple", "Ö", null, ""}) {
            songs.add(new Data("1", "X", title, "L", "/a"));
        }
        AdapterActivity adapter = new AdapterActivity(phone.app, songs, 1);
        // Hangul titles map to their initial consonant, and ㄲ stays distinct from ㄱ.
        assertEquals("ㄱ", adapter.getSectionName(0));
        assertEquals("ㄲ", adapter.getSectionName(1));
        assertEquals("ㅎ", adapter.getSectionName(2));
        // A non-Hangul first character is returned as it is, case kept. A null or empty title
        // gives "".
        assertEquals("a", adapter.getSectionName(3));
        assertEquals("Ö", adapter.getSectionName(4));
        assertEquals("", adapter.getSectionName(5));
        assertEquals("", adapter.getSectionName(6));
    }

    @Test
    public void rowsOfAnEditListToggleTheirSelection() {
        List<Data> songs = new ArrayList<>();
        songs.add(new Data("1", "X", "A", "L", new File(phone.app.getFilesDir(), "a").getPath()));
        songs.add(new Data("2", "Y", "B", "L", new File(phone.app.getFilesDir(), "b").getPath()));
        // Each song path gets a real, empty file before the screen loads.
        for (Data song : songs) {
            new File(song.getPathId()).getParentFile().mkdirs();
            try {
                new File(song.getPathId()).createNewFile();
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        // The edit screen reads the list, its type and the selection flag from the SongData
        // singleton, alongside the intent extras.
        SongData.getInstance().setSongDataList(songs);
        SongData.getInstance().setSongListType(1);
        SongData.getInstance().setSelectedCheck(true);
        Intent intent = new Intent(phone.app, EditListActivity.class)
                .putExtra("song_data", "All Songs").putExtra("check", true).putExtra("type", "1");
        EditListActivity edit = Robolectric.buildActivity(EditListActivity.class, intent).setup().get();
        Phone.idle(100);
        RecyclerView rows = edit.findViewById(R.id.recyclerView);
        View first = rows.getLayoutManager().findViewByPosition(0);
        View second = rows.getLayoutManager().findViewByPosition(1);

        // The first row is clicked twice, so it toggles back off and only the second song stays
        // selected. A selected row takes the seekbar_progress color and an unselected one is
        // black.
        first.performClick();
        second.performClick();
        first.performClick();
        assertEquals(Arrays.asList("2/@/B/@/Y/@/" + songs.get(1).getPathId()), SongData.getInstance().getAddSongList());
        assertEquals(Color.BLACK, ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(edit.getResources().getColor(R.color.seekbar_progress), ((ColorDrawable) second.getBackground()).getColor());
    }
}
