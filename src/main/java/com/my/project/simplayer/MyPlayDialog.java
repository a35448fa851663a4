/*
 * Builds a title-less dialog that shows the list name. Rename closes it and opens an AlertDialog
 * filled with the current name; delete acts at once, with no confirmation. The context, name and
 * DBHandler are kept in fields because setRename runs later, from a click, after callFunction has
 * returned.
 */
package com.my.project.simplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Menu of one user playlist: rename or delete it. Either action moves the list's songs with it
 * and then sets MenuDialog.dialog_check, which MyPlayListTab polls to reload its rows.
 */
public class MyPlayDialog {

    private Context context;
    private String name;
    private DBHandler dbHandler;

    /**
     * Each call overwrites the fields, so one instance serves one open menu at a time.
     */
    public void callFunction(Context con, String listName)
    {
        context = con;
        name = listName;

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.my_play_dialog);
        // The dialog is shown before its views are looked up; findViewById works because
        // setContentView has already run.
        dialog.show();

        dbHandler = new DBHandler(context, null);
        TextView list_name = dialog.findViewById(R.id.list_name);
        TextView rename = dialog.findViewById(R.id.rename);
        TextView delete = dialog.findViewById(R.id.delete);
        list_name.setText(name);

        // 이름 변경
        rename.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The menu closes before the rename dialog opens, so only the rename dialog stays
                // on screen.
                dialog.dismiss();
                setRename();
            }
        });

        // 리스트 삭제
        delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both the list's row and its songs are removed by the old name, before the flag
                // tells MyPlayListTab to reload.
                dbHandler.deleteMyPlayList(name);
                dbHandler.deleteMyPlayListSong(name);
                MenuDialog.dialog_check = true;
                dialog.dismiss();
            }
        });
    }

    private void setRename()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Rename");
        View subView = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        final AppCompatEditText input = subView.findViewById(R.id.editText);
        // The field starts with the old name, so pressing Rename unchanged writes the same name
        // back.
        input.setText(name);
        alertDialog.setView(subView);

        alertDialog.setPositiveButton("Rename", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // An empty name changes nothing.
                String new_name = String.valueOf(input.getText());
                // Only the empty string is skipped; a name made of spaces goes through as it is.
                if (new_name.length() != 0)
                {
                    // Both tables are keyed by the old name, so both updates must run while name
                    // still holds it.
                    dbHandler.setMyPlayListRename(name, new_name);
                    dbHandler.setMySongListRename(name, new_name);
                    MenuDialog.dialog_check = true;
                }
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancel only closes the dialog and leaves the list untouched.
                dialog.cancel();
            }
        });
        alertDialog.create().show();
    }
}
