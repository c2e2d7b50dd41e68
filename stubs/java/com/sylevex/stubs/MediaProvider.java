/*
 * Stand-in for the device's media store (not part of the app; a device's own provider is not
 * rebuilt): a ContentProvider for the authority "media" over an in-memory SQLite database, with
 * the MediaStore column names and the paths the app uses, under any volume name (external,
 * internal, ...). Audio, images, playlists and their members are tables; albums, artists and an
 * artist's albums are views derived from the audio rows. Device.install() registers and seeds it.
 */
package com.sylevex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaProvider extends ContentProvider {

    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " _size INTEGER, mime_type TEXT, title TEXT, artist TEXT, artist_id INTEGER, album TEXT,"
                    + " album_id INTEGER, duration INTEGER, is_music INTEGER,"
                    + " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER)",
            "CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " _size INTEGER, mime_type TEXT, width INTEGER, height INTEGER)",
            "CREATE TABLE albumart (album_id INTEGER PRIMARY KEY, album_art TEXT)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)",
            "CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                    + " audio_id INTEGER, play_order INTEGER)",
            // every album has its albumart row, so that an update of its art finds one
            "CREATE TRIGGER audio_albumart AFTER INSERT ON audio BEGIN"
                    + " INSERT OR IGNORE INTO albumart (album_id) VALUES (new.album_id); END",
            // and an album goes with its last song, so that a new album never gets its art
            "CREATE TRIGGER audio_deleted AFTER DELETE ON audio BEGIN DELETE FROM albumart"
                    + " WHERE album_id = old.album_id AND old.album_id NOT IN (SELECT album_id FROM audio); END",
            "CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, artist, artist_id, album_art,"
                    + " COUNT(*) AS numsongs FROM audio LEFT JOIN albumart USING (album_id) GROUP BY album_id",
            "CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(*) AS number_of_tracks,"
                    + " COUNT(DISTINCT album_id) AS number_of_albums FROM audio GROUP BY artist_id",
            "CREATE VIEW artist_albums AS SELECT albums._id, albums.album_id, albums.album, audio.artist,"
                    + " audio.artist_id, albums.album_art, albums.numsongs, COUNT(*) AS numsongs_by_artist"
                    + " FROM audio JOIN albums ON albums._id = audio.album_id GROUP BY audio.artist_id, audio.album_id",
            "CREATE VIEW members AS SELECT m._id, m.playlist_id, m.audio_id, m.play_order, a.title, a.artist,"
                    + " a.artist_id, a.album, a.album_id, a.duration, a._data"
                    + " FROM playlist_members m JOIN audio a ON a._id = m.audio_id"
    };

    /**
     * Per path (after the volume name): the table or view read, the table written (null: read
     * only), and the column that the path's id (its 4th segment) selects.
     */
    private static final String[][] PATHS = {
            {"audio/media", "audio", "audio", null},
            {"audio/media/#", "audio", "audio", "_id"},
            {"audio/albums", "albums", null, null},
            {"audio/albums/#", "albums", null, "_id"},
            {"audio/artists", "artists", null, null},
            {"audio/artists/#", "artists", null, "_id"},
            {"audio/artists/#/albums", "artist_albums", null, "artist_id"},
            {"audio/albumart", "albumart", "albumart", null},
            {"audio/playlists", "playlists", "playlists", null},
            {"audio/playlists/#", "playlists", "playlists", "_id"},
            {"audio/playlists/#/members", "members", "playlist_members", "playlist_id"},
            {"images/media", "images", "images", null},
            {"images/media/#", "images", "images", "_id"},
    };
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < PATHS.length; i++) {
            MATCHER.addURI(MediaStore.AUTHORITY, "*/" + PATHS[i][0], i);
        }
    }

    // One database at a time: nothing closes a provider, so the next one closes the last one's.
    private static SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        if (db != null) {
            db.close();
        }
        db = SQLiteDatabase.create(null);
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
        return true;
    }

    private static String[] path(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return PATHS[match];
    }

    private static String table(String[] path, Uri uri) {
        if (path[2] == null) {
            throw new UnsupportedOperationException("Read only: " + uri);
        }
        return path[2];
    }

    /** The selection narrowed to the path's id, if it has one. */
    private static String where(String[] path, String selection) {
        if (path[3] == null) {
            return selection;
        }
        return path[3] + " = ?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] args(String[] path, Uri uri, String[] selectionArgs) {
        if (path[3] == null) {
            return selectionArgs;
        }
        String[] id = {uri.getPathSegments().get(3)};
        return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] path = path(uri);
        return db.query(path[1], projection, where(path, selection), args(path, uri, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] path = path(uri);
        String table = table(path, uri);
        values = new ContentValues(values);
        if (path[3] != null) {
            values.put(path[3], uri.getPathSegments().get(3));
        }
        if (table.equals("audio")) {
            // as the media scanner fills what a file's tags leave out
            String data = values.getAsString("_data");
            if (!values.containsKey("artist")) {
                values.put("artist", "<unknown>");
            }
            if (!values.containsKey("album") && data != null) {
                values.put("album", new File(data).getParentFile().getName());
            }
            if (!values.containsKey("_display_name") && data != null) {
                values.put("_display_name", new File(data).getName());
            }
            keys(values, "artist", "album");
        }
        long id = db.insertOrThrow(table, null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    /** An artist's or album's id: the one that name already has, else a new one. */
    private void keys(ContentValues values, String... columns) {
        for (String column : columns) {
            if (values.containsKey(column) && !values.containsKey(column + "_id")) {
                values.put(column + "_id", DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT " + column
                        + "_id FROM audio WHERE " + column + " = ?), (SELECT IFNULL(MAX(" + column
                        + "_id), 0) + 1 FROM audio))", new String[]{values.getAsString(column)}));
            }
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] path = path(uri);
        String table = table(path, uri);
        if (table.equals("audio") && values.containsKey("artist")) {
            // a song given another artist joins that artist; an album renamed stays the same album
            values = new ContentValues(values);
            keys(values, "artist");
        }
        return db.update(table, values, where(path, selection), args(path, uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] path = path(uri);
        return db.delete(table(path, uri), where(path, selection), args(path, uri, selectionArgs));
    }

    /** A file row's own type, which RingtoneManager checks before it takes a ringtone. */
    @Override
    public String getType(Uri uri) {
        String[] path = path(uri);
        // Only a single audio or image row gets a type here, namely its stored mime_type; a whole
        // collection, an album, an artist or a playlist gives null in this stub, unlike the
        // platform's media provider, which returns a cursor type for those paths too.
        if (path[3] == null || !("audio".equals(path[2]) || "images".equals(path[2]))) {
            return null;
        }
        Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
