/*
 * Fragment that shows one two-column grid cell per album from the device's audio media store,
 * using AdapterActivity in mode 4. onCreateView sets up the grid, a fast-scroll listener, a
 * gesture detector and a touch listener, then getSongList keeps the first track seen for each
 * album id, removes store entries whose files no longer exist, sorts by album name and publishes
 * the result as SongData's album list. A tap stores the album text and that list's song id in
 * SongData and opens InsidePlayActivity; a long press stores the position and list type 4 and
 * opens MenuDialog. When SongData's delete flag is set, onStart rebuilds the grid on the main
 * thread from the stored album list.
 */
package com.my.project.simplayer;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.simplecityapps.recyclerview_fastscroll.interfaces.OnFastScrollStateChangeListener;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AlbumTab extends Fragment {

    /**
     * Scratch fields reused on every row of the getSongList cursor loop.
     */
    private Cursor cursor;
    private int column_index;

    private String pathId;
    private String id;
    private String artist;
    private String title;
    private String album;
    private String album_id;

    private View view;
    private List<Data> list;
    private Data data;
    private FastScrollRecyclerView recyclerView;
    private AdapterActivity adt;

    /**
     * True while the fast-scroll thumb is being dragged; long presses are ignored during that
     * time.
     */
    private boolean long_touch;

    /**
     * Receives the album name for each new album id, including albums whose file turns out to be
     * missing.
     */
    private ArrayList<String> arrayList = new ArrayList<>();

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.item_recycler, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        list = new ArrayList<>();

        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter shares this still-empty list; getSongList fills it before onCreateView
        // returns, so the first layout already sees the albums.
        adt = new AdapterActivity(getActivity(), list, 4);
        recyclerView.setAdapter(adt);

        /* long touch scroll stop*/
        recyclerView.setOnFastScrollStateChangeListener(new OnFastScrollStateChangeListener() {
            @Override
            public void onFastScrollStart() {
                long_touch = true;
            }

            @Override
            public void onFastScrollStop() {
                long_touch = false;
            }
        });

        /* rows long touch */
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                // Returning true makes gestureDetector.onTouchEvent report the tap's up event,
                // which the touch listener below checks before acting.
                return true;

            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                if(!long_touch) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    int position = recyclerView.getChildAdapterPosition(child);
                    SongData.getInstance().setPosition(position);

                    SongData.getInstance().setSongListType(4);
                    // A background timer checks every 500 ms and cancels itself once MenuDialog
                    // sets dialog_check, resetting the flag for the next dialog.
                    final Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            if(MenuDialog.dialog_check){
                                MenuDialog.dialog_check = false;
                                timer.cancel();
                            }
                        }
                    };
                    timer.scheduleAtFixedRate(task, 0, 500);
                    new MenuDialog().callFunction(getActivity(),true);
                }
            }
        });

        /* Recycled view item on click */
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                int position = recyclerView.getChildAdapterPosition(child);
                // The position is taken before the null check; only a tap on an existing child
                // goes on to open the player.
                if (child != null && gestureDetector.onTouchEvent(e)) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                    TextView list_song = holder.itemView.findViewById(R.id.list_song);
                    String songinfo = list_song.getText().toString();
                    // Indexes SongData's album list by adapter position, which lines up because
                    // getSongList and refresh publish the same list the adapter displays.
                    String song_id = SongData.getInstance().getAlbumDataList().get(position).getSongID();

                    SongData.getInstance().setType("3");
                    SongData.getInstance().setSongData(songinfo);
                    SongData.getInstance().setSongID(song_id);


                    Intent intent = new Intent(getActivity() , InsidePlayActivity.class);
                    intent.putExtra("pager",0);

                    startActivity(intent);
                }
                // Returning false never takes over the gesture, so scrolling keeps working.
                return false;
            }
            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        getSongList();

        return view;
    }

    public void getSongList(){

        String[] projection = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID };
        // Queries all external audio with no filter or sort order; ordering is applied afterwards
        // in Java.
        cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

        ArrayList<String> arrayList1 = new ArrayList<>();

        if(cursor.moveToFirst()){
            do {
                pathId = cursor.getString(column_index);
                id  = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                album_id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                title  = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                album  = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));

                // Dedupes by album id before the file check, so only the first track seen for an
                // album decides whether that album gets a cell.
                if (!arrayList1.contains(album_id)) {
                    arrayList1.add(album_id);
                    arrayList.add(album);

                    File file = new File(pathId);
                    // The first track's file is gone: its media store row is deleted by numeric
                    // _ID and the album is left out of the grid.
                    if (!file.exists()) {
                        Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
                        getActivity().getContentResolver().delete(deleteUri, null, null);
                    } else {
                        data = new Data(id, album_id, artist, title, album, pathId);
                        list.add(data);
                    }
                }
            } while (cursor.moveToNext());

            // Sorts with String.compareTo, which compares UTF-16 code units, so uppercase names
            // come before lowercase ones.
            Collections.sort(list, new Comparator<Data>() {
                @Override
                public int compare(Data o1, Data o2) {
                    return o1.getAlbum().compareTo(o2.getAlbum());}
            });
        }
        cursor.close();

        // Publishing the sorted list keeps the tap handler's positions aligned with the grid.
        SongData.getInstance().setAlbumDataList(list);
    }
    public void refresh(){

        // Posts the rebuild to the main looper because it replaces the adapter and touches the
        // RecyclerView.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable mainRunnable = new Runnable() {
            @Override
            public void run() {

                List<Data> recyclerItems = new ArrayList<>();
                List<Data> ld = SongData.getInstance().getAlbumDataList();
                GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);

                recyclerView.setLayoutManager(mLayoutManager);
                // A new adapter over an empty list is attached first, and the list is filled in
                // the loop below.
                final AdapterActivity ad = new AdapterActivity(getActivity(), recyclerItems, 4);
                recyclerView.setAdapter(ad);

                ArrayList<String> arrayList1 = new ArrayList<>();

                int refresh_position = 0;

                // Walks the stored album list, deletes store rows whose files are missing, and
                // keeps one entry per getSongID value.
                for(int j = 0; ld.size() > j; j++ ) {

                    String id = ld.get(j).getID();
                    String albumart_id = ld.get(j).getSongID();
                    String album = ld.get(j).getAlbum();
                    String artist = ld.get(j).getArtist();
                    String title = ld.get(j).getTitle();
                    String pathId = ld.get(j).getPathId();

                    File file = new File(pathId);
                    if(!file.exists()){
                        Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
                        getActivity().getContentResolver().delete(deleteUri, null, null);
                        // Holds the index of the last entry whose file was missing, used below to
                        // choose where to scroll.
                        refresh_position = j;
                    }else {
                        if(!arrayList1.contains(albumart_id)){
                            arrayList1.add(albumart_id);
                            data = new Data(id, albumart_id, artist, title, album, pathId);
                            recyclerItems.add(data);
                        }
                    }
                }
                // Scrolls to five rows before the last removed entry; for example a removal at
                // index 12 scrolls to 7.
                if(refresh_position != 0){
                    recyclerView.scrollToPosition(refresh_position -5);
                }else {
                    recyclerView.scrollToPosition(refresh_position);
                }
                // Needed because rows were added after the adapter was attached.
                ad.notifyDataSetChanged();

                // Replaces the stored list with the filtered one so later taps index into what is
                // shown.
                SongData.getInstance().setAlbumDataList(recyclerItems);

            }
        };
        mainHandler.post(mainRunnable);

    }

    public void onStart() {
        super.onStart();
        // The flag is cleared before refresh, so one deletion triggers only one rebuild.
        if(SongData.getInstance().getDeleteCheck()){
            SongData.getInstance().setDeleteCheck(false);
            refresh();
        }
    }
}
