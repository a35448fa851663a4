/*
 * Stores a music player's saved state in SQLite: playlist names, the songs in each playlist, the
 * last played song, the last opened playlist, a sort setting and the equalizer settings. Each
 * public method opens a writable database, does one read or write, and closes it before returning,
 * so no connection is kept between calls. The single-row tables are kept at one row by counting
 * rows first, then inserting when the table is empty and otherwise updating every row. The
 * playlist and song tables are linked only by the playlist name as text, so a rename or delete
 * changes just one table unless both matching methods are called. Getters return defaults when
 * nothing is stored.
 */
package com.my.project.simplayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class DBHandler extends SQLiteOpenHelper {

	/*
	 * DB データベース
	 * 
	 * TABLE テーブル
	 */
	private static String DATABASE_NAME = "chatRoom";
	/**
	 * Raising this value makes onUpgrade drop every table and build them again, so all stored
	 * playlists and settings are lost.
	 */
	private static int DATABASE_VERSION = 1;

	// Table --------------------------------------------------------

	// Create Table Name
	// 音楽リスト
	private String MY_LIST = "my_list";
	// 音楽データ
	private String MY_SONG = "my_song";
	// 最終位置の曲
	private String LAST_SONG = "last_song";
	// 最終位置の音楽リスト名
	private String LAST_MY_PLAY_LIST = "last_my_play_list";
	// リストソート
	private String SORT_CONTROL = "sort_control";
	// イコライザー
	private String EQUALIZE = "equalize";

	// Table Column
	// 音楽リスト
	private String LIST = "list";
	/**
	 * Holds a playlist's name, which is its only identity; the LIST column in every table is never
	 * set on insert, so SQLite assigns it as the row id.
	 */
	private String MY_LIST_DATA = "my_list_data";

	// 音楽データ
	private String MY_LIST_NAME = "my_list_name";
	/**
	 * Playlist name as text, matched exactly against the names stored in MY_LIST_DATA; it is the
	 * only link between a song row and its playlist.
	 */
	private String MY_ID = "my_id";
	private String MY_TITLE = "my_title";
	private String MY_ARTIST = "my_artist";
	private String MY_PATH_ID = "my_pathId";
	// 最終位置の曲
	private String LAST_SONG_ID = "last_song_id";
	private String LAST_ARTIST_ID = "last_artist_id";
	private String LAST_ALBUM_ID = "last_album_id";
	private String LAST_TAB_TYPE = "last_tab_type";
	private String LAST_SONG_TITLE = "last_song_title";
	private String LAST_SONG_ARTIST = "last_song_artist";
	private String LAST_SONG_ALBUM = "last_song_album";
	private String LAST_SONG_PATH_ID = "last_song_path_id";
	private String LAST_SONG_POSITION = "last_song_position";
	// 最終位置のマイプレイリスト
	private String LAST_MY_PLAY_LIST_NAME = "last_my_play_list_name";
	// リストソート
	private String SORT_CONTROL_DATA = "sort_control_data";
	// イコライザー
	private String EQUALIZE_BUTTON = "button";
	private String EQUALIZE_PRESET = "preset";
	private String EQUALIZE_BASE = "base";
	private String EQUALIZE_VIRTUAL = "vir";
	/**
	 * The five band columns are stored as text; getEqualize falls back to "1500" for each when the
	 * table has no row.
	 */
	private String SEEKBAR_ONE = "seekbar_one";
	private String SEEKBAR_TWO = "seekbar_two";
	private String SEEKBAR_THREE = "seekbar_three";
	private String SEEKBAR_FOUR = "seekbar_four";
	private String SEEKBAR_FIVE = "seekbar_five";

	// Constructor ----------------------------------------------------

	public DBHandler(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}

	// DB作成
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column except the integer key is TEXT, so numbers such as the playback position or
		// band levels are stored and returned as strings.
		db.execSQL("CREATE TABLE " + MY_LIST
				+ "(" + LIST + " INTEGER PRIMARY KEY" + ", "
				+ MY_LIST_DATA + " TEXT)");
		db.execSQL("CREATE TABLE " + MY_SONG
				+ "(" + LIST + " INTEGER PRIMARY KEY" + ", "
				+ MY_LIST_NAME + " TEXT" + ", "
				+ MY_ID + " TEXT" + ", "
				+ MY_TITLE + " TEXT" + ", "
				+ MY_ARTIST + " TEXT" + ", "
				+ MY_PATH_ID + " TEXT)");
		db.execSQL("CREATE TABLE " + LAST_SONG
				+ "(" + LIST + " INTEGER PRIMARY KEY" + ", "
				+ LAST_SONG_ID + " TEXT" + ", "
				+ LAST_ARTIST_ID + " TEXT" + ", "
				+ LAST_ALBUM_ID + " TEXT" + ", "
				+ LAST_TAB_TYPE + " TEXT" + ", "
				+ LAST_SONG_TITLE + " TEXT" + ", "
				+ LAST_SONG_ARTIST + " TEXT" + ", "
				+ LAST_SONG_ALBUM + " TEXT" + ", "
				+ LAST_SONG_PATH_ID + " TEXT" + ", "
				+ LAST_SONG_POSITION + " TEXT)");
		db.execSQL("CREATE TABLE " + LAST_MY_PLAY_LIST
				+ "(" + LIST + " INTEGER PRIMARY KEY" + ", "
				+ LAST_MY_PLAY_LIST_NAME + " TEXT)");
		db.execSQL("CREATE TABLE " + SORT_CONTROL
				+ "(" + LIST + " INTEGER PRIMARY KEY" + ", "
				+ SORT_CONTROL_DATA + " TEXT)");
		db.execSQL("CREATE TABLE " + EQUALIZE
				+ "(" + LIST + " INTEGER PRIMARY KEY" + ", "
				+ EQUALIZE_BUTTON + " TEXT" + ", "
				+ EQUALIZE_PRESET + " TEXT" + ", "
				+ EQUALIZE_BASE + " TEXT" + ", "
				+ EQUALIZE_VIRTUAL + " TEXT" + ", "
				+ SEEKBAR_ONE + " TEXT" + ", "
				+ SEEKBAR_TWO + " TEXT" + ", "
				+ SEEKBAR_THREE + " TEXT" + ", "
				+ SEEKBAR_FOUR + " TEXT" + ", "
				+ SEEKBAR_FIVE + " TEXT)");
	}

	// リセット
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed.
		db.execSQL("DROP TABLE IF EXISTS " + MY_LIST);
		db.execSQL("DROP TABLE IF EXISTS " + MY_SONG);
		db.execSQL("DROP TABLE IF EXISTS " + LAST_SONG);
		db.execSQL("DROP TABLE IF EXISTS " + LAST_MY_PLAY_LIST);
		db.execSQL("DROP TABLE IF EXISTS " + SORT_CONTROL);
		db.execSQL("DROP TABLE IF EXISTS " + EQUALIZE);
		// Create tables again
		onCreate(db);
	}

	// インサート --------------------------------------------------------------------------

	// 音楽リスト
	public void setListName(String list_name) {
		// No uniqueness check is made: adding a name that is already stored creates a second row,
		// and getListData then returns that name twice.
		ContentValues values = new ContentValues();
		values.put(MY_LIST_DATA, list_name);
		SQLiteDatabase db = getWritableDatabase();
		db.insert(MY_LIST, null, values);
		db.close();
	}

	// 音楽データ
	public void setMyPlayList(String list_name, String id, String title, String artist, String pathId) {
		// Adds one song row to the named playlist; the same id can be added again, so callers can
		// use getMyListCheck to see which ids the list already holds.
		ContentValues values = new ContentValues();
		SQLiteDatabase db = getWritableDatabase();
		values.put(MY_LIST_NAME, list_name);
		values.put(MY_ID, id);
		values.put(MY_TITLE, title);
		values.put(MY_ARTIST, artist);
		values.put(MY_PATH_ID, pathId);
		db.insert(MY_SONG, null, values);
		String selectMyPlayList = "SELECT * FROM " + MY_SONG;
		db.rawQuery(selectMyPlayList, null).close();
		db.close();
	}

	// 最終位置
	public void setLastSong(String id, String artist_id, String album_id, String type, String title, String artist, String album, String pathId, String position) {
		ContentValues values = new ContentValues();
		values.put(LAST_SONG_ID, id);
		values.put(LAST_ARTIST_ID, artist_id);
		values.put(LAST_ALBUM_ID, album_id);
		values.put(LAST_TAB_TYPE, type);
		values.put(LAST_SONG_TITLE, title);
		values.put(LAST_SONG_ARTIST, artist);
		values.put(LAST_SONG_ALBUM, album);
		values.put(LAST_SONG_PATH_ID, pathId);
		values.put(LAST_SONG_POSITION, position);
		SQLiteDatabase db = getWritableDatabase();
		String selectMyPlayList = "SELECT * FROM " + LAST_SONG;
		// The row count decides between insert and update, which keeps this table at one row.
		Cursor c = db.rawQuery(selectMyPlayList, null);
		if(c.getCount() == 0){
			db.insert(LAST_SONG, null, values);
		}else{
			// A null where clause updates every row; since rows are only inserted into an empty
			// table, this rewrites the single stored row.
			db.update(LAST_SONG, values, null, null);
		}
		c.close();
		db.close();
	}

	// 最終位置のマイプレイリスト
	public void setLastMyPLayListName(String play_list_name) {
		// Follows the same count-then-insert-or-update pattern as setLastSong, so only one
		// playlist name is kept.
		ContentValues values = new ContentValues();
		values.put(LAST_MY_PLAY_LIST_NAME, play_list_name);
		SQLiteDatabase db = getWritableDatabase();
		String selectMyPlayList = "SELECT * FROM " + LAST_MY_PLAY_LIST;
		Cursor c = db.rawQuery(selectMyPlayList, null);
		if(c.getCount() == 0){
			db.insert(LAST_MY_PLAY_LIST, null, values);
		}else{
			db.update(LAST_MY_PLAY_LIST, values, null, null);
		}
		c.close();
		db.close();

	}

	// ソート
	public void setSortControll(String sort_data) {
		// Same one-row pattern; getSortControllData returns "1" when no value is stored.
		ContentValues values = new ContentValues();
		values.put(SORT_CONTROL_DATA, sort_data);
		SQLiteDatabase db = getWritableDatabase();
		String selectMyPlayList = "SELECT * FROM " + SORT_CONTROL;
		Cursor c = db.rawQuery(selectMyPlayList, null);
		if(c.getCount() == 0){
			db.insert(SORT_CONTROL, null, values);
		}else{
			db.update(SORT_CONTROL, values, null, null);
		}
		c.close();
		db.close();
	}

	// イコライザー
	public void setEqualize(String buttonColor, String preset, String seekBaseBarData, String seekVirtualBarData, String one, String two, String three, String four, String five) {
		// All nine settings are written together, so saving the bands also overwrites preset, base
		// and virtual with whatever the caller passes.
		ContentValues values = new ContentValues();
		values.put(EQUALIZE_BUTTON, buttonColor);
		values.put(EQUALIZE_PRESET, preset);
		values.put(EQUALIZE_BASE, seekBaseBarData);
		values.put(EQUALIZE_VIRTUAL, seekVirtualBarData);

		values.put(SEEKBAR_ONE, one);
		values.put(SEEKBAR_TWO, two);
		values.put(SEEKBAR_THREE, three);
		values.put(SEEKBAR_FOUR, four);
		values.put(SEEKBAR_FIVE, five);
		SQLiteDatabase db = getWritableDatabase();
		String selectMyPlayList = "SELECT * FROM " + EQUALIZE;
		Cursor c = db.rawQuery(selectMyPlayList, null);
		if(c.getCount() == 0){
			db.insert(EQUALIZE, null, values);
		}else{
			db.update(EQUALIZE, values, null, null);
		}
		c.close();
		db.close();
	}

	// update ------------------------------------------------------------------------------

	// マイプレイリスト名変更
	public void setMyPlayListRename(String old_name, String new_name) {
		ContentValues values = new ContentValues();
		SQLiteDatabase db = getWritableDatabase();
		values.put(MY_LIST_DATA, new_name);
		// Changes every playlist row whose name equals old_name exactly; song rows keep the old
		// name until setMySongListRename runs with the same pair.
		db.update(MY_LIST, values, MY_LIST_DATA + " = ?", new String[] {old_name});
		String selectMyPlayList = "SELECT * FROM " + MY_LIST;
		db.rawQuery(selectMyPlayList, null).close();
		db.close();
	}

	// マイプレイリスト名変更があった場合の設定
	public void setMySongListRename(String old_name, String new_name) {
		ContentValues values = new ContentValues();
		SQLiteDatabase db = getWritableDatabase();
		values.put(MY_LIST_NAME, new_name);
		// Moves all song rows from old_name to new_name so they stay attached to the renamed
		// playlist.
		db.update(MY_SONG, values, MY_LIST_NAME + " = ?", new String[] {old_name});
		String selectMyPlayList = "SELECT * FROM " + MY_SONG;
		db.rawQuery(selectMyPlayList, null).close();
		db.close();
	}

	// get --------------------------------------------------------------------------------

	// マイプレイリスト
	public ArrayList<String> getListData() {
		String selectMyPlayList = "SELECT * FROM " + MY_LIST;

		ArrayList<String> list_data = new ArrayList<String>();
		// A writable database is opened even for reads, as in every getter here.
		SQLiteDatabase db = getWritableDatabase();
		try {
			Cursor c = db.rawQuery(selectMyPlayList, null);

			// ここでRead処理
			if (c.moveToFirst()) {
				do {
					// Passing values
					list_data.add(c.getString(c.getColumnIndex(MY_LIST_DATA)));
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			String error = String.valueOf(e);
			Log.e("cursor", error);
		}
		db.close();
		return list_data;
	}

	// マイプレイリスト
	public ArrayList<HashMap<String, String>> getMyPlayList(String name) {
		// The name is passed as a bound argument; String.valueOf turns a null name into the text
		// "null", so that case searches for a playlist literally named "null".
		String selectMyPlayList = "SELECT * FROM " + MY_SONG + " WHERE " + MY_LIST_NAME + " = ?";

		SQLiteDatabase db = getWritableDatabase();
		ArrayList<HashMap<String, String>> songData = new ArrayList<HashMap<String, String>>();
		try {
			Cursor c = db.rawQuery(selectMyPlayList, new String[] {String.valueOf(name)});
			// ここでRead処理
			if (c.moveToFirst()) {
				do {
					// Each row becomes a map with the keys id, title, artist and pathId; the
					// playlist name and row id are not included.
					HashMap<String, String> map = new HashMap<String, String>();
					String id = c.getString(c.getColumnIndex(MY_ID));
					String title = c.getString(c.getColumnIndex(MY_TITLE));
					String artist = c.getString(c.getColumnIndex(MY_ARTIST));
					String pathId = c.getString(c.getColumnIndex(MY_PATH_ID));

					map.put("id", id);
					map.put("title", title);
					map.put("artist", artist);
					map.put("pathId", pathId);

					songData.add(map);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			String error = String.valueOf(e);
			Log.e("cursor", error);
		}
		db.close();
		return songData;
	}

	// マイプレイリスト内の曲確認
	public ArrayList<String> getMyListCheck(String name) {
		// Returns only the song ids in the named playlist, for checking whether a song is already
		// in it.
		String selectMyPlayList = "SELECT * FROM " + MY_SONG + " WHERE " + MY_LIST_NAME + " = ?";

		SQLiteDatabase db = getWritableDatabase();
		ArrayList<String> songData = new ArrayList<String>();
		try {
			Cursor c = db.rawQuery(selectMyPlayList, new String[] {String.valueOf(name)});
			// ここでRead処理
			if (c.moveToFirst()) {
				do {
					String id = c.getString(c.getColumnIndex(MY_ID));
					songData.add(id);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			String error = String.valueOf(e);
			Log.e("cursor", error);
		}
		db.close();
		return songData;
	}

	// 最終位置
	public String getLastSongPosition() {
		String selectMyPlayList = "SELECT * FROM " + LAST_SONG;

		SQLiteDatabase db = getWritableDatabase();
		String position = "";
		// The query runs before the try, so a failure here is thrown to the caller; only errors
		// while reading the row are logged.
		Cursor c = db.rawQuery(selectMyPlayList, null);
		try {
			// ここでRead処理
			if (c.moveToFirst()) {
				// Returns "" when no row exists, otherwise the stored text as saved by
				// setLastSong.
				position = c.getString(c.getColumnIndex(LAST_SONG_POSITION));
			}
			c.close();
		} catch (Exception e) {
			String error = String.valueOf(e);
			Log.e("cursor", error);
		}
		db.close();
		return position;

	}

	// 最終位置のデータ
	public HashMap<String, String> getLastSongData() {
		String selectMyPlayList = "SELECT * FROM " + LAST_SONG;

		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery(selectMyPlayList, null);
		// With no stored row the map stays empty; tab type and position are not included and come
		// from getTypeData and getLastSongPosition.
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			// ここでRead処理
			if (c.moveToFirst()) {
				String id = c.getString(c.getColumnIndex(LAST_SONG_ID));
				String artist_id = c.getString(c.getColumnIndex(LAST_ARTIST_ID));
				String album_id = c.getString(c.getColumnIndex(LAST_ALBUM_ID));
				String title = c.getString(c.getColumnIndex(LAST_SONG_TITLE));
				String artist = c.getString(c.getColumnIndex(LAST_SONG_ARTIST));
				String album = c.getString(c.getColumnIndex(LAST_SONG_ALBUM));
				String pathId = c.getString(c.getColumnIndex(LAST_SONG_PATH_ID));
				map.put("id", id);
				map.put("artist_id", artist_id);
				map.put("album_id", album_id);
				map.put("title", title);
				map.put("artist", artist);
				map.put("album", album);
				map.put("pathId", pathId);
			}
			c.close();
		} catch (Exception e) {
			String error = String.valueOf(e);
			Log.e("cursor", error);
		}
		db.close();
		return map;
	}

	// 最終タブ種別
	public String getTypeData() {
		String selectMyPlayList = "SELECT * FROM " + LAST_SONG;

		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery(selectMyPlayList, null);
		String tab_type = "";
		try {
			// ここでRead処理
			if (c.moveToFirst()) {
				tab_type = c.getString(c.getColumnIndex(LAST_TAB_TYPE));
			}
			c.close();
		} catch (Exception e) {
			String error = String.valueOf(e);
			Log.e("cursor", error);
		}
		db.close();
		// An empty result, including the case of no stored row, becomes the default tab type "1".
		if (tab_type.length() == 0) {
			tab_type = "1";
		}
		return tab_type;
	}

	// 最終位置のマイプレイリスト
	public String getLastMyPlayListName() {
		String selectMyPlayList = "SELECT * FROM " + LAST_MY_PLAY_LIST;

		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery(selectMyPlayList, null);
		// Returns "" when no playlist name has been saved; unlike the getters above, a read error
		// is not caught.
		String data = "";
		if (c.moveToFirst()) {
			data = c.getString(c.getColumnIndex(LAST_MY_PLAY_LIST_NAME));
		}
		c.close();
		db.close();
		return data;
	}

	// ソート
	public String getSortControllData() {
		String selectMyPlayList = "SELECT * FROM " + SORT_CONTROL;

		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery(selectMyPlayList, null);
		String data = "";
		if (c.moveToFirst()) {
			data = c.getString(c.getColumnIndex(SORT_CONTROL_DATA));
		}
		c.close();
		db.close();
		// Both a null column and no row give the default "1".
		if (data == null || data.length() == 0) {
			data = "1";
		}
		return data;
	}

	// イコライザー
	public HashMap<String, String> getEqualize() {
		String selectMyPlayList = "SELECT * FROM " + EQUALIZE;

		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery(selectMyPlayList, null);
		HashMap<String, String> map = new HashMap<String, String>();
		if (c.moveToFirst()) {
			String select_button = c.getString(c.getColumnIndex(EQUALIZE_BUTTON));
			String one = c.getString(c.getColumnIndex(SEEKBAR_ONE));
			String two = c.getString(c.getColumnIndex(SEEKBAR_TWO));
			String three = c.getString(c.getColumnIndex(SEEKBAR_THREE));
			String four = c.getString(c.getColumnIndex(SEEKBAR_FOUR));
			String five = c.getString(c.getColumnIndex(SEEKBAR_FIVE));

			map.put("button", select_button);

			map.put("one", one);
			map.put("two", two);
			map.put("three", three);
			map.put("four", four);
			map.put("five", five);
		}
		c.close();
		db.close();
		// Defaults apply only when there is no row: then button is "false" and each band "1500". A
		// stored row with null columns still puts its keys, so those values come back as null.
		if (map.size() == 0) {
			map.put("button", "false");

			map.put("one", "1500");
			map.put("two", "1500");
			map.put("three", "1500");
			map.put("four", "1500");
			map.put("five", "1500");
		}
		return map;
	}

	// イコライザープリセット
	public HashMap<String, String> getEqualizeData() {
		String selectMyPlayList = "SELECT * FROM " + EQUALIZE;

		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery(selectMyPlayList, null);
		HashMap<String, String> map = new HashMap<String, String>();
		String preset = "";
		String base = "";
		String vir = "";
		if (c.moveToFirst()) {
			preset = c.getString(c.getColumnIndex(EQUALIZE_PRESET));
			base = c.getString(c.getColumnIndex(EQUALIZE_BASE));
			vir = c.getString(c.getColumnIndex(EQUALIZE_VIRTUAL));

			map.put("preset", preset);
			map.put("base", base);
			map.put("virtual", vir);
		}
		c.close();
		db.close();

		// Reading back from the map treats a missing row and a null column the same, so either one
		// yields "0"; note the output key is "virtual" while the column is "vir".
		preset = map.get("preset");
		base = map.get("base");
		vir = map.get("virtual");
		if (preset == null) {
			preset = "0";
		}
		if (base == null) {
			base = "0";
		}
		if (vir == null) {
			vir = "0";
		}

		map.put("preset", preset);
		map.put("base", base);
		map.put("virtual", vir);

		return map;
	}


	// delete ---------------------------------------------------------------------

	// プレイリスト
	public void deleteMyPlayList(String data) {
		String selectMyPlayList = "SELECT * FROM " + MY_LIST;
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery(selectMyPlayList, null);
		// Removes every playlist row with this name; the playlist's songs stay in MY_SONG until
		// deleteMyPlayListSong runs with the same name.
		if (c.moveToFirst()) {
			db.delete(MY_LIST, MY_LIST_DATA + " = ?", new String[] {String.valueOf(data)});
		}
		c.close();
		db.close();
	}

	// プレイリスト内
	public void deleteMyPlayListSong(String list_name) {
		String selectMyPlayList = "SELECT * FROM " + MY_SONG;
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery(selectMyPlayList, null);
		if (c.moveToFirst()) {
			// Deletes all songs of the named playlist in one statement, whatever their ids.
			db.delete(MY_SONG, MY_LIST_NAME + " = ?", new String[] {String.valueOf(list_name)});
		}
		c.close();
		db.close();
	}

	// プレイリストの曲単体
	public void deleteMySong(String list_name, String my_id) {
		String selectMyPlayList = "SELECT * FROM " + MY_SONG + " WHERE " + MY_LIST_NAME + " = ?";
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery(selectMyPlayList, new String[] {String.valueOf(list_name)});
		if (c.moveToFirst()) {
			// Both name and id must match, so if the same song was added twice to this list, both
			// rows are removed.
			db.delete(MY_SONG, MY_LIST_NAME + " = ? AND " + MY_ID + " = ?", new String[] {String.valueOf(list_name), String.valueOf(my_id)});
		}
		c.close();
		db.close();
	}

}
