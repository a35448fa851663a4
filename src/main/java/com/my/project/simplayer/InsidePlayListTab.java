/*
 * Shows the songs of one category in a fast-scroll list and lets the user play or edit them. The
 * category is picked by the integer type read from SongData: all songs, a saved playlist, an
 * artist or an album. onCreateView wires the buttons and touch handlers, then getSongList fills
 * the shared list field through getAllSongList, setArrayList or a MediaStore query, and publishes
 * it through SongData.setPlayListSong. While filling, it skips songs whose file is gone and
 * deletes their MediaStore rows. Opening EditListActivity sets check and SongData's selected flag;
 * when onStart sees that flag on return, it clears both and reloads. Tapping a row hands list and
 * position to the playback service unless check is still set.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.simplecityapps.recyclerview_fastscroll.interfaces.OnFastScrollStateChangeListener;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

//사용자가 선책한 플레이리스트를 탭화면으로 보여주는 역활
public class InsidePlayListTab extends Fragment {
    private ImageButton list_add_button, list_delete_button;
    private View view;
    private FastScrollRecyclerView recyclerView;
    private TextView textView;
    private AdapterActivity adt;
    private Cursor cursor;
    /**
     * list is the object the adapter shows and the one handed to SongData for playback, so it is
     * cleared and filled in place; list2 only points at a source list while copying from it.
     */
    private List<Data> list, list2;
    /**
     * type is 0 for all songs, 1 for a saved playlist, 2 for an artist and 3 for an album;
     * column_index is the DATA column of the cursor read in getSongList.
     */
    private int column_index, type;
    /**
     * song_data is the header text and also the lookup key: the playlist name for DBHandler, or
     * the artist or album name in the MediaStore query, where song_data_id is the matching id.
     */
    private String song_data, song_data_id, pathId, title, artist;
    private DBHandler dbHandler;
    private ArrayList<HashMap<String, String>> arrayList; // 내가 만든 플레이리스트를 가져오기 위한 리스트
    private Data data;
    /**
     * True while the fast-scroll thumb is held, so holding the thumb is not taken as a long press
     * on a row.
     */
    private boolean long_touch;
    /**
     * Set when an editor is opened from the add or delete button and cleared in onStart on return;
     * while true, taps on rows do not start playback.
     */
    private boolean check;

    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.i_play_list_tab, container, false);
        song_data = SongData.getInstance().getSongData();
        song_data_id = SongData.getInstance().getSongID();
        list_add_button = view.findViewById(R.id.list_add_button); // 곡 추가 이미지 버튼
        list_delete_button = view.findViewById(R.id.list_delete_button); // 곡 제거 이미지 버튼
        recyclerView = view.findViewById(R.id.recyclerView);
        textView = view.findViewById(R.id.textView);
        // The type string must be numeric, otherwise parseInt throws and the view is never built.
        type = Integer.parseInt(SongData.getInstance().getType());
        dbHandler = new DBHandler(getActivity(), null);
        list = new ArrayList<>();
        list2 = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps this same list object, so later clear and add calls show up after
        // notifyDataSetChanged.
        adt = new AdapterActivity(getActivity(), list, 5);
        recyclerView.setAdapter(adt);


        // onStart reloads only when this flag is true, so clearing it here keeps the first start
        // from reloading; each editor launch below sets it back to true.
        SongData.getInstance().setSelectedCheck(false);
        //플레이리스트를 선택해서 들어가는 최상위 단계에서 곡 추가버튼을 눌렀을 때
        list_add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check =true;
                Intent intent = new Intent(getActivity(), EditListActivity.class);
                intent.putExtra("song_data", song_data);
                // The check extra is true for adding songs and false for the delete button below,
                // which is how the editor tells the two apart.
                intent.putExtra("check", true);
                //플레이리시트 순서를 편집하기 위해 들어갔는지 판단하는 type
                intent.putExtra("type", "1");
                SongData.getInstance().setSongListType(1);
                SongData.getInstance().setSelectedCheck(true);
                //플레이리스트를 선택해서 들어가는 최상위 단계에서 들어간거라서 단일선택이 아니라 다중선택
                SongData.getInstance().setAddCheck(true);
                SongData.getInstance().setDeleteCheck(false);
                startActivity(intent);
            }
        });

        //플레이리스트를 선택해서 들어가는 최상위 단계에서 곡 제거 이미지 버튼을 눌렸을 때
        list_delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check =true;
                Intent intent = new Intent(getActivity(), EditListActivity.class);
                intent.putExtra("song_data", song_data);
                intent.putExtra("check", false);
                //플레이리시트 순서를 편집하기 위해 들어갔는지 판단하는 type
                intent.putExtra("type", "1");
                SongData.getInstance().setSelectedCheck(true);
                //플레이리스트를 선택해서 들어가는 최상위 단계에서 들어간거라서 단일선택이 아니라 다중선택
                SongData.getInstance().setAddCheck(false);
                SongData.getInstance().setDeleteCheck(false);
                SongData.getInstance().setAddMyList(false);

                startActivity(intent);
            }
        });

        // FastScrollBar 롱터치 됬을 때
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

        //내가 만든 플레이리스트의 리스트를 롱터치 했을 때
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // Skips long presses while the fast-scroll thumb is dragged, so the editor does
                // not open from the scroll bar.
                if (!long_touch) {
                    if (type != 1) { // 플레이리스트(type 1)에서는 롱터치 편집을 하지 않는다.
                        View songView = recyclerView.findChildViewUnder(e.getX(), e.getY()); // 롱터치가 발생한 SongView를 찾게 된다.
                        // The adapter index of the pressed row is stored in SongData so the editor
                        // knows which song was chosen.
                        int position = recyclerView.getChildAdapterPosition(songView); // 그 뷰의 포지션 값을 받는다.
                        SongData.getInstance().setPre(true); // SongData에 값을 set해줍니다.

                        // 내가 롱터치한 곡의 위치를 받아
                        SongData.getInstance().setPosition(position);
                        Intent intent = new Intent(getActivity(), EditListActivity.class);
                        intent.putExtra("song_data", song_data);
                        intent.putExtra("check", true);
                        intent.putExtra("type", "1");
                        // dialog true and songListType 2 mark this entry as a long press, unlike
                        // the add button's songListType 1; onStart sets dialog back to false.
                        SongData.getInstance().setDialog(true);
                        SongData.getInstance().setSongListType(2);
                        SongData.getInstance().setSelectedCheck(true);
                        startActivity(intent);
                    }
                }
            }
        });


        //내가 만든 플레이리스트의 리스트를 한번 터치 했을 때
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                int position = recyclerView.getChildAdapterPosition(child);

                // findChildViewUnder gives null between or outside rows. The detector returns true
                // only when onSingleTapUp fires, so this block runs once per tap and not on every
                // move event.
                if (child != null && gestureDetector.onTouchEvent(e)) {

                    // Reads the title and artist shown in the tapped row into the fields.
                    TextView tv1 = recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.list_song);
                    title = tv1.getText().toString();
                    tv1 = recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.list_singer);
                    artist = tv1.getText().toString();
                    if (!check) {
                    dbHandler.setLastMyPLayListName(song_data); // 여기서 추출한 곡들이 플레이리스트인지 판별하기 위한 값
                    // The playback service takes the whole displayed list plus the tapped index,
                    // so tapping row 3 starts at list element 3 and plays on through the list.
                    SongData.getInstance().setTypeSongList(list);
                    SongData.getInstance().setListType(type);
                    SongData.getInstance().setSongPosition(position); // 첫번째로 재생하고자 하는 곡의 위치를 설정
                    SongData.getInstance().getService().playStart();
                    MusicService.random_check = false;
                    Data.getInstance().getViewPager().setCurrentItem(2);

                    InsidePlayTab.getFragment().setData();
                    InsidePlayTab.getFragment().setFavorite();
                }
                }
                // Always returns false, so the RecyclerView keeps scrolling and its children still
                // receive the event; this listener only watches taps.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // Made visible here and then hidden again by getSongList for types 0, 2 and 3.
        list_add_button.setVisibility(View.VISIBLE);
        getSongList();
        return view;
    }

    //전체 곡을 가져오는 함수
    public void getAllSongList() {
        // Cleared in place rather than replaced, because the adapter holds this exact object.
        list.clear();
        list2 = SongData.getInstance().getSongDataList();
        for (int i = 0; list2.size() > i; i++) {
            String id = list2.get(i).getID();
            String title = list2.get(i).getTitle();
            String artist = list2.get(i).getArtist();
            String album = list2.get(i).getAlbum();
            String pathId = list2.get(i).getPathId();
            File file = new File(pathId);
            // A song whose file is gone has its MediaStore row deleted and is left out of the
            // list; its id must parse as a long or parseLong throws.
            if (!file.exists()) {
                Uri delUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
                getActivity().getContentResolver().delete(delUri, null, null);
            } else {
                data = new Data(id, artist, title, album, pathId);
                list.add(data);
            }
        }
        adt.notifyDataSetChanged();
    }
    //내가 만든 플레이리스트의 곡들을 가져오기 위한 함수
    public void setArrayList() {
        list.clear();
        adt.notifyDataSetChanged();
        // Each row is a map keyed id, title, artist, album and pathId.
        arrayList = dbHandler.getMyPlayList(song_data);
        for (int i = 0; arrayList.size() > i; i++) {
            HashMap<String, String> hashMap = arrayList.get(i);
            String id = hashMap.get("id");
            String title = hashMap.get("title");
            String artist = hashMap.get("artist");
            String album = hashMap.get("album");
            String pathId = hashMap.get("pathId");
            File file = new File(pathId);
            if (!file.exists()) {
                Uri delUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
                getActivity().getContentResolver().delete(delUri, null, null);
            } else {
                data = new Data(id, artist, title, album, pathId);
                list.add(data);
            }
            // The list ends sorted by title with String.compareTo, which is case-sensitive, so
            // "Zebra" sorts before "apple".
            Collections.sort(list, new Comparator<Data>() {
                @Override
                public int compare(Data o1, Data o2) {
                    return o1.getTitle().compareTo(o2.getTitle());
                }
            });
        }
    }

    public void getSongList() {
        // Holds ARTIST_ID for an artist list and ALBUM_ID for an album list, and is passed as the
        // second Data argument.
        String artist_id = "";
        String[] proj = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM};
        // Types 0 and 1 fill list at once; types 2 and 3 only open a cursor, which is read in the
        // loop below.
        switch (type) {
            case 0:
                // 전체곡 리스트 이므로 곡 추가 버튼과 삭제버튼은 보이지 않게
                list_add_button.setVisibility(View.GONE);
                list_delete_button.setVisibility(View.GONE);
                textView.setText(song_data);
                getAllSongList();
                break;
            case 1:
                textView.setText(song_data);
                // 플레이리스트로 진입할 때만 곡 추가, 삭제 관련 이미지 버튼이 의미가 있음
                list_add_button.setVisibility(View.VISIBLE);
                list_delete_button.setVisibility(View.VISIBLE);

                // 리스트에 값이 0이면 조회할 곡이 없는 것이므로
                if (dbHandler.getMyPlayList(song_data).size() != 0) {
                    setArrayList();
                }
                break;
            case 2:
                // 아티스트 리스트 이므로 곡 추가 버튼과 삭제버튼은 보이지 않게
                list_add_button.setVisibility(View.GONE);
                list_delete_button.setVisibility(View.GONE);
                textView.setText(song_data);
                // Both name and id must match, so two artists sharing a name are told apart by
                // ARTIST_ID.
                cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
                        MediaStore.Audio.Media.ARTIST + " =? " + "and " + MediaStore.Audio.Media.ARTIST_ID +
                                " =? ", new String[]{song_data, song_data_id}, null);
                break;
            case 3:
                textView.setText(song_data);
                // 앨범 리스트 이므로 곡 추가 버튼과 삭제버튼은 보이지 않게
                list_add_button.setVisibility(View.GONE);
                list_delete_button.setVisibility(View.GONE);
                cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
                        MediaStore.Audio.Media.ALBUM + " =? " + "and " + MediaStore.Audio.Media.ALBUM_ID + " =? ",
                        new String[]{song_data, song_data_id}, null);
                break;
        }
        // Playback sees null rather than a half-built list until the full list is published at the
        // end.
        SongData.getInstance().setPlayListSong(null);

        // Only types 2 and 3 opened a cursor.
        if (type > 1) {
            column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            if (cursor.moveToFirst()) {
                do {
                    pathId = cursor.getString(column_index);
                    switch (type) {
                        case 2:
                            artist_id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                            break;
                        case 3:
                            artist_id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                            break;
                    }

                    String id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    File file = new File(pathId);
                    if (!file.exists()) {
                        Uri delUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
                        getActivity().getContentResolver().delete(delUri, null, null);
                    } else {
                        data = new Data(id, artist_id, artist, title, album, pathId);
                        list.add(data);
                    }

                    // Every row of an artist query shares the artist name, and every row of an
                    // album query shares the album name. Collections.sort is stable, so these
                    // sorts keep the cursor order.
                    switch (type) {
                        // 아티스트일 경우 아티스트 이름, 앨범일 경우 앨범 이름 순서로 정렬해 준다.
                        case 2:
                            Collections.sort(list, new Comparator<Data>() {
                                @Override
                                public int compare(Data o1, Data o2) {
                                    return o1.getArtist().compareTo(o2.getArtist());
                                }
                            });
                            break;
                        case 3:
                            Collections.sort(list, new Comparator<Data>() {
                                @Override
                                public int compare(Data o1, Data o2) {
                                    return o1.getAlbum().compareTo(o2.getAlbum());
                                }
                            });
                            break;
                    }
                } while (cursor.moveToNext());
            }
            // Closed once all rows are copied into list.
            cursor.close();
        }
        // Published for playback and for refresh, which rebuilds from this list.
        SongData.getInstance().setPlayListSong(list);
    }

    public void refresh() {
        // Posted to the main looper because it swaps the adapter and scrolls views, so the work
        // runs later rather than before refresh returns.
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // refresh builds a new list, which becomes the field list that taps hand on, and a
                // new adapter in mode 1. The field adt keeps what it held before.
                final List<Data> list = InsidePlayListTab.this.list = new ArrayList<>();
                // The source is the list last published through setPlayListSong; songs whose file
                // is gone are dropped again below.
                List<Data> list2 = SongData.getInstance().getPlayListSong();
                AdapterActivity adt = new AdapterActivity(getActivity(), list, 1);
                recyclerView.setAdapter(adt);
                // 노래 삭제를 했어도 마지막 위치가 어디였는지 유지할 수 잇도록 하기 위함.
                int p = 0;  // position;
                for (int i = 0; list2.size() > i; i++) {
                    String id = list2.get(i).getID();
                    String songID = list2.get(i).getSongID();
                    String title = list2.get(i).getTitle();
                    String artist = list2.get(i).getArtist();
                    String album = list2.get(i).getAlbum();
                    String pathId = list2.get(i).getPathId();
                    File file = new File(pathId);
                    if (!file.exists()) {
                        try {
                            Uri delUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
                            getActivity().getContentResolver().delete(delUri, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        p =i;
                    } else {
                        data = new Data(id, songID, artist, title, album, pathId);
                        list.add(data);
                    }
                }
                // 마지막 삭제 위치에서 5개 전의 곡 부터 표시하도록 하기 위함
                if(p !=0){
                    recyclerView.scrollToPosition(p-5);
                }
                else {
                    recyclerView.scrollToPosition(p);
                }
                adt.notifyDataSetChanged();
                // The rebuilt list replaces the published one, so playback and a later refresh
                // skip the removed songs.
                SongData.getInstance().setPlayListSong(list);
            }
        });
    }

    @Override
    public void onStart(){
        super.onStart();
        // onStart runs on every start, but reloads only when an editor launched from this tab set
        // the selected flag.
        if(SongData.getInstance().getSelectedCheck()) {
            // Clearing check lets taps start playback again.
            check = false;
            SongData.getInstance().setDialog(false);
            SongData.getInstance().setSelectedCheck(false);

            // Playlists are reread from DBHandler, since the editor may have changed them; other
            // types rebuild from the published list in refresh.
            if (type == 1) {
                setArrayList();
            } else {
                refresh();
            }
        }

    }
}
