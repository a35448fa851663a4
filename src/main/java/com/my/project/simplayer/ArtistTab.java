/*
 * Shows one row per artist from the device's external audio library in a fast-scrolling list, and
 * sends taps and long presses on those rows to playback and a menu. getSongList builds the rows
 * from MediaStore, deletes the media entries whose files are gone, and publishes the list through
 * the SongData singleton. The tap handler later reads that list by adapter position, so the
 * adapter position is the key shared by the view and SongData. When onStart sees SongData's delete
 * flag, refresh rebuilds the rows on the main thread from that stored copy.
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

public class ArtistTab extends Fragment {

    private View view;

    private FastScrollRecyclerView recyclerView;
    /**
     * Created with the same list instance that getSongList fills, so rows added there show up when
     * the adapter first lays out. refresh replaces this adapter with a new one.
     */
    private AdapterActivity adt;
    private Cursor cursor;
    /**
     * Column of the file path, cached once per query. The other columns are looked up again on
     * each row.
     */
    private int column_index;
    /**
     * Per-row scratch values, overwritten for every cursor row in getSongList.
     */
    private String title, album, pathId, id, artist_id, artist;
    private List<Data> list;
    private Data data;

    /**
     * True while the fast-scroll thumb is being dragged, so a long hold on the thumb does not open
     * the row menu.
     */
    private boolean long_touch;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.item_recycler, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        list = new ArrayList<>();

        final LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        layout.setOrientation(LinearLayoutManager.VERTICAL); // default VERTICAL
        recyclerView.setLayoutManager(layout);

        // Mode 3 is the same number that a long press records as the song list type.
        adt = new AdapterActivity(getActivity(), list, 3);

        recyclerView.setAdapter(adt);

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

        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // The tapped position and list type 3 go into SongData before the menu opens, so
                // the menu can act on that row.
                if (!long_touch) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    int childAdapterPosition = recyclerView.getChildAdapterPosition(child);
                    RecyclerView.ViewHolder childViewHolder = recyclerView.findViewHolderForAdapterPosition(childAdapterPosition);
                    TextView textView = childViewHolder.itemView.findViewById(R.id.list_singer);
                    String songData = textView.getText().toString();
                    SongData.getInstance().setPosition(childAdapterPosition);
                    SongData.getInstance().setSongListType(3);

                    // Checks MenuDialog.dialog_check on a timer thread every 500 ms, starting at
                    // once. When the flag is true it resets it and stops the timer; until then it
                    // keeps polling.
                    final Timer timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (MenuDialog.dialog_check) {
                                MenuDialog.dialog_check = false;
                                timer.cancel();
                            }
                        }
                    };
                    timer.scheduleAtFixedRate(timerTask, 0, 500);

                    MenuDialog menuDialog = new MenuDialog();
                    menuDialog.callFunction(getActivity(),true);
                }
            }

            // Returning true makes gestureDetector.onTouchEvent report a completed tap, which is
            // what starts playback in the touch listener below.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

        });


        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                // child is null when the touch falls outside every row.
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                int childAdapterPosition = recyclerView.getChildAdapterPosition(child);

                // Because of the short-circuit, the detector only receives events that land on a
                // row.
                if(child!=null && gestureDetector.onTouchEvent(motionEvent)) {
                    RecyclerView.ViewHolder childViewHolder = recyclerView.findViewHolderForAdapterPosition(childAdapterPosition);
                    TextView textView = childViewHolder.itemView.findViewById(R.id.list_singer);
                    String songData = textView.getText().toString();
                    // The item is taken from SongData's artist list at the adapter position, so
                    // that list must keep the adapter's order.
                    String songId = SongData.getInstance().getArtistDataList().get(childAdapterPosition).getSongID();

                    SongData.getInstance().setType("2");
                    SongData.getInstance().setSongData(songData);
                    SongData.getInstance().setSongID(songId);
                    Intent intent = new Intent(getActivity(), InsidePlayActivity.class);
                    intent.putExtra("pager",0);
                    startActivity(intent);
                }
                // Returning false leaves every event to RecyclerView, so scrolling and the fast
                // scroller keep working.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });


        // Runs after the adapter is attached. The rows appear on the first layout, without a
        // notify call.
        getSongList();

        return view;
    }


    /**
     * Only the first row seen for each ARTIST_ID is considered. Its id is recorded even when its
     * file is missing.
     */
    public void getSongList() {
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM};
        cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        // getColumnIndexOrThrow fails here if the DATA column is missing from the result.
        column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);

        // Artist ids already seen. contains is a linear scan, so the cost grows with artists times
        // rows.
        List<String> id_verify = new ArrayList<>();

        if(cursor.moveToFirst()) {
            do {
                pathId = cursor.getString(column_index);
                id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                artist_id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));

                // one entry per artist
                if(!id_verify.contains(artist_id)) {
                    id_verify.add(artist_id);
                    File file = new File(pathId);
                    // A row whose file no longer exists is removed from MediaStore by its _ID
                    // instead of being listed. Long.parseLong fails on a non-numeric id.
                    if (!file.exists()) {
                        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
                        getActivity().getContentResolver().delete(uri, null, null);
                    } else {
                        data = new Data(id, artist_id, artist, title, album, pathId);
                        list.add(data);
                    }
                    // Re-sorts after each new artist, so the list is always ordered by artist.
                    // String.compareTo is case-sensitive, so "Zed" sorts before "abba".
                    Collections.sort(list, new Comparator<Data>() {
                        @Override
                        public int compare(Data artistList1, Data artistList2) {
                            return artistList1.getArtist().compareTo(artistList2.getArtist());
                        }
                    });
                }

            } while(cursor.moveToNext());
        }
        cursor.close();

        // Publishes the same list object the adapter shows, for the tap handler and refresh to
        // read.
        SongData.getInstance().setArtistDataList(list);

    }


    public void refresh() {

        // Posting to the main looper keeps the adapter and scroll changes on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                // This local list and the local list below shadow the fields of the same names.
                // The field list stays bound to the old adapter.
                List<Data> data = new ArrayList<>();

                List<Data> list = SongData.getInstance().getArtistDataList();
                // A fresh adapter on an empty list. It is filled in the loop and announced by
                // notifyDataSetChanged at the end.
                final AdapterActivity adapter = new AdapterActivity(getActivity(), data, 3);
                recyclerView.setAdapter(adapter);

                // Ends up holding the index, in the stored list, of the last entry whose file was
                // missing, or 0 if none was.
                int i = 0;

                List<String> id_verify = new ArrayList<>();

                for(int count=0; list.size()>count; count++) {
                    String paramId = list.get(count).getID();
                    // Dedup uses getSongID, which getSongList fills from the second constructor
                    // argument, the artist id.
                    String paramArtistId = list.get(count).getSongID();
                    String paramArtist = list.get(count).getArtist();
                    String paramTitle = list.get(count).getTitle();
                    String paramAlbum = list.get(count).getAlbum();
                    String paramPath = list.get(count).getPathId();

                    File file = new File(paramPath);

                    // As in getSongList, a missing file means its MediaStore row is deleted and
                    // the entry is dropped.
                    if(!file.exists()) {
                        i = count;
                        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(paramId));
                        getActivity().getContentResolver().delete(uri, null, null);
                    }else {
                        if(!id_verify.contains(paramArtistId)) {
                            id_verify.add(paramArtistId);
                            // ArtistTab.this is needed because the local list named data hides the
                            // field.
                            ArtistTab.this.data = new Data(paramId, paramArtistId, paramArtist, paramTitle, paramAlbum, paramPath);
                            data.add(ArtistTab.this.data);
                        }
                    }
                }
                // Scrolls to five rows above the last removed entry. For example, a removal at
                // index 12 scrolls to position 7.
                if(i!=0)
                    recyclerView.scrollToPosition(i-5);
                else
                    recyclerView.scrollToPosition(i);

                adapter.notifyDataSetChanged();
                // Replaces the shared list, so later taps read positions that match the rebuilt
                // adapter.
                SongData.getInstance().setArtistDataList(data);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only rebuilds when SongData reports a deletion. The flag is not cleared here.
        if(SongData.getInstance().getDeleteCheck()) {
            refresh();
        }

    }
}
