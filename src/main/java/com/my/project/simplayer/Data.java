/*
 * Holds one song or playlist entry, with the constructor used deciding which fields are set, and
 * also offers a lazily created shared instance that keeps references to the main activity, view
 * pager and music list tab.
 */
package com.my.project.simplayer;

import android.support.v4.view.ViewPager;

/*
 * データ
 */
public class Data {
	private String id;//音楽ID
	/**
	 * Only the six-argument constructor sets this; the other constructors leave it null.
	 */
	private String song_id;//リストの音楽ID
	private String title;//タイトル
	private String artist;//アーティスト
	private String album;//アルバム
	private String list_name;//プレイリスト
	private String pathId;//パスID

	// MainActivity
	private MainActivity mainActivity;

	// ViewPager
	private ViewPager viewPager;

	// MusicListTab
	private MusicListTab musicListTab;

	private static Data data;

	/**
	 * Private, so it can only be reached through getInstance; the shared instance therefore has
	 * all song fields null.
	 */
	private Data(){
		super();
	}

	/**
	 * インスタンスを取得.
	 */
	public static Data getInstance() {
		// Created on the first call and returned unchanged on every later call.
		if (data == null) {
			data = new Data();
		}
		return data;
	}

	// プレイリスト名
	public Data(String name){
		super();
		// Only the playlist name is set; every song field stays null.
		list_name = name;
	}

	// 全曲データ
	public Data(String id, String artist, String title, String album, String pathId){
		super();
		this.id = id;
		this.artist = artist;
		this.title = title;
		this.album = album;
		this.pathId = pathId;
	}

	// プレイリストの曲データ
	public Data(String id, String song_id, String artist, String title, String album, String pathId){
		super();
		this.id = id;
		this.song_id = song_id;
		this.artist = artist;
		this.title = title;
		this.album = album;
		this.pathId = pathId;
	}

	// 所有ID
	public String getID(){
		return id;
	}
	// リスト所有ID
	public String getSongID(){
		return song_id;
	}

	// アルバム
	public String getAlbum(){
		return album;
	}

	// タイトル
	public String getTitle(){
		return title;
	}

	// アーティスト
	public String getArtist(){
		return artist;
	}

	// プレイリスト名
	public String getListName(){
		return list_name;
	}

	// パスIDを取得
	public String getPathId() {
		return pathId;
	}

	// MainActivity
	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	// ViewPager
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	// ViewPager
	public ViewPager getViewPager() {
		return viewPager;
	}

	// MusicListTab
	public void setMusicListTab(MusicListTab musicListTab) {
		this.musicListTab = musicListTab;
	}
}
