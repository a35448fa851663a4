/*
 * Stand-in for the phone's media store (authority "media"), which Robolectric does not provide.
 * It is not declared in the app's manifest: a run registers it, e.g.
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media"), and inserts the audio rows
 * of the files it made. It keeps those rows in an in-memory SQLite table and answers query, insert,
 * update, delete and getType on MediaStore.Audio.Media's URIs (external/audio/media and
 * external/audio/media/#). The store holds no playlists, so other URIs match no rows.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "audio";
    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " title TEXT, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER,"
                        + " mime_type TEXT, _size INTEGER, is_ringtone INTEGER, is_notification INTEGER,"
                        + " is_alarm INTEGER, is_music INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }
        return helper.getReadableDatabase().query(TABLE, projection, where(uri, match, selection),
                args(uri, match, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case AUDIO:
                return "vnd.android.cursor.dir/audio";
            case AUDIO_ID:
                return DatabaseUtils.stringForQuery(helper.getReadableDatabase(),
                        "SELECT mime_type FROM " + TABLE + " WHERE _id = ?", new String[]{uri.getLastPathSegment()});
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != AUDIO) {
            return null;
        }
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return 0;
        }
        return helper.getWritableDatabase().delete(TABLE, where(uri, match, selection), args(uri, match, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return 0;
        }
        return helper.getWritableDatabase().update(TABLE, values, where(uri, match, selection), args(uri, match, selectionArgs));
    }

    // An item URI adds "_id = ?" for its last segment to the caller's selection.
    private static String where(Uri uri, int match, String selection) {
        if (match != AUDIO_ID) {
            return selection;
        }
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] args(Uri uri, int match, String[] selectionArgs) {
        if (match != AUDIO_ID) {
            return selectionArgs;
        }
        String[] args = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = uri.getLastPathSegment();
        return args;
    }
}
