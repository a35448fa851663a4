/*
 * Shows a small action dialog for the entry selected in one of SongData's four lists, offering
 * favorites, a user playlist, setting a ringtone and removal. callFunction picks the list by
 * SongData's list type (1 songs, 2 playlist songs, 3 artists, 4 albums) and reads the entry at
 * SongData's position. When check is true, the add actions for types 3 and 4 run setMyListSong
 * here: it queries MediaStore for every track of that artist or album, then writes them to
 * favorites or sends them to EditListActivity. When check is false, the add and delete actions
 * only set SongData flags and the static dialog_task_check. callFunction does all its work through
 * the context it is given, not through this activity's own.
 */
package com.my.project.simplayer;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MenuDialog extends AppCompatActivity {

    //listClick 변수
    public static boolean dialog_check, dialog_task_check;

    /**
     * Replaced on every callFunction call. Dialog, database, toast and content resolver calls all
     * go through it.
     */
    private Context context;
    private int type;

    private Cursor cursor;
    /**
     * song_list entries join id, title, artist and path with "/@/" and are handed to SongData.
     * arrayList holds the favorite ids already stored.
     */
    private ArrayList<String> arrayList, song_list;
    /**
     * These start as the selected entry's values and are overwritten by each MediaStore row in
     * setMyListSong, so afterwards they hold the last matched track.
     */
    private String id, title, artist, album, song_id, pathId;
    /**
     * check decides whether the add actions act here. favorite tells setMyListSong to write
     * favorites instead of opening the playlist editor, and it is reset to false at the end of
     * that method.
     */
    private boolean check, favorite;

    private List<Data> list;
    private DBHandler dbHandler;

    public void callFunction(Context con, boolean ch)
    {
        context = con;
        check = ch;

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.menu_dialog);
        dialog.show();

        // Static, so other classes can see that the menu was shown without holding this instance.
        dialog_check = true;

        dbHandler = new DBHandler(context, null);
        TextView song_data = dialog.findViewById(R.id.song_data);
        TextView favorite = dialog.findViewById(R.id.add_favorite);
        TextView add_my = dialog.findViewById(R.id.add_my_list);
        TextView ringtone = dialog.findViewById(R.id.ringtone);
        TextView delete = dialog.findViewById(R.id.delete);

        // For artists and albums the entry is a group rather than a single file, so delete and
        // ringtone are hidden for types 3 and 4.
        type = SongData.getInstance().getSongListType();
        switch (type)
        {
            case 1:
                list = SongData.getInstance().getSongDataList();
                break;
            case 2:
                list = SongData.getInstance().getPlayListSong();
                break;
            case 3:
                list = SongData.getInstance().getArtistDataList();
                delete.setVisibility(View.GONE);
                ringtone.setVisibility(View.GONE);
                break;
            case 4:
                list = SongData.getInstance().getAlbumDataList();
                delete.setVisibility(View.GONE);
                ringtone.setVisibility(View.GONE);
                break;
        }

        // The shared position indexes into whichever list was chosen above, so it must refer to
        // that list.
        int position = SongData.getInstance().getPosition();
        id = list.get(position).getID();
        song_id = list.get(position).getSongID();
        title = list.get(position).getTitle();
        artist = list.get(position).getArtist();
        album = list.get(position).getAlbum();
        pathId = list.get(position).getPathId();

        // Song 제목설정
        String song_title = "";
        // The heading shows the song title for song lists, the artist name for type 3 and the
        // album name for type 4.
        switch (type)
        {
            case 1:
                song_title = title;
                break;
            case 2:
                song_title = title;
                break;
            case 3:
                song_title = artist;
                break;
            case 4:
                song_title = album;
                break;
        }
        song_data.setText(song_title);

        // 선택된 노래가 하나일 경우 노래 벨소리 설정표시
        if(SongData.getInstance().getAddSongList() != null)
        {
            // Ringtone is offered only when exactly one song is selected and the list holds songs.
            // When the selection list is null, the visibility set earlier stays as it is.
            if(SongData.getInstance().getAddSongList().size() == 1 && type != 3 && type != 4)
            {
                ringtone.setVisibility(View.VISIBLE);
            }
            else
            {
                ringtone.setVisibility(View.GONE);
            }
        }

        // favorite list에 추가
        favorite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Toast.makeText(context, "Added to Favorite", Toast.LENGTH_SHORT).show();
                if(check)
                {
                    // The local TextView also named favorite hides the field, so the qualified
                    // name is needed to set the flag.
                    MenuDialog.this.favorite = true;
                    setMyListSong(type);
                }
                else
                {
                    // Without check, favorites are only flagged: favorite on, add on, delete off.
                    SongData.getInstance().setFavoriteCheck(true);
                    SongData.getInstance().setAddCheck(true);
                    SongData.getInstance().setDeleteCheck(false);
                }
                dialog_task_check = true;
                dialog.dismiss();
            }
        });

        // myPlayList에 추가
        add_my.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Toast.makeText(context, "Added to MyList", Toast.LENGTH_SHORT).show();
                if(check)
                {
                    MenuDialog.this.favorite = false;
                    setMyListSong(type);
                }
                else
                {
                    // Same flags as the favorites action, but with favorite off, which marks the
                    // request as a playlist add.
                    SongData.getInstance().setFavoriteCheck(false);
                    SongData.getInstance().setAddCheck(true);
                    SongData.getInstance().setDeleteCheck(false);
                }
                dialog_task_check = true;
                dialog.dismiss();
            }
        });

        ringtone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog_task_check = true;

                // The song's file chooses the content URI through getContentUriForPath and gives
                // the size; the stored row points at pathId.
                File file = new File(pathId);   //해당 리소스 path file 타입으로 모델링
                // The new MediaStore row marks the file as a ringtone and an alarm but not as a
                // notification or music. The MIME type is fixed at "audio/mp3".
                ContentValues content = new ContentValues(); //해당 정보를 담아서 MEDIASTORE로 넣는다.
                content.put(MediaStore.MediaColumns.DATA, pathId); //sd카드 path
                content.put(MediaStore.MediaColumns.TITLE , title); //제목
                content.put(MediaStore.MediaColumns.SIZE, file.length()); //크기
                content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3"); //mp3형식
                content.put(MediaStore.Audio.Media.ARTIST, artist); //아티스트
                content.put(MediaStore.Audio.Media.IS_RINGTONE, true); // 벨소리
                content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false); // 알림음 체크
                content.put(MediaStore.Audio.Media.IS_ALARM, true); // 알람체크
                content.put(MediaStore.Audio.Media.IS_MUSIC, false);

                Uri newUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                Uri newUri2 = context.getContentResolver().insert(newUri, content); //그리고나서 그contentResolver한테 컨텐트 형식지정 하고 던져놓는다
                // Setting the default ringtone writes system settings, which needs the
                // WRITE_SETTINGS permission that MainActivity requests. A failed insert leaves the
                // ringtone as it was.
                if (newUri2 != null)
                    RingtoneManager.setActualDefaultRingtoneUri(context,RingtoneManager.TYPE_RINGTONE ,newUri2); //기본 벨소리로 설정

                //미디어 스캔 요청
                context.sendBroadcast( new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                dialog.dismiss();
            }
        });

        // 리스트에서 삭제
        delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Removal is only flagged here: delete on, add and favorite off.
                SongData.getInstance().setFavoriteCheck(false);
                SongData.getInstance().setAddCheck(false);
                SongData.getInstance().setDeleteCheck(true);
                dialog_task_check = true;
                dialog.dismiss();
            }
        });
    }

    //리스트에 추가
    private void setMyListSong(int type)
    {
        // A new list is built on every call, so only tracks from this call are handed to SongData.
        song_list = new ArrayList<>();
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
        };

        // Type 3 matches tracks whose artist name and artist id both equal the selected entry's
        // values, and type 4 does the same for the album. Here song_id holds the selected group's
        // id, and both values are bound to the "?" placeholders.
        switch (type)
        {
            case 3:
                cursor = context.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        MediaStore.Audio.Media.ARTIST + " =? and " + MediaStore.Audio.Media.ARTIST_ID + " =? ",
                        new String[]{artist,song_id},
                        null);
                break;
            case 4:
                cursor = context.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        MediaStore.Audio.Media.ALBUM + " =? and " + MediaStore.Audio.Media.ALBUM_ID + " =? ",
                        new String[]{album,song_id},
                        null);
                break;
        }

        // When no row matches, moveToFirst returns false and an empty list is still stored in
        // SongData.
        if(cursor.moveToFirst())
        {
            do {
                id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                pathId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                song_list.add(id + "/@/" + title + "/@/" + artist + "/@/" + pathId);

                if(favorite)
                {
                    // The favorite ids are read again for every row, so a track already in
                    // favorites is skipped and so is a repeat within this same query.
                    arrayList = dbHandler.getMyListCheck(MainActivity.my_favorite_song);
                    if (!arrayList.contains(id))
                    {
                        dbHandler.setMyPlayList(MainActivity.my_favorite_song, id, title, artist, pathId);
                    }
                }
            } while (cursor.moveToNext());

        }
        cursor.close();
        SongData.getInstance().setAddSongList(song_list);

        // For a playlist add, the collected tracks in SongData feed EditListActivity in type "2"
        // mode. The favorites path ends after writing to the database.
        if(!favorite)
        {
            Intent intent = new Intent(context, EditListActivity.class);
            intent.putExtra("song_data","All Songs");
            intent.putExtra("check",true);
            intent.putExtra("type","2");
            // setting
            SongData.getInstance().setDialog(false);
            SongData.getInstance().setSongListType(1);
            SongData.getInstance().setSelectedCheck(true);
            context.startActivity(intent);
        }
        // The reset makes the next call default to the playlist path unless the favorites action
        // sets the flag again.
        favorite = false;
    }


}
