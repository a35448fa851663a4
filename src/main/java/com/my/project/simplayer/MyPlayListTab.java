/*
 * Shows the user's playlists in a fast-scroll list, with the favourites list named by
 * MainActivity.my_favorite_song as the first row and the names read from DBHandler after it. The
 * add button opens a name dialog that appends a new list both to the adapter's backing list and to
 * the database. A single tap on a row fills the SongData singleton and opens InsidePlayActivity. A
 * long press on any row except favourites opens MyPlayDialog and starts a Timer that polls the
 * static MenuDialog.dialog_check every 500 ms, then reloads the rows through getMyList once it
 * turns true.
 */
package com.my.project.simplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.simplecityapps.recyclerview_fastscroll.interfaces.OnFastScrollStateChangeListener;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyPlayListTab extends Fragment {

    private View view;
    private TextView play_list;
    private ImageButton list_add_button;
    private FastScrollRecyclerView recyclerView;
    /**
     * Backing list handed to the adapter by reference, so adding to or clearing it and then
     * calling notifyDataSetChanged is how rows change.
     */
    private List<Data> list;
    private AdapterActivity adt;
    /**
     * True while the fast-scroll thumb is being dragged, so a long press during fast scrolling
     * does not open the list menu.
     */
    private boolean long_touch;
    private DBHandler dbHandler;
    /**
     * Scratch holder for the last Data created; only its most recent value is kept.
     */
    private Data data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.playlist_recycler, container, false);

        play_list = view.findViewById(R.id.play_list);
        list_add_button = view.findViewById(R.id.list_add_button);
        recyclerView = view.findViewById(R.id.recyclerView);
        list = new ArrayList<>();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the same list object this fragment later fills, so it shows whatever
        // getMyList and the add dialog put there.
        adt = new AdapterActivity(getActivity(), list, 2);
        recyclerView.setAdapter(adt);

        dbHandler = new DBHandler(getActivity(), null);

        //Plus
        list_add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("");
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View subView = inflater.inflate(R.layout.dialog_layout, null);

                final AppCompatEditText input = subView.findViewById(R.id.editText);
                alertDialog.setView(subView);

                alertDialog.setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String insert_title = String.valueOf(input.getText());

                        List<String> list_check = dbHandler.getListData();
                        // A name is rejected when DBHandler already has it or when it equals the
                        // favourites name, which getMyList always puts first; entering the
                        // favourites name shows the toast and adds nothing. An empty name is not
                        // rejected here and is added unless already stored.
                        if (!list_check.contains(insert_title) && !insert_title.equals(MainActivity.my_favorite_song)){
                            data = new Data(insert_title);
                            // The row is appended locally before the database write, so it appears
                            // without reloading from DBHandler.
                            list.add(data);
                            adt.notifyDataSetChanged();

                            dbHandler.setListName(insert_title);
                        }
                        else{
                            Toast.makeText(getActivity(), "This name already exists", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        });

        // Dragging the fast-scroll thumb can register as a long press on a row; this flag lets
        // onLongPress ignore it.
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

        //Long Click Listener
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener(){

            // Returning true makes the detector's onTouchEvent report a completed single tap,
            // which the intercept listener below uses to start playback.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true ;
            }

            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // Long press outside of any list item
                if (child == null) {
                    return;
                }
                // The adapter position is needed to look up the holder whose title text names the
                // list.
                int position_child = recyclerView.getChildAdapterPosition(child);
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position_child);

                View item = holder.itemView;
                TextView item_title =   item.findViewById(R.id.list_name);
                String item_check = item_title.getText().toString();

                // The favourites row has no list menu, and long presses while fast scrolling are
                // ignored.
                if (!long_touch && !item_check.equals(MainActivity.my_favorite_song)) {

                    // The task runs on the timer's own thread at once and then every 500 ms; when
                    // the flag is set it is reset, the reload is posted to the main thread because
                    // the list and adapter must be touched there, and the timer is cancelled.
                    final Timer timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            if(MenuDialog.dialog_check) {
                                MenuDialog.dialog_check = false;

                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getMyList();
                                    }
                                });

                                timer.cancel();
                            }
                        }
                    };

                    timer.scheduleAtFixedRate(timerTask, 0, 500);

                    // The dialog is opened after the polling timer starts, so a change made in it
                    // is picked up on the next 500 ms check.
                    MyPlayDialog myPlayDialog = new MyPlayDialog();
                    myPlayDialog.callFunction(getActivity(), item_check);
                }

            }
        });

        //Play Song
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                int position_child = recyclerView.getChildAdapterPosition(child);

                // Because child is tested first, touches outside any row never reach the detector;
                // for rows it sees every event but returns true only for a single tap's up event,
                // so this block runs once per tap.
                if(child != null && gestureDetector.onTouchEvent(e)) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position_child);

                    View item = holder.itemView;
                    TextView item_title = item.findViewById(R.id.list_name);
                    String item_check = item_title.getText().toString();

                    SongData.getInstance().setType("1");  //MyPlayList
                    SongData.getInstance().setSongData(item_check);
                    SongData.getInstance().setDialog(false);

                    // The favourites list plays with the favourite flag on and adding to a list
                    // off; every other list gets the reverse.
                    if (item_check.equals(MainActivity.my_favorite_song)) {
                        SongData.getInstance().setFavoriteCheck(true);
                        SongData.getInstance().setAddMyList(false);
                    } else {
                        SongData.getInstance().setFavoriteCheck(false);
                        SongData.getInstance().setAddMyList(true);
                    }

                    Intent intent = new Intent(getActivity(), InsidePlayActivity.class);
                    intent.putExtra("pager", 0);
                    startActivity(intent);

                }
                // Returning false leaves every touch to the RecyclerView, so scrolling and fast
                // scroll keep working while taps are only observed here.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) { }
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
        });

        // Fills the list for the first time; the rows appear once the posted runnable runs.
        getMyList();

        return view;
    }


    /**
     * Rebuilds the rows on the main thread: clears them, adds favourites first, then one row per
     * stored name in the order DBHandler returns them. Posting through the main looper lets the
     * timer thread call this, and the rebuild happens after the method returns.
     */
    public void getMyList() {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                list.clear();

                List<String> list_check = new ArrayList<>();
                String name = MainActivity.my_favorite_song;
                data = new Data(name);
                list.add(data);

                List<String> list_get = dbHandler.getListData();

                // When DBHandler returns null, only the favourites row is added.
                if (list_get != null) {
                    for (String my_list_name : list_get) {
                        data = new Data(my_list_name);
                        list.add(data);
                        if(!list_check.contains(my_list_name)){
                            list_check.add(my_list_name);
                        }
                    }
                    adt.notifyDataSetChanged();
                }

            }
        });

    }


}
