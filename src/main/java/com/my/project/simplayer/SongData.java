/*
 * Holds one process-wide store of shared player state: song, artist, album, type and play lists of
 * Data, the current song's fields, the music service, references to player and mini-player
 * widgets, and a set of flags. Any screen reaching getInstance sees the same values, so one
 * screen's setter is what another's getter returns. Besides plain getters and setters, it looks up
 * a track's embedded album art through MediaStore and MediaMetadataRetriever, and formats a
 * millisecond position as a clock string.
 */
package com.my.project.simplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SongData {

    /**
     * Returns null from getAddSongList until setAddSongList is called, unlike the Data lists
     * below, which start empty.
     */
    private ArrayList<String> song_list;
    private ImageView play_image, mini_play_image;
    private TextView play_song, play_singer, mini_play_song, mini_play_singer;
    private Button play_start, play_pause, mini_play_play, mini_play_pause;
    private ImageButton favorite, favorite_none;
    /**
     * The Data lists start as empty lists, so their getters never return null before a setter
     * runs; each setter then stores the caller's list object itself, so later changes by either
     * side are seen by both.
     */
    private List<Data> all_list = new ArrayList<>();
    private List<Data> artist_list = new ArrayList<>();
    private List<Data> album_list = new ArrayList<>();
    private List<Data> type_list = new ArrayList<>();
    private List<Data> play_list = new ArrayList<>();
    /**
     * The single shared instance, made on first use by getInstance.
     */
    private static SongData songData;
    private MusicService service;
    /**
     * One retriever is made with the instance and reused by every getAlbumArt call.
     */
    private MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
    /**
     * Holds the result of the latest getAlbumArt call and is reset to null at its start.
     */
    private byte [] art;
    /**
     * Besides setPathId, pathId is also overwritten by getAlbumArt with the file path of each
     * matching row.
     */
    private String id, type, title, artist, song_id, pathId, data;
    /**
     * column_index is only scratch space for getAlbumArt.
     */
    private int position, column_index, song_position, list_type, songListType;
    private boolean selected, inside_play_start, add, delete, favorite_check, addMyList, dialog, pre_set;


    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private SongData(){

    }


    /**
     * The first call creates the instance; every later call returns that same object, which is
     * what lets separate screens share the state held here.
     */
    public static SongData getInstance() {

        if(songData == null) {

            songData = new SongData();

        }

        return songData;
    }


    public void setService(final MusicService service) {

        this.service = service;
    }


    public MusicService getService() {


        return service;
    }


    public void setID(String id) {

        this.id = id;
    }

    public String getID() {


        return id;
    }


    public void setType(String type) {

        this.type = type;
    }


    public String getType() {


        return type;
    }


    public void setTitle(String title) {

        this.title = title;
    }


    public String getTitle() {


        return title;
    }


    public void setArtist(String artist) {

        this.artist= artist;
    }


    public String getArtist() {


        return artist;
    }




    public void setPosition(int position) {

        this.position= position;
    }


    public int getPosition() {


        return position;
    }


    public void setSongPosition(int song_position) {

        this.song_position= song_position;
    }


    public int getSongPosition() {


        return song_position;
    }


    public void setPathId(String pathId) {

        this.pathId= pathId;
    }


    public String getPathId() {


        return pathId;
    }


    public void setSongData(String data) {

        this.data= data;
    }


    public String getSongData() {


        return data;
    }



    public void setTypeSongList(List<Data> type_list) {

        this.type_list= type_list;
    }


    public List<Data> getTypeSongList() {


        return type_list;
    }



    public void setSongDataList(List<Data> all_list) {

        this.all_list= all_list;
    }


    public List<Data> getSongDataList() {


        return all_list;
    }



    public void setArtistDataList(List<Data> artist_list) {

        this.artist_list= artist_list;
    }


    public List<Data> getArtistDataList() {


        return artist_list;
    }



    public void setAlbumDataList(List<Data> album_list) {

        this.album_list= album_list;
    }


    public List<Data> getAlbumDataList() {


        return album_list;
    }



    public void setPlayListSong(List<Data> play_list) {

        this.play_list= play_list;
    }


    public List<Data> getPlayListSong() {


        return play_list;
    }


    public void setSongID(String song_id) {

        this.song_id= song_id;
    }


    public String getSongID() {


        return song_id;
    }



    /**
     * Finds the audio row whose title, artist and _ID all equal the arguments, reads its file path
     * into pathId and returns the picture embedded in that file. If several rows match, each one
     * overwrites pathId and art, so the last row wins. The result is null when the file has no
     * embedded picture.
     */
    public byte[] getAlbumArt(Context context, String artist, String title, String id)
    {
        art = null;
        Cursor musicCursor = null;
        try {

            ContentResolver musicResolver = context.getContentResolver();
            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // The selection arguments must stay in the same order as the placeholders: title,
            // artist, then id.
            musicCursor = musicResolver.query(musicUri,
                    new String[] { MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.DATA},
                    MediaStore.Audio.Media.TITLE + " =? and " +
                            MediaStore.Audio.Media.ARTIST + " =? and " +
                            MediaStore.Audio.Media._ID + " =? ",
                    new String[]{ title, artist, id },
                    null);


            // When no row matches, pathId is not touched and null is returned.
            if (musicCursor.moveToFirst()) {

                do {

                    // Throws if the DATA column is absent; the catch below absorbs that.
                    column_index = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                    pathId = musicCursor.getString(column_index);

                    // setDataSource throws when the path cannot be opened, which jumps to the
                    // catch and leaves art as it was.
                    metaRetriver.setDataSource(pathId);
                    art = metaRetriver.getEmbeddedPicture();

                } while (musicCursor.moveToNext());

            }


        } catch (final Exception ex) {
            // Any failure, such as a path the retriever cannot open, is only logged, and the
            // method then returns the art read so far, or null.
            ex.printStackTrace();
        } finally {
            // The null check matters because the catch can be reached before or without a cursor,
            // and closing in finally releases it on both the normal and the failing path.
            if (musicCursor != null) {
                musicCursor.close();
            }
        }

        return art;
    }




    /**
     * Turns a position in milliseconds into "m:ss" below one hour and "h:mm:ss" from one hour up.
     * For example 75000 gives minute 1, second 15, so "1:15", and 3725000 gives 62 minutes, split
     * into hour 1, minute 2, second 5, so "1:02:05".
     */
    public String getTimeData(int position) {

        String time;
        int minute, second;


        // Integer division drops the leftover milliseconds, so 1999 ms shows as 0 seconds.
        minute = position / 1000 / 60;
        // In this short form the minutes get no leading zero, so 5 minutes 3 seconds becomes
        // "5:03".
        if(minute < 60) {

            second = position / 1000 % 60;

            if(second < 10) {

                time = String.valueOf(minute) + ":0" + String.valueOf(second);

            } else {

                time = String.valueOf(minute) + ":" + String.valueOf(second);
            }

        } else {

            // Hours get no padding; only minutes and seconds are padded to two digits by the
            // branches below.
            int hour = minute / 60;
            minute = minute % 60;
            second = position / 1000 % 60;

            if(minute < 10) {

                if (second < 10) {

                    time = String.valueOf(hour) + ":0" + String.valueOf(minute) + ":0" + String.valueOf(second);

                } else {

                    time = String.valueOf(hour) + ":0" + String.valueOf(minute) + ":" + String.valueOf(second);
                }

            } else {

                if (second < 10) {

                    time = String.valueOf(hour) + ":" + String.valueOf(minute) + ":0" + String.valueOf(second);

                } else {

                    time = String.valueOf(hour) + ":" + String.valueOf(minute) + ":" + String.valueOf(second);
                }
            }
        }


        return time;
    }


    /**
     * The widget setters below only store references so that other classes can update the same
     * player and mini-player views later.
     */
    public void setMiniPlayImage(ImageView miniPlayImage) {

        this.mini_play_image = miniPlayImage;
    }


    public ImageView getMiniPlayImage() {

        return mini_play_image;
    }


    public void setMiniPlaySong(TextView play_song) {

        this.mini_play_song = play_song;
    }


    public TextView getMiniPlaySong() {

        return mini_play_song;
    }


    public void setMiniPlaySinger(TextView play_singer) {

        this.mini_play_singer = play_singer;
    }


    public TextView getMiniPlaySinger() {

        return mini_play_singer;
    }


    public void setPlayImage(ImageView playImage) {

        this.play_image = playImage;
    }


    public ImageView getPlayImage() {

        return play_image;
    }


    public void setPlaySongName(TextView play_song) {

        this.play_song = play_song;
    }


    public TextView getPlaySongName() {

        return play_song;
    }


    public void setPlaySingerName(TextView play_singer) {

        this.play_singer = play_singer;
    }


    public TextView getPlaySingerName() {

        return play_singer;
    }


    public void setPlayStart(Button play_start) {

        this.play_start = play_start;
    }


    public Button getPlayStart() {

        return play_start;
    }


    public void setPlayPause(Button play_pause) {

        this.play_pause = play_pause;
    }


    public Button getPlayPause() {

        return play_pause;
    }


    public void setMiniPlayPlay(Button mini_play_play) {

        this.mini_play_play = mini_play_play;
    }


    public Button getMiniPlayPlay() {

        return mini_play_play;
    }


    public void setMiniPlayPause(Button mini_play_pause) {

        this.mini_play_pause = mini_play_pause;
    }


    public Button getMiniPlayPause() {

        return mini_play_pause;
    }


    /**
     * This and the other boolean flags here carry no logic of their own and read false until set.
     */
    public void setInsidePlayStart(boolean inside_play_start) {

        this.inside_play_start = inside_play_start;
    }


    public boolean getInsidePlayStart() {

        return inside_play_start;
    }


    public void setFavorite(ImageButton favorite) {

        this.favorite = favorite;
    }


    public ImageButton getFavorite() {

        return favorite;
    }


    public void setFavoriteNone(ImageButton favorite_none) {

        this.favorite_none = favorite_none;
    }


    public ImageButton getFavoriteNone() {

        return favorite_none;
    }


    /**
     * Like songListType, this reads 0 until set.
     */
    public void setListType(int list_type) {

        this.list_type= list_type;
    }


    public int getListType() {

        return list_type;
    }


    public void setSelectedCheck(boolean selected) {

        this.selected = selected;
    }


    public boolean getSelectedCheck() {

        return selected;
    }


    public void setAddSongList(ArrayList<String> song_list) {

        this.song_list= song_list;
    }


    public ArrayList<String> getAddSongList() {

        return song_list;
    }


    public void setAddCheck(boolean add) {

        this.add = add;
    }


    public boolean getAddCheck() {

        return add;
    }


    public void setDeleteCheck(boolean delete) {

        this.delete = delete;
    }


    public boolean getDeleteCheck() {

        return delete;
    }


    public void setFavoriteCheck(boolean favorite_check) {

        this.favorite_check = favorite_check;
    }


    public boolean getFavoriteCheck() {

        return favorite_check;
    }


    public void setAddMyList(boolean addMyList) {

        this.addMyList = addMyList;
    }


    public boolean getAddMyList() {

        return addMyList;
    }


    public void setSongListType(int songListType) {

        this.songListType = songListType;
    }


    public int getSongListType() {

        return songListType;
    }


    public void setDialog(boolean dialog) {

        this.dialog = dialog;
    }


    public boolean getDialog() {

        return dialog;
    }


    public void setPre(boolean pre_set) {

        this.pre_set = pre_set;
    }


    public boolean getPre() {

        return pre_set;
    }



}
