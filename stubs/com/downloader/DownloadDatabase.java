// Stand-in for the app's PRDownloader fork: the SQLite store of download records.
package com.downloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

class DownloadDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "downloads";

    DownloadDatabase(Context context, boolean onDisk) {
        super(context, onDisk ? "prdownloader.db" : null, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, url TEXT, dir_path TEXT, file_name TEXT,"
                + " total_bytes INTEGER DEFAULT 0, downloaded_bytes INTEGER DEFAULT 0, video_id TEXT, format_id TEXT,"
                + " title TEXT, thumb TEXT, video_length INTEGER DEFAULT 0, channel_id TEXT, channel_name TEXT,"
                + " last_modified INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    synchronized List<DownloadItem> query(String selection, String... args) {
        List<DownloadItem> items = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null,
                "last_modified DESC")) {
            while (c.moveToNext()) {
                items.add(new DownloadItem(c));
            }
        }
        return items;
    }

    DownloadItem find(int id) {
        List<DownloadItem> items = query("id = ?", String.valueOf(id));
        return items.isEmpty() ? null : items.get(0);
    }

    /** Inserts the record, or updates the given columns of the one already stored under its id. */
    synchronized void save(int id, ContentValues values) {
        values.put("last_modified", System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase();
        if (db.update(TABLE, values, "id = ?", new String[]{String.valueOf(id)}) == 0) {
            values.put("id", id);
            db.insert(TABLE, null, values);
        }
    }

    synchronized void updateBytes(int id, long downloaded, long total) {
        ContentValues values = new ContentValues();
        values.put("downloaded_bytes", downloaded);
        values.put("total_bytes", total);
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
    }

    synchronized void delete(int id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }
}
