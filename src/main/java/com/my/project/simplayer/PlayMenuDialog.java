/*
 * Shows a song's option menu in a plain Dialog with five actions: add to favourites, add to a user
 * playlist, set as ringtone, open the equalizer and set a sleep timer. callFunction stores the
 * song's id, title, artist and file path, which the actions read, so it must run first. The static
 * dialog_check and dialog_task_check flags are set by the playlist and ringtone actions and left
 * for other code to read and reset. Sleep timer state is kept in the MusicService reached through
 * SongData.
 */
package com.my.project.simplayer;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PlayMenuDialog extends AppCompatActivity {

    /**
     * The caller's context, used to show the dialogs, open DBHandler and start activities.
     */
    private Context context;
    private String id, title, artist, pathId;

    private DBHandler dbHandler;
    private ArrayList<String> arrayList;
    private ArrayList<String> song_list;

    /**
     * Set to true by the playlist and ringtone actions; nothing in this class resets them.
     */
    public static boolean dialog_check;
    public static boolean dialog_task_check;

    public void callFunction(Context context, String songId, String songTitle, String songArtist, String path) {
        this.context = context;
        this.id = songId;
        this.title = songTitle;
        this.artist = songArtist;
        this.pathId = path;

        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.play_menu_dialog);
        d.show();

        // The database handler is opened after the dialog is shown but before any button can be
        // tapped.
        dbHandler = new DBHandler(context, null);

        TextView add_favorite_button = d.findViewById(R.id.add_favorite);
        TextView add_my_list_button = d.findViewById(R.id.add_my_list);
        TextView ringtone_button = d.findViewById(R.id.ringtone);
        TextView equalizer_button = d.findViewById(R.id.equalizer);
        TextView sleep_timer_button = d.findViewById(R.id.sleep_timer);

        add_favorite_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "Added to Favorite", Toast.LENGTH_SHORT).show();
                setFavoriteSong();
                d.dismiss();
            }
        });

        add_my_list_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SongData flags tell the next screen to work in adding mode: not selected, not
                // favourites, not deleting.
                SongData.getInstance().setSelectedCheck(false);

                SongData.getInstance().setFavoriteCheck(false);
                SongData.getInstance().setAddCheck(true);
                SongData.getInstance().setDeleteCheck(false);

                setMyListSong();
                dialog_check = true;
                dialog_task_check = true;
                d.dismiss();
            }
        });

        ringtone_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_check = true;
                dialog_task_check = true;

                // The song's file chooses the content URI (internal or external storage) and gives
                // the size.
                File file = new File(pathId);

                // 미디어 스캔 하여 새로운 정보를 설정 해줍니다.
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, pathId);
                values.put(MediaStore.MediaColumns.TITLE, title);
                values.put(MediaStore.MediaColumns.SIZE, file.length());
                // Every song is registered as "audio/mp3", whatever its file type.
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.Audio.Media.ARTIST, artist);

                // The inserted row is marked as ringtone and alarm, but not as notification or
                // music.
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                Uri newUri = context.getContentResolver().insert(uri, values);
                // A failed insert leaves the ringtone as it was and tells of no success.
                if (newUri != null) {
                    // Only the newly inserted row becomes the default ringtone; the broadcast then
                    // asks the media scanner to read the file again.
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                    context.sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    Toast.makeText(context, "Setting is complete", Toast.LENGTH_SHORT).show();
                }

                d.dismiss();

            }
        });

        equalizer_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EqualizeActivity.class);
                context.startActivity(intent);

                d.dismiss();
            }
        });

        sleep_timer_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSleepTimer();
                d.dismiss();
            }
        });
    }


    /**
     * Adds the song to the favourites list only if its id is not there yet, so a second tap adds
     * nothing, though the click handler's toast shows either way. The open InsidePlayTab is told
     * to mark it as a favourite.
     */
    private void setFavoriteSong(){
        arrayList = dbHandler.getMyListCheck(MainActivity.my_favorite_song);

        if (!arrayList.contains(id)) {
            dbHandler.setMyPlayList(MainActivity.my_favorite_song, id, title, artist, pathId);
            InsidePlayTab.getFragment().setFavorite();
        }
    }

    private void setMyListSong(){
        song_list = new ArrayList<>();

        // Fields are joined with "/@/": id 12, title A, artist B and path /x.mp3 give
        // "12/@/A/@/B/@//x.mp3".
        song_list.add(id + "/@/" + title + "/@/" + artist + "/@/" + pathId);
        SongData.getInstance().setAddSongList(song_list);

        // EditListActivity opens over All Songs with the packed song already handed over through
        // SongData.
        Intent intent = new Intent(context, EditListActivity.class);
        intent.putExtra("song_data", "All Songs");
        intent.putExtra("check", true);
        intent.putExtra("type", "2");

        SongData.getInstance().setDialog(false);
        SongData.getInstance().setSongListType(1);
        SongData.getInstance().setSelectedCheck(true);
        context.startActivity(intent);

    }

    /**
     * Asks for minutes in a box limited to four characters. With no timer running, the hint reads
     * "Minutes.." and the buttons create or cancel. With a timer running, a Timer task refreshes
     * the hint every second with the service's getTime value, and the buttons replace or stop the
     * timer.
     */
    private void setSleepTimer(){

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Sleep Time");
        LayoutInflater inflater = LayoutInflater.from(context);
        View subView = inflater.inflate(R.layout.dialog_layout, null);

        final AppCompatEditText input = subView.findViewById(R.id.editText);
        input.setCursorVisible(false);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        alertDialog.setView(subView);

        // The running state is read once, so the buttons keep the meaning they had when the dialog
        // opened.
        final boolean timerCheck = SongData.getInstance().getService().getTimerCheck();
        final Timer timer =  new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {

                // Views may only be touched on the main thread, while TimerTask runs on the
                // timer's own thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int mTime = SongData.getInstance().getService().getTime();
                        input.setHint(String.valueOf(mTime));
                    }
                });
            }
        };

        String button_pos, button_neg;
        if (!timerCheck) {
            input.setHint("Minutes..");
            button_pos = "Create Timer";
            button_neg = "Cancel";
            // No refresh is needed without a running timer, so the unused Timer is cancelled at
            // once.
            timer.cancel();

        } else {
            timer.schedule(timerTask, 0, 1000);
            button_pos = "Create a new Timer";
            button_neg = "Cancel Timer";
        }

        alertDialog.setPositiveButton(button_pos, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Empty input does nothing, so a running timer keeps going.
                if(input.getText().length() != 0) {
                    // Minutes become milliseconds: 15 gives 900000, and the four-character limit
                    // keeps the largest value, 9999, at 599940000, within int range.
                    int time = Integer.parseInt(String.valueOf(input.getText())) * 60000;
                    // The running timer is stopped before the new one is set, so only one is
                    // active.
                    if (timerCheck)
                        SongData.getInstance().getService().stopTimer();

                    SongData.getInstance().getService().setTimer(time);
                }
            }
        });

        alertDialog.setNegativeButton(button_neg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Cancel stops the service's timer only when one was running as the dialog opened;
                // otherwise it just closes.
                if (timerCheck)
                    SongData.getInstance().getService().stopTimer();
            }
        });

        AlertDialog alert = alertDialog.create();
        // Closing the dialog in any way stops the hint refresh.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                timer.cancel();
            }
        });
        alert.show();

    }

}
