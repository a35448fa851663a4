/*
 * Lists the device's audio files in a fast-scroll RecyclerView sorted by title, and starts
 * playback when a row is tapped. onCreateView calls getSongList once; it queries the MediaStore,
 * skips duplicate rows, deletes media rows whose files are gone, sorts the rest by title and
 * stores them in the SongData singleton. A tap stores the position in SongData and calls the host
 * MainActivity's playStart, while a long press opens EditListActivity at that row unless the
 * fast-scroll thumb is being dragged. When SongData's delete check is set, onStart calls refresh,
 * which rebuilds the list from SongData.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.simplecityapps.recyclerview_fastscroll.interfaces.OnFastScrollStateChangeListener;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MusicListTab extends android.support.v4.app.Fragment {
    private FastScrollRecyclerView recyclerView;
    private AdapterActivity adt;
    private Cursor cursor;
    private int column_index;
    private String pathId;
    private String id;
    private String artist;
    private String album;
    private String title;
    /**
     * Keys of rows already seen. It is created only in onCreateView, so repeated getSongList calls
     * on the same view also skip rows seen earlier.
     */
    private ArrayList<String> song_list_data;
    /**
     * The adapter holds this same list object, so getSongList fills it in place and the rows show
     * without a new adapter.
     */
    private List<Data> list;
    private Data data;
    private View view;
    /**
     * True while the fast-scroll thumb is dragged; onLongPress checks it so that dragging the
     * thumb does not open the editor.
     */
    private boolean long_touch;
    public MusicListTab musicListTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.item_recycler, container, false);
        musicListTab = new MusicListTab();
        // The Data singleton receives a newly constructed MusicListTab rather than this fragment.
        Data.getInstance().setMusicListTab(musicListTab);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        list = new ArrayList<>();
        song_list_data = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adt = new AdapterActivity(getActivity(), list, 1);
        recyclerView.setAdapter(adt);
        getSongList();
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
        /** 롱클릭시 EditListActivity에 위치 전달**/
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {

                // Returning true makes gestureDetector.onTouchEvent report true for the up event
                // of a tap, which is what starts playback in the touch listener below.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
                super.onLongPress(motionEvent);
                if (!long_touch) {
                    View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                    int position = recyclerView.getChildAdapterPosition(child);
                    // These SongData values are all set before startActivity, so EditListActivity
                    // can read them as soon as it starts.
                    SongData.getInstance().setPre(true);
                    SongData.getInstance().setPosition(position);

                    Intent intent = new Intent(getActivity(), EditListActivity.class);
                    intent.putExtra("song_data", "All Songs");
                    intent.putExtra("check", true);
                    intent.putExtra("type", "1");
                    SongData.getInstance().setDialog(true);
                    SongData.getInstance().setSongListType(1);
                    SongData.getInstance().setSelectedCheck(true);
                    startActivity(intent);
                }
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                final int position = recyclerView.getChildAdapterPosition(child);
                // Because of the short-circuit, events away from any row never reach the gesture
                // detector, so neither taps nor long presses register there.
                if (child != null && gestureDetector.onTouchEvent(e)) {
                    SongData.getInstance().setType("0");
                    SongData.getInstance().setListType(0);
                    SongData.getInstance().setSongPosition(position);
                    MusicService.random_check = false;
                    ((MainActivity)getActivity()).playStart();
                }
                // Returning false never claims the event stream, so rows and scrolling still
                // receive every touch.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        return view;
    }

//Data에서 title을 알파벳 기준으로 sort한다.
    public void getSongList() {
        String[] proj = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM
        }; //검색할 컬럼 지정

        // With no selection or sort order, every external audio row is returned in the provider's
        // order; the sort below fixes the order.
        cursor = getActivity().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                proj, null, null, null
        );

        // getColumnIndexOrThrow throws if DATA is absent; the other columns below are looked up by
        // their literal MediaStore names.
        column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);

            // On an empty result the list stays empty and SongData is left as it was.
            if (cursor.moveToFirst()) {
                do {
                    pathId = cursor.getString(column_index);
                    id = cursor.getString(cursor.getColumnIndex("_id"));
                    artist = cursor.getString(cursor.getColumnIndex("artist"));
                    title = cursor.getString(cursor.getColumnIndex("title"));
                    album = cursor.getString(cursor.getColumnIndex("album"));

                    // Key is title, "/@/", artist and id joined together. A row whose key was
                    // already seen is skipped.
                    if (!song_list_data.contains(title+"/@/"+artist+id)) {
                        song_list_data.add(title+"/@/"+artist+id);
                        // The key is stored before the file check, so a repeated row for a missing
                        // file does not trigger a second delete; for title "Song", artist "A" and
                        // id "12" the key is "Song/@/A12", with no separator before the id.
                        if (!new File(pathId).exists()) {
                            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
                            getActivity().getContentResolver().delete(deleteUri, null, null);
                        } else {
                            data = new Data(id, artist, title, album, pathId);
                            list.add(data);
                        }
                    }
                } while (cursor.moveToNext());
                // String.compareTo is case-sensitive, so "Zebra" sorts before "apple"; a null
                // title would throw here.
                Collections.sort(list, new Comparator<Data>() {
                    @Override
                    public int compare(Data o1, Data o2) {
                        return o1.getTitle().compareTo(o2.getTitle());
                    }
                });

                // The stored list is the same object the adapter shows, so later changes through
                // SongData affect the visible rows.
                SongData.getInstance().setSongDataList(list);
        }
        cursor.close();
    }

// Data를 다시 읽어들임
    public void refresh() {
        // Posting to the main looper lets refresh be called from any thread, since it touches the
        // RecyclerView.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                int mNum = 0;
                List<Data> list_2 = new ArrayList<>();
                List<Data> list_3 = SongData.getInstance().getSongDataList();
                // A fresh adapter over the still-empty list_2 replaces adt; list_2 is filled below
                // and then notifyDataSetChanged is called.
                AdapterActivity adt_2 = new AdapterActivity(getActivity(), list_2, 1);
                recyclerView.setAdapter(adt_2);

                // i is the index in the stored list; a missing file's media row is deleted by its id.
                for(int i=0; list_3.size() > i; i++) {
                    String id = list_3.get(i).getID();
                    String title = list_3.get(i).getTitle();
                    String artist = list_3.get(i).getArtist();
                    String album = list_3.get(i).getAlbum();
                    String path = list_3.get(i).getPathId();

                    if (!new File(path).exists()) {
                        Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
                        getActivity().getContentResolver().delete(deleteUri, null, null);
                        // mNum keeps the index of the last missing entry; if entries 3 and 20 are
                        // missing it ends at 20, and if only entry 0 is missing it stays 0.
                        mNum = i;
                    } else {
                        data = new Data(id, artist, title, album, path);
                        list_2.add(data);
                    }
                }
                if (mNum != 0) {
                    // The view scrolls to five rows before that index, so 20 gives position 15.
                    recyclerView.scrollToPosition(mNum-5);
                } else {
                    recyclerView.scrollToPosition(mNum);
                }
                adt_2.notifyDataSetChanged();
                // list_2 is sorted in place, and the new adapter holds this same object.
                Collections.sort(list_2, new Comparator<Data>() {
                    @Override
                    public int compare(Data o1, Data o2) {
                        return o1.getTitle().compareTo(o2.getTitle());
                    }
                });
                // Storing list_2 back makes the next refresh start from this filtered list.
                SongData.getInstance().setSongDataList(list_2);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // refresh runs only when SongData's delete check is set, and the flag is not cleared here.
        if (SongData.getInstance().getDeleteCheck()) {
            refresh();
        }
    }
}
