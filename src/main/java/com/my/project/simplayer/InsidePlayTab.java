/*
 * Player screen for the current track. It fills the title, artist and album art from DBHandler's
 * last-song record, hands its views to the SongData singleton, and forwards button presses to the
 * service that SongData returns. A Handler loop refreshes the seek bar and time labels every 200
 * ms while the service reports playing, and keeps rescheduling until onDestroy removes its
 * messages. The mode buttons cycle order, shuffle and repeat-one, storing "1", "2" or "3" and
 * showing only the button for the current mode.
 */
package com.my.project.simplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class InsidePlayTab extends Fragment {

    private View view;
    private TextView end_time, start_time, play_song, play_singer;
    private SeekBar seekBar;
    private ImageButton favorite, favorite_none;
    private ImageView play_image;
    private Button play_start, play_pause, play_pre, play_next, play_order, play_shuffle, play_repeat_one, play_setting;
    private DBHandler dbHandler;
    /**
     * Scratch holders that each click handler and setter overwrites from a fresh getLastSongData
     * read, so they hold whatever record was read last, not a fixed song.
     */
    private HashMap<String, String> map;
    private String id, title, artist, pathId;
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at the same instance, so
     * getFragment exposes the most recently created live fragment.
     */
    private static InsidePlayTab fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getFragment returns whichever instance ran onCreate most recently. It returns null
        // before any has been created and once that instance is destroyed.
        fragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        SongData.getInstance().setInsidePlayStart(true);

        view = inflater.inflate(R.layout.i_play_tab, container, false);
        play_image = view.findViewById(R.id.play_image);
        seekBar = view.findViewById(R.id.seekBar);
        start_time = view.findViewById(R.id.start_time);
        end_time = view.findViewById(R.id.end_time);
        play_song = view.findViewById(R.id.play_song);
        play_song.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        play_song.setSingleLine(true);
        play_song.setSelected(true);
        play_singer = view.findViewById(R.id.play_singer);
        play_start = view.findViewById(R.id.play_start);
        play_pause = view.findViewById(R.id.play_pause);
        play_next = view.findViewById(R.id.play_next);
        play_pre = view.findViewById(R.id.play_pre);
        play_order = view.findViewById(R.id.play_order);
        play_shuffle = view.findViewById(R.id.play_shuffle);
        play_repeat_one = view.findViewById(R.id.play_repeat_one);
        play_setting = view.findViewById(R.id.play_setting);
        favorite = view.findViewById(R.id.favorite);
        favorite_none = view.findViewById(R.id.favorite_none);

        SongData.getInstance().setPlayImage(play_image);
        SongData.getInstance().setPlaySongName(play_song);
        SongData.getInstance().setPlaySingerName(play_singer);
        SongData.getInstance().setPlayStart(play_start);
        SongData.getInstance().setPlayPause(play_pause);
        SongData.getInstance().setFavorite(favorite);
        SongData.getInstance().setFavoriteNone(favorite_none);

        // When already playing, the pause button replaces start; otherwise the layout's default
        // visibility stays. Both branches post the first tick so the timeline loop runs either
        // way.
        if(SongData.getInstance().getService().getPlayingCheck()){
            play_start.setVisibility(View.GONE);
            play_pause.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(0);
        }else{
            handler.sendEmptyMessage(0);
        }


        dbHandler = new DBHandler(getActivity(), null);

        // The mode buttons, favorite state and song labels are each read from the database here,
        // once per view creation.
        setControl();
        setFavorite();
        setData();

        // 재생 시작
        play_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playStart();
            }
        });

        // 일시정지
        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPause();
            }
        });

        play_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty string from getLastSongPosition means there is no last song, so next
                // and previous do nothing rather than ask the service to move.
                if(dbHandler.getLastSongPosition().length()!=0) {
                    playNext();
                }
            }
        });

        play_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dbHandler.getLastSongPosition().length()!=0){
                    playPre();
                }
            }
        });

        // 순서 -> 셔플로 변경
        play_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each mode button stores the next mode and swaps visibility: order "1" goes to
                // shuffle "2", shuffle to repeat-one "3", and repeat-one back to order, so exactly
                // one of the three stays visible.
                dbHandler.setSortControll("2");
                play_order.setVisibility(View.GONE);
                play_shuffle.setVisibility(View.VISIBLE);
                play_repeat_one.setVisibility(View.GONE);
            }
        });
        // 셔플 -> 한번 반복으로 변경
        play_shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dbHandler.setSortControll("3");
                play_order.setVisibility(View.GONE);
                play_shuffle.setVisibility(View.GONE);
                play_repeat_one.setVisibility(View.VISIBLE);
            }
        });
        // 한번 반복 -> 순서로 변경
        play_repeat_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dbHandler.setSortControll("1");
                play_order.setVisibility(View.VISIBLE);
                play_shuffle.setVisibility(View.GONE);
                play_repeat_one.setVisibility(View.GONE);
            }
        });

        play_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The record is read at click time, so the dialog gets the song current now rather
                // than the one shown when the view was built.
                map = dbHandler.getLastSongData();
                id = map.get("id");
                title = map.get("title");
                artist = map.get("artist");
                pathId = map.get("pathId");
                new PlayMenuDialog().callFunction(getActivity(), id, title, artist, pathId);
            }
        });

        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Filled star means the id is in the favorites list; clicking it shows the empty
                // star and deletes that id from the list.
                favorite.setVisibility(View.GONE);
                favorite_none.setVisibility(View.VISIBLE);
                map = dbHandler.getLastSongData();
                id = map.get("id");
                dbHandler.deleteMySong(MainActivity.my_favorite_song, id);
            }
        });

        favorite_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty star means not yet a favorite; clicking it shows the filled star and
                // stores the current song's id, title, artist and pathId in the favorites list.
                favorite.setVisibility(View.VISIBLE);
                favorite_none.setVisibility(View.GONE);
                map = dbHandler.getLastSongData();
                id = map.get("id");
                title = map.get("title");
                artist = map.get("artist");
                pathId = map.get("pathId");
                dbHandler.setMyPlayList(MainActivity.my_favorite_song, id, title, artist, pathId);
            }
        });


        // 타임라인 핸들러
        seekBar.setOnSeekBarChangeListener(timeLineChangeListener);

        return view;
    }

    SeekBar.OnSeekBarChangeListener timeLineChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The handler's own setProgress calls arrive with fromUser false, so only a user drag
            // seeks; without this check every 200 ms tick would seek the service to the position
            // it just reported.
            if(fromUser){
                SongData.getInstance().getService().setSeekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    // 재생시작 버튼
    public void playStart(){
        // Posts a tick alongside the service call so the timeline starts updating as soon as the
        // service reports playing.
        handler.sendEmptyMessage(0);
        SongData.getInstance().getService().playStart();
    }

    // 일시정지 버튼
    public void playPause(){
        // No tick is posted here; the running loop keeps rescheduling and simply stops changing
        // the bar while the service reports not playing.
        SongData.getInstance().getService().playPause();
    }

    // 이전 버튼
    public void playPre(){
        handler.sendEmptyMessage(0);
        SongData.getInstance().getService().playPre();
    }

    // 다음 버튼
    public void playNext(){
        handler.sendEmptyMessage(0);
        SongData.getInstance().getService().playNext();
    }

    // 재생 제어
    public void setControl(){
        // The stored mode must parse as an integer. Values other than 1 to 3 match no case and
        // leave the three buttons as the layout set them.
        switch (Integer.parseInt(dbHandler.getSortControllData())) {
            case 1:
                play_order.setVisibility(View.VISIBLE);
                play_shuffle.setVisibility(View.GONE);
                play_repeat_one.setVisibility(View.GONE);
                break;
            case 2:
                play_order.setVisibility(View.GONE);
                play_shuffle.setVisibility(View.VISIBLE);
                play_repeat_one.setVisibility(View.GONE);
                break;
            case 3:
                play_order.setVisibility(View.GONE);
                play_shuffle.setVisibility(View.GONE);
                play_repeat_one.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void setFavorite(){
        map = dbHandler.getLastSongData();
        id = map.get("id");
        title = map.get("title");
        artist = map.get("artist");
        pathId = map.get("pathId");

        // 새로운 곡이 재생될때는 즐겨찾기 리스트를 확인하여 이미지 설정!
        ArrayList<String> myFavoriteArr = dbHandler.getMyListCheck(MainActivity.my_favorite_song);
        // The favorites list is checked for the current song's id: a match shows the filled star,
        // otherwise the empty star.
        if(myFavoriteArr.contains(id)){
            favorite.setVisibility(View.VISIBLE);
            favorite_none.setVisibility(View.GONE);

        }else {
            favorite.setVisibility(View.GONE);
            favorite_none.setVisibility(View.VISIBLE);
        }
    }

    // 시작시 곡 정보 불러오는 메소드
    public void setData(){
        map = dbHandler.getLastSongData();
        id = map.get("id");
        title = map.get("title");
        artist = map.get("artist");
        // Labels and album art are set only when both title and artist exist; otherwise they keep
        // their layout defaults.
        if(title !=null && artist != null){
            play_song.setText(title);
            play_singer.setText(artist);
            setSongImage(title,artist,id);
        }
    }

    public void setSongImage(String title, String artist, String id){
        // Loads the art SongData finds for this artist, title and id, asking Glide for a 500 by
        // 500 image scaled with fitCenter to fit inside play_image.
        Glide.with(getActivity())
                .load(SongData.getInstance().getAlbumArt(getActivity(),artist,title,id))
                .override(500, 500)
                .fitCenter()
                .into(play_image);
    }

    // 타임라인 설정 (1/5초마다)
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // While not playing, the bar and labels keep their last values, so a paused track
            // still shows where it stopped.
            if(SongData.getInstance().getService().getPlayingCheck()){
                // 현재시간 및 총 시간
                int duration = SongData.getInstance().getService().getDuration();
                int currentPosition = SongData.getInstance().getService().getCurrentPosition();
                // 타임라인 설정
                seekBar.setMax(duration);
                seekBar.setProgress(currentPosition);
                //상대값으로 구하는 메소드
                String getStartPos = SongData.getInstance().getTimeData(currentPosition);
                String getEndPos = SongData.getInstance().getTimeData(duration);
                start_time.setText(getStartPos);
                end_time.setText(getEndPos);

            }
            // Rescheduling happens whether or not the service is playing, so the loop runs from
            // the first posted message until onDestroy removes pending what 0 messages.
            handler.sendEmptyMessageDelayed(0,200);
        }
    };

    public static InsidePlayTab getFragment(){
        return fragment;
    }

    @Override
    public void onDestroy() {
        // SongData still holds references to this fragment's views after this point; only the flag
        // and the static field are reset here.
        super.onDestroy();
        // Clears the flag set to true when the view is created, stops the timeline tick and lets
        // go of this instance.
        SongData.getInstance().setInsidePlayStart(false);
        handler.removeMessages(0);
        // A newer instance may already have replaced the static reference in its onCreate;
        // clearing only when it still points here keeps that newer one published.
        if (fragment == this) {
            fragment = null;
        }
    }
}
