/*
 * Runs the player's main screen: a four-tab pager, a mini player bar, and an options menu for list
 * editing, the equalizer and a sleep timer. onCreate hands the mini player views to the SongData
 * singleton and fills them from the last played song in DBHandler. It then builds the pager at
 * once or first asks for storage and settings permissions, and a stored "permission" flag skips
 * that prompt on later launches. onStart binds and starts MusicService, and the connection
 * callback stores the service in SongData. The mini player buttons and the timer dialog reach the
 * service through SongData.
 */
package com.my.project.simplayer;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    private LinearLayout linear;
    //viewpager
    private ViewPager viewPager;
    private TabLayout tabLayout;

    //mini player
    private LinearLayout mini_player;
    private ImageView mini_play_image;
    private TextView mini_play_singer;
    private TextView mini_play_song;
    private Button mini_play_pre, mini_play_play, mini_play_pause, mini_play_next;

    /**
     * Row for the last played song from DBHandler, filled by setData; only the "id", "title" and
     * "artist" keys are read there.
     */
    private HashMap<String, String> map;

    /**
     * Set to this in onStart and passed to the Data singleton on every start.
     */
    public MainActivity mainActivity;

    //메인 음악재생 서비스
    private MusicService musicService;
    /**
     * Stays null until the first onStart, so the service is bound and started only once for each
     * activity instance.
     */
    private Intent playIntent;

    //store
    public static String my_favorite_song = "My Favorite";
    /**
     * Created in onCreate before setData and setViewPager, which both read stored state from it:
     * the last song and the last list type.
     */
    private DBHandler dbHandler;

    //menu 리스트 all songs
    private String all_song = "All Songs";

    //타이머 설정
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The view lookups must come before the SongData hand-off and setData below, which both
        // use these fields.
        linear = findViewById(R.id.linear);
        // init
        mini_player = findViewById(R.id.mini_player);
        mini_play_image = findViewById(R.id.mini_play_image);
        mini_play_singer = findViewById(R.id.mini_play_singer);
        mini_play_song = findViewById(R.id.mini_play_song);
        mini_play_song.setEllipsize(TextUtils.TruncateAt.MARQUEE); // 항상흐르길 적용
        mini_play_song.setSingleLine(true);
        // A MARQUEE ellipsize only scrolls while the TextView is selected, so selecting it here
        // keeps a long title moving without needing focus.
        mini_play_song.setSelected(true);
        mini_play_pre = findViewById(R.id.mini_play_pre);
        mini_play_play = findViewById(R.id.mini_play_play);
        mini_play_pause = findViewById(R.id.mini_play_pause);
        mini_play_next = findViewById(R.id.mini_play_next);

        // These views are registered with SongData so the play and pause state and the song shown
        // can be reached through the singleton rather than through this activity.
        SongData.getInstance().setMiniPlayImage(mini_play_image);
        SongData.getInstance().setMiniPlaySong(mini_play_song);
        SongData.getInstance().setMiniPlaySinger(mini_play_singer);
        SongData.getInstance().setMiniPlayPlay(mini_play_play);
        SongData.getInstance().setMiniPlayPause(mini_play_pause);

        // DBHandler has to exist before setData on the next step, which reads the last song from
        // it.
        dbHandler = new DBHandler(this, null);
        // 마지막재생곡에 데이터 설정
        setData();

//         탭설정
        tabLayout = findViewById(R.id.tabLayout);
        // Exactly four tabs are added. setViewPager passes this count to the adapter and sets
        // labels on indexes 0 to 3, so the count and those indexes must change together.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = findViewById(R.id.viewPager);

        // The value is "check" only after onRequestPermissionsResult has stored it. An empty
        // default means the prompt has not yet been answered.
        SharedPreferences preferences = getSharedPreferences("permission", MODE_PRIVATE);
        String permission = preferences.getString("permission", "");

        // Below Marshmallow, permissions are granted at install time, so the pager is built
        // without any runtime check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) // 버전이 마쉬멜로(6.0)이상 일 경우 동적 권한 체크
        {
            if(!permission.equals("check"))
            {
                checkPermission();
            }
            else
            {
                setViewPager();
            }
        }
        else
        {
            setViewPager();
        }

        // The bar and its album image both open the full player through the same method.
        mini_player.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                showPlayerWindow();
            }
        });

        mini_play_image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                showPlayerWindow();
            }
        });

        mini_play_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty last-song value makes the button do nothing, so the service is only
                // asked to step when a last song is stored.
                String get_song = dbHandler.getLastSongPosition();
                if (get_song.length() != 0) {   // playlist 1곡이상이면
                    // 이전 재생
                    playPre();
                }
            }
        });

        // Play and pause carry no last-song check and go straight to the service held in SongData.
        mini_play_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playStart();
            }
        });

        mini_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPause();
            }
        });

        mini_play_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String get_song = dbHandler.getLastSongPosition();
                if (get_song.length() != 0) {  // playlist 1곡이상이면
                    // 다음 재생
                    playNext();
                }
            }
        });

        // 노티피케이션
        notificationChannel();

    }

    //viewpager 설정
    private void setViewPager()
    {
        // The pager is built only once the permission path allows it: from onCreate, from
        // checkPermission when all three permissions are already held, or after the permission
        // result arrives.
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // With four pages, a limit of 4 keeps every page attached, so switching tabs does not
        // rebuild page views.
        viewPager.setOffscreenPageLimit(4);
        // Syncing works in both directions: this listener moves the tab indicator when the pager
        // is swiped, and the tab listener below moves the pager when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        //tab클릭시 해당 페이지로 이동
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                viewPager.setCurrentItem(tab.getPosition(), true);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
        // 탭 텍스트 설정
        tabLayout.getTabAt(0).setText("노래");
        tabLayout.getTabAt(1).setText("재생 목록");
        tabLayout.getTabAt(2).setText("아티스트");
        tabLayout.getTabAt(3).setText("앨범");
        // tab 설정
        int type = Integer.parseInt(dbHandler.getTypeData());
        if(type > 0)
        {
            viewPager.setCurrentItem(type);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;
        switch (item.getItemId())
        {
            // This item is consumed without any action.
            case R.id.menu:
                return true;

            case R.id.menu_list:
                intent = new Intent(this, EditListActivity.class);
                intent.putExtra("song_data",all_song);
                intent.putExtra("check",true);
                intent.putExtra("type","1");
                // setting
                SongData.getInstance().setDialog(false);
                SongData.getInstance().setSongListType(1);
                SongData.getInstance().setSelectedCheck(true);
                SongData.getInstance().setAddCheck(true);
                SongData.getInstance().setDeleteCheck(false);
                startActivity(intent);
                return true;

            case R.id.menu_equalizer:
                startActivity(new Intent(this, EqualizeActivity.class));
                return true;

            case R.id.menu_timer:

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Sleep Time");
                LayoutInflater inflater = LayoutInflater.from(this);
                View v = inflater.inflate(R.layout.dialog_layout, null);
                final AppCompatEditText input = v.findViewById(R.id.editText);
                input.setCursorVisible(false);
                // Four digits cap the entry at 9999 minutes. 9999 * 60000 = 599,940,000 ms, which
                // still fits in an int.
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                alertDialog.setView(v);

                // The running state is read once, when the dialog is built, and both buttons act
                // on this snapshot even if the timer ends while the dialog is open.
                final boolean timerCheck = SongData.getInstance().getService().getTimerCheck();
                // A fresh Timer is made each time the dialog opens. Its task runs on the Timer's
                // own thread, so the hint update is posted back with runOnUiThread.
                timer = new Timer();
                TimerTask timerTask = new TimerTask()
                {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                input.setHint(String.valueOf(SongData.getInstance().getService().getTime()));
                            }
                        });
                    }
                };

                String positiveName;
                String negativeName;
                // When no sleep timer is running, the Timer is cancelled without ever being
                // scheduled and the hint stays at "Minutes..". When one is running, the hint shows
                // the service's remaining time, refreshed every 1000 ms starting at once.
                if(!timerCheck)
                {
                    positiveName = "Create Timer";
                    negativeName = "Cancel";
                    input.setHint("Minutes..");
                    timer.cancel();
                }
                else
                {
                    positiveName = "Create a new Timer";
                    negativeName = "Cancel Timer";
                    timer.schedule(timerTask, 0, 1000);
                }

                alertDialog.setPositiveButton(positiveName, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // An empty field leaves any running timer unchanged.
                        if(input.getText().length() != 0)
                        {
                            // Minutes are turned into milliseconds; for example an entry of 15
                            // gives 15 * 60000 = 900000.
                            int min_time = Integer.parseInt(String.valueOf(input.getText())) * 60000;
                            // A running timer is stopped before the new one is set.
                            if(timerCheck)
                            {
                                SongData.getInstance().getService().stopTimer();
                            }
                            SongData.getInstance().getService().setTimer(min_time);
                        }
                    }
                });
                alertDialog.setNegativeButton(negativeName, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                        // The negative button only stops the service timer when one was running at
                        // the time the dialog opened. Otherwise it just closes the dialog.
                        if(timerCheck)
                        {
                            SongData.getInstance().getService().stopTimer();
                        }
                    }
                });
                AlertDialog alert = alertDialog.create();
                // Closing the dialog in any way stops the hint refresh.
                alert.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        timer.cancel();
                    }
                });
                alert.show();
                return true;

            case R.id.menu_delete:
                // Same launch as menu_list, but the flags below switch the editor to delete mode.
                intent = new Intent(this, EditListActivity.class);
                intent.putExtra("song_data",all_song);
                intent.putExtra("check",true);
                intent.putExtra("type","1");
                // setting
                SongData.getInstance().setDialog(false);
                SongData.getInstance().setSongListType(1);
                SongData.getInstance().setSelectedCheck(true);
                SongData.getInstance().setAddCheck(false);
                SongData.getInstance().setDeleteCheck(true);
                startActivity(intent);
                return true;
            default:
                // Unhandled items fall through to the framework's default handling.
                return super.onOptionsItemSelected(item);
        }
    }


    // player창 띄우기
    public void showPlayerWindow()
    {
        // The stored list type picks which list the player opens with: 0 is all songs, 1 is the
        // last playlist opened, 2 is the last song's artist with its id, and 3 is its album with
        // its id. Any other value leaves SongData's list unchanged. The type is also copied to
        // SongData as a string.
        int type = Integer.parseInt(dbHandler.getTypeData());
        SongData.getInstance().setType(String.valueOf(type));
        // The last-song row is read for every type, but its artist and album fields are only used
        // by types 2 and 3.
        HashMap<String, String> lastSong = dbHandler.getLastSongData();
        String artist = lastSong.get("artist");
        String album = lastSong.get("album");
        String artist_id = lastSong.get("artist_id");
        String album_id = lastSong.get("album_id");
        switch (type)
        {
            case 0:
                SongData.getInstance().setSongData(all_song);
                break;
            case 1:
                String myPlayList = dbHandler.getLastMyPlayListName();
                SongData.getInstance().setSongData(myPlayList);
                break;
            case 2:
                SongData.getInstance().setSongData(artist);
                SongData.getInstance().setSongID(artist_id);
                break;
            case 3:
                SongData.getInstance().setSongData(album);
                SongData.getInstance().setSongID(album_id);
                break;
            default:
                break;
        }

        Intent intent = new Intent(this, InsidePlayActivity.class);
        intent.putExtra("pager", 1);
        startActivity(intent);
    }
    //이전곡 재생
    private void playPre()
    {
        // The skip, play and pause helpers all forward to the service held in SongData.
        SongData.getInstance().getService().playPre();
    }
    //다음곡 재생
    private void playNext()
    {
        SongData.getInstance().getService().playNext();
    }

    /**
     * Public, unlike the other playback helpers, so it can be called from outside this activity.
     */
    public void playStart()
    {
        SongData.getInstance().getService().playStart();
    }
    //곡 중지
    private void playPause()
    {
        SongData.getInstance().getService().playPause();
    }

    //라스트 곡 데이터 설정
    private void setData()
    {
        // With no stored song, title and artist may be null. setText(null) then shows empty text,
        // and the image load below is skipped.
        map = dbHandler.getLastSongData();
        String song_id = map.get("id");
        String song_name = map.get("title");
        String singer_name = map.get("artist");
        mini_play_song.setText(song_name);
        mini_play_singer.setText(singer_name);
        if(song_name != null && singer_name != null)
        {
            setSongImage(song_name, singer_name, song_id);
        }
    }

    // 이미지 설정
    public void setSongImage(String title, String artist, String id)
    {
        // Glide loads whatever SongData.getAlbumArt returns for this song, resized to 400x400,
        // into the mini player image.
        Glide.with(this)
                .load(SongData.getInstance().getAlbumArt(this, artist, title, id))
                .override(400,400)
                .into(mini_play_image);
    }

    private void checkPermission()
    {
        //외부저장소(write)
        //외부저장소(read)
        //환경설정(write)

        //외부저장소(write) 권한체크
        if(ContextCompat.checkSelfPermission( this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission( this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED)
        {
            // A rationale is only shown after the user has denied a request before. In that case a
            // dialog that cannot be dismissed sends the user to the app's settings page or closes
            // the activity, without building the pager or storing the flag.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_SETTINGS))
            {
                new AlertDialog.Builder(this)
                        .setTitle("알림")
                        .setMessage("저장소 권한이 거부되었습니다.")
                        .setNeutralButton("설정", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The app details settings screen needs a "package:" URI naming
                                // this app.
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("확인", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
            else
            {
                // Request code 3 is matched in onRequestPermissionsResult, so the two must stay
                // equal.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_SETTINGS}, 3);
            }
        }
        else
        {
            setViewPager();
        }

    }

    // 권한 요청 결과 처리
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Once the request finishes, the pager is built and the flag is stored whatever
        // grantResults holds. Later launches skip checkPermission because of that flag.
        if(requestCode == 3)
        {
            setViewPager();
            SharedPreferences preferences = getSharedPreferences("permission", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("permission", "check");
            // commit writes the flag to disk synchronously before returning.
            editor.commit();
        }
    }

    //notification
    private void notificationChannel()
    {
        // Notification channels exist only from Android O, so older versions skip this step.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("channel description");
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100,200,100,200});
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // This runs on every onCreate. Creating a channel whose id already exists does not
            // reset the settings the user has chosen for it.
            notificationManager.createNotificationChannel(channel);
        }
    }

    private ServiceConnection musicConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service)
        {
            // The binder is cast to MusicService's own binder type to reach the service object
            // directly.
            MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
            //get service
            musicService = binder.getService();
            // The service is stored in SongData, where the mini player buttons and the timer
            // dialog get it.
            SongData.getInstance().setService(musicService);
            //재생중 체크
            boolean playing = musicService.getPlayingCheck();
            //plug체크
            musicService.getPlugCheck();
            // Only the playing case changes visibility here, showing pause instead of play. When
            // nothing is playing, the buttons keep their current state.
            if (playing)
            {
                mini_play_play.setVisibility(View.GONE);
                mini_play_pause.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {

        }
    };

    @Override
    protected void onStart()
    {
        super.onStart();

        mainActivity = this;
        Data.getInstance().setMainActivity(mainActivity);

        // bindService with BIND_AUTO_CREATE creates the service if needed. The startService calls
        // also make it a started service, so it keeps running after this activity unbinds.
        if(playIntent == null)
        {
            playIntent = new Intent(this, MusicService.class);
            bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
            startService(playIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                startService(playIntent);
            }
            else
            {
                startService(playIntent);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // This unbinding matches the bind done in onStart. Because the service was also started,
        // unbinding alone does not stop it.
        unbindService(musicConnection);
    }
}
