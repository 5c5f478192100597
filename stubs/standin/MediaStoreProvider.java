/*
 * Stand-in for the system's media store, the provider of authority "media" that a device has.
 * It keeps audio rows in an in-memory SQLite database, with only what the app and RingtoneManager
 * call: insert, query, delete, getType, and openFile on a row's bytes (the file at its _data path,
 * or a file of its own for a row inserted without one). The start and the tests register it.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT,"
                + " _data TEXT, title TEXT, title_key TEXT, _display_name TEXT, mime_type TEXT,"
                + " _size INTEGER, duration INTEGER, artist TEXT, is_ringtone INTEGER DEFAULT 0,"
                + " is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                + " is_music INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("volume", uri.getPathSegments().get(0));
        String title = values.getAsString(MediaStore.MediaColumns.TITLE);
        if (title != null) {
            row.put("title_key", title.toLowerCase(Locale.ROOT));
        }
        return ContentUris.withAppendedId(uri, db.insertOrThrow("audio", null, row));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return db.query("audio", projection, where(uri, selection), whereArgs(uri, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("audio", where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("audio", values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return DatabaseUtils.stringForQuery(db, "SELECT mime_type FROM audio WHERE "
                + where(uri, null), whereArgs(uri, null));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = DatabaseUtils.stringForQuery(db, "SELECT ifnull(_data, '') FROM audio WHERE "
                + where(uri, null), whereArgs(uri, null));
        if (path.isEmpty()) {
            File folder = new File(getContext().getFilesDir(), "media");
            folder.mkdirs();
            path = new File(folder, uri.getLastPathSegment()).getAbsolutePath();
            ContentValues data = new ContentValues();
            data.put(MediaStore.MediaColumns.DATA, path);
            update(uri, data, null, null);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /** Rows of the uri's volume, and of its row id when it names one, that match selection. */
    private static String where(Uri uri, String selection) {
        // All URIs share the one audio table, filtered by volume and id, unlike the platform media
        // store, which keeps images, video and audio apart by path.
        String where = uri.getPathSegments().size() > 3 ? "volume=? AND _id=?" : "volume=?";
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        List<String> args = new ArrayList<>();
        args.add(segments.get(0));
        if (segments.size() > 3) {
            args.add(segments.get(3));
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }
}
