/*
 * Lets the user add a set of selected songs to a playlist or to favorites, remove them from a
 * playlist, or delete their files, working on the entries held in SongData's add-song list.
 * onCreate reads the song_data, check and type extras, builds a RecyclerView, and fills it with
 * songs from a SongData source, with the songs of a stored playlist, or with playlist names. The
 * confirm button runs startDialog, task or addSongMyPlayList, as SongData flags decide;
 * startDialog waits for a MenuDialog choice by polling static MenuDialog flags on a timer. Most
 * actions write through DBHandler or the file system and then close the activity. Shared state
 * lives in the SongData singleton and in static flags of this class and MenuDialog.
 */
package com.my.project.simplayer;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EditListActivity extends AppCompatActivity {
    private FastScrollRecyclerView recyclerView;
    /**
     * list backs the adapter; list2 is the SongData list that getSongList copies from, and it
     * stays the empty list from onCreate if the list type is not 1 to 4.
     */
    private List<Data> list, list2;
    private Data data;
    private AdapterActivity adt;
    /**
     * Playlist rows read by getMyListSong, each a map with keys id, title, artist, album and
     * pathId.
     */
    private ArrayList<HashMap<String, String>> arrayList;
    private ImageButton list_check;
    private TextView textView;
    private String song_data;
    /**
     * add_playlist is true while the rows show playlist names, so a tap picks a playlist; check
     * comes from the intent and decides both what onCreate lists and whether editListData adds
     * songs to the song_data playlist or removes them from it.
     */
    private boolean add_playlist,check;
    /**
     * Public static flag, set when the confirm button starts an action on a non-empty selection;
     * nothing here resets it.
     */
    public static boolean item_check;
    private DBHandler dbHandler;
    /**
     * From the "type" extra: 1 lists songs, 2 lists playlist names, and other values leave the
     * list empty.
     */
    private int type;
    /**
     * Kept so onDestroy can cancel the poll that startDialog starts.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_list);

        // song_data and type are read with toString and parseInt, so a missing extra throws;
        // song_data is both the header text and the playlist name passed to the database calls.
        song_data = getIntent().getExtras().get("song_data").toString();
        check = getIntent().getBooleanExtra("check",false);
        type = Integer.parseInt(getIntent().getExtras().get("type").toString());

        //xml연결
        list_check = findViewById(R.id.list_add_check);
        recyclerView = findViewById(R.id.recyclerView);
        textView = findViewById(R.id.textView);
        textView.setText(song_data);


        dbHandler = new DBHandler(EditListActivity.this, null);

        //리스트 생성
        list = new ArrayList<>();
        list2 = new ArrayList<>();


        //리니어 레이아웃 생성
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(EditListActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        //어댑터 연결
        adt = new AdapterActivity(EditListActivity.this, list, 6);
        recyclerView.setAdapter(adt);

        // Only a single tap counts as a selection: onSingleTapUp returns true, so onTouchEvent
        // reports that event, while scrolls and long presses give false.
        final GestureDetector gestureDetector = new GestureDetector(EditListActivity.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                int position = recyclerView.getChildAdapterPosition(child);
                if (child != null && gestureDetector.onTouchEvent(e)) {
                    // In playlist-name mode the tapped row's name becomes song_data, and
                    // editListData then adds the selected songs to that playlist or removes them
                    // from it.
                    if(add_playlist) {
                        song_data = ((TextView) recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.list_name)).getText().toString();
                        editListData();
                    }
                }
                // Returning false leaves the touch to the RecyclerView, so scrolling still works.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        list_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection makes the button do nothing. getDialog shows the MenuDialog
                // first; otherwise task runs the pending action at once, or, with getAddMyList,
                // the songs go straight into the song_data playlist.
                if (SongData.getInstance().getAddSongList().size() > 0) {
                    item_check = true;
                    if (SongData.getInstance().getDialog()) {
                        startDialog();
                    } else {
                        if(!SongData.getInstance().getAddMyList()){
                            task();
                        }else{
                            addSongMyPlayList();
                        }
                    }
                }
            }
        });

        // With type 1, check true lists every song of the current SongData source and false lists
        // the songs of the playlist named song_data.
        switch (type) {
            case 1:
                if(check) {
                    getSongList();
                }else{
                    getMyListSong();
                }
                break;
            case 2:
                getMyPlayList();
                break;
        }
        // Scrolls back near the position stored in SongData, three rows earlier so the row is not
        // at the very top.
        if(SongData.getInstance().getPosition()!=0){
            recyclerView.scrollToPosition(SongData.getInstance().getPosition()-3);
        }

    }
    private void startDialog(){
        // Clearing the dialog flag first means a later confirm press skips the menu.
        SongData.getInstance().setDialog(false);
        final Timer timer = new Timer();
        this.timer = timer;
        // Polls every 500 ms on the timer thread until MenuDialog has set both flags, then cancels
        // the timer and clears the flags before task runs so a later tick cannot run it again.
        // task therefore runs off the main thread, which is why its UI work is posted to the main
        // looper.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (MenuDialog.dialog_check && MenuDialog.dialog_task_check) {
                    timer.cancel();
                    MenuDialog.dialog_check = false;
                    MenuDialog.dialog_task_check = false;
                    task();
                }
            }
        }, 0, 500);
        new MenuDialog().callFunction(EditListActivity.this, false);
    }
    private void task(){
        // Three outcomes: with neither the add nor the delete flag set, editListData runs; the
        // delete flag asks for confirmation before deleteMusic; the add flag is cleared and the
        // selection goes to favorites or, without the favorite flag, to the playlist-name list,
        // where a tap picks the target.
        if (!SongData.getInstance().getAddCheck()) {
            if (!SongData.getInstance().getDeleteCheck()) {
                editListData();
            } else new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EditListActivity.this);

                    builder.setTitle("Delete Song");

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteMusic();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    builder.create().show();
                }
            });
        } else {
            SongData.getInstance().setAddCheck(false);
            if(SongData.getInstance().getFavoriteCheck()){
                setFavoriteSong();
            }else{
                getMyPlayList();
            }
        }


    }
    private void setFavoriteSong(){
        SongData.getInstance().setFavoriteCheck(false);
        // Ids already in favorites are read once. Each entry is "id/@/title/@/artist/@/pathId", so
        // split indexes 0 to 3 give those fields, and an entry with fewer parts throws.
        ArrayList<String> nameList = dbHandler.getMyListCheck(MainActivity.my_favorite_song);
        ArrayList<String> dataList = SongData.getInstance().getAddSongList();
        for(int i=0; i<dataList.size(); i++){
            String id= dataList.get(i).split("/@/")[0];
            String title = dataList.get(i).split("/@/")[1];
            String artist = dataList.get(i).split("/@/")[2];
            String pathId = dataList.get(i).split("/@/")[3];

            if(!nameList.contains(id)){
                dbHandler.setMyPlayList(MainActivity.my_favorite_song, id, title, artist, pathId);
            }
        }
        finish();
    }
    private void getMyPlayList() {
        // Taps now pick a playlist. The work is posted to the main looper because task can call
        // this from the timer thread.
        add_playlist = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adt = new AdapterActivity(EditListActivity.this, list, 2);
                recyclerView.setAdapter(adt);
                String name = MainActivity.my_favorite_song;
                ArrayList<String> array = new ArrayList<>();
                list.clear();
                // Favorites is always the first row, followed by every name that getListData
                // returns.
                data = new Data(name);
                list.add(data);
                if (dbHandler.getListData() != null) {
                    for (String listMaps : dbHandler.getListData()) {
                        data = new Data(listMaps);
                        list.add(data);
                        if (!array.contains(listMaps)) {
                            array.add(listMaps);
                        }
                    }
                    adt.notifyDataSetChanged();
                }
            }
        });
    }
    private void addSongMyPlayList() {
        // Ids already in the target playlist; only songs not in it are inserted, then the activity
        // closes.
        ArrayList<String> array = dbHandler.getMyListCheck(song_data);

        ArrayList<String> song_array = SongData.getInstance().getAddSongList();

        for (int i = 0; i < song_array.size(); i++) {
            String id = song_array.get(i).split("/@/")[0];
            String title = song_array.get(i).split("/@/")[1];
            String artist = song_array.get(i).split("/@/")[2];
            String pathId= song_array.get(i).split("/@/")[3];
            if (!array.contains(id)) {
                dbHandler.setMyPlayList(song_data,id, title, artist,pathId);
            }
        }
        finish();
    }



    private void deleteMusic() {
            // Index 3 of each entry is the file path. Only the files are removed here; no database
            // or MediaStore row is touched.
            ArrayList<String> deleteName = SongData.getInstance().getAddSongList();
            for (int i = 0; deleteName.size() > i; i++) {
                String deleteData = deleteName.get(i).split("/@/")[3];
                File files = new File(deleteData);
                if (files.exists()) {
                    files.delete();
                }
            }
            finish();

    }


    private void editListData() {
        // Reset so that taps no longer lead back into this method.
        add_playlist = false;
        ArrayList<String> listNameArray = new ArrayList<>();
        ArrayList<String> crtAddSongList = SongData.getInstance().getAddSongList();
        for (int i = 0; i < crtAddSongList.size(); i++) {
            String id = crtAddSongList.get(i).split("/@/")[0];
            String title = crtAddSongList.get(i).split("/@/")[1];
            String artist = crtAddSongList.get(i).split("/@/")[2];
            String pathId = crtAddSongList.get(i).split("/@/")[3];

            // The playlist's ids are read again for every song, so an id that appears twice in the
            // selection is added or removed once. Example: with check true and two entries for id
            // 7, the first inserts 7 and the second finds it already there.
            if(check) {
                if (!dbHandler.getMyListCheck(song_data).contains(id)) {
                    dbHandler.setMyPlayList(song_data, id, title, artist, pathId);
                }
            } else {
                if (dbHandler.getMyListCheck(song_data).contains(id)) {
                    dbHandler.deleteMySong(song_data, id);
                }
            }
        }
        finish();
    }

    public void getSongList() {
        // Types 1 to 4 pick all songs, the current playlist, the artist list or the album list;
        // any other value keeps list2 as the empty list from onCreate.
        switch (SongData.getInstance().getSongListType()){
            case 1:
                list2 = SongData.getInstance().getSongDataList();
                break;
            case 2:
                list2 = SongData.getInstance().getPlayListSong();
                break;
            case 3:
                list2 = SongData.getInstance().getArtistDataList();
                break;
            case 4:
                list2 = SongData.getInstance().getAlbumDataList();
                break;
        }
        for (int i = 0; list2.size() > i; i++) {
            String dataID = list2.get(i).getID();
            String dataTitle = list2.get(i).getTitle();
            String dataArtist = list2.get(i).getArtist();
            String dataAlbum = list2.get(i).getAlbum();
            String dataPath = list2.get(i).getPathId();

            // A song whose file is gone is removed from MediaStore by its numeric id instead of
            // being listed, so a non-numeric id throws NumberFormatException. The Data constructor
            // takes artist before title.
            File file = new File(dataPath);
            if(!file.exists()) {
                Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(dataID));
                getContentResolver().delete(deleteUri,null,null);
            }else {
                data = new Data(dataID, dataArtist, dataTitle, dataAlbum,dataPath);
                list.add(data);
            }
        }
        adt.notifyDataSetChanged();
    }
    public void getMyListSong() {
        // Cleared and notified before reloading so the adapter does not keep showing old rows.
        list.clear();
        adt.notifyDataSetChanged();

        arrayList = dbHandler.getMyPlayList(song_data);

        for (int i = 0; arrayList.size() > i; i++) {

            HashMap<String, String> map = arrayList.get(i);
            String dataID = map.get("id");
            String dataTitle = map.get("title");
            String dataArtist = map.get("artist");
            String dataAlbum = map.get("album");
            String dataPath = map.get("pathId");

            // Same missing-file rule as getSongList.
            File file = new File(dataPath);
            if(!file.exists()) {
                Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(dataID));
                getContentResolver().delete(deleteUri,null,null);
            }
            else {
                data = new Data(dataID, dataArtist, dataTitle, dataAlbum,dataPath);
                list.add(data);
            }
            // Sorts by title; it runs after every row, so the list is in order once the loop ends,
            // and a null title throws.
            Collections.sort(list, new Comparator<Data>() {
                @Override
                public int compare(Data rs1, Data rs2) {
                    return rs1.getTitle().compareTo(rs2.getTitle());
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("CHECK", "EDIT onStart");
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears MenuDialog's flag and the selection so the next screen starts with no pending
        // choice.
        MenuDialog.dialog_check = false;
        SongData.getInstance().setAddSongList(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a menu poll that no dialog action ended.
        if (timer != null) {
            timer.cancel();
        }
    }
}
