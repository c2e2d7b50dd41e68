/*
 * Reads and edits the device's audio library through the Android MediaStore content provider,
 * turning cursor rows into SongsData, AlbumnData and ArtistData objects. Most song lookups build a
 * selection and its bound arguments, then hand off to GetAllSongs, which runs the query and
 * appends one SongsData per row to a list the caller owns. Every list-filling method returns -1
 * when the query yields no cursor, 0 when it has no rows, and the row count otherwise, and the
 * delete and id helpers rely on that. The delete helpers remove the file first and touch the
 * MediaStore and the play queue only after that succeeds.
 */
package com.sylevex.musike;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class MediaStoreHelper {

    public static String TAG = "MediaStoreHelper";

    /**
     * Fills a temporary list through GetAllSongsForAlbumn and copies out just the ids, in the
     * provider's default order since no sort is given. A failed or empty query leaves the list
     * empty, so the result is a zero-length array rather than null.
     */
    static public long[] GetAllSongIdsForAlbumn(Context context,long albumId) {

        ArrayList<SongsData> songlist = new ArrayList<>();
        GetAllSongsForAlbumn(songlist,context,albumId);
        long[] songs = new long[songlist.size()];
        for (int i=0;i<songlist.size();i++) {
            songs[i] = songlist.get(i).getId();
        }
        return songs;
    }

    /**
     * Same as the album variant, but the ids come back in title order because
     * GetAllSongListForArtist sorts by title ascending.
     */
    static public long[] GetAllSongIdsForArtist(Context context,long artistId) {

        ArrayList<SongsData> songlist = new ArrayList<>();
        GetAllSongListForArtist(songlist,context,artistId);
        long[] songs = new long[songlist.size()];
        for (int i=0;i<songlist.size();i++) {
            songs[i] = songlist.get(i).getId();
        }
        return songs;
    }

    /**
     * The album id is passed as a bound argument, not spliced into the SQL, and the null sort
     * leaves ordering to the provider.
     */
    static public int GetAllSongsForAlbumn(ArrayList<SongsData> songlist, Context context, long albumId) {

        String selection = MediaStore.Audio.Media.ALBUM_ID+ "= ?";
        String[] args = {Long.toString(albumId)};

        return GetAllSongs(songlist,context,MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,selection,args,null);
    }

    /**
     * Shared query routine for the song lookups in this class. It appends to songlist without
     * clearing it, so calling it twice with the same list accumulates rows. Returns -1 if the
     * resolver gives no cursor, 0 if the cursor is empty, otherwise the number of rows appended.
     */
    static private int GetAllSongs(ArrayList<SongsData> songlist, Context context, Uri contentUri, String selection , String args[], String sort){

        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.DATA
        };
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(contentUri,projection,selection,args,sort);

        if (cursor == null)
        {
            return -1;
            // Query failed...
        } else if (!cursor.moveToFirst()) {
            // Closed here because the read loop below is skipped on this path.
            cursor.close();
            // Nothing to query. There is no files in the media store
            return 0;
        }

        // Taken before the loop and equal to the number of rows appended, since the loop adds
        // every row exactly once.
        int count = cursor.getCount();
        // Column indices are looked up once here rather than on every row.
        int idColumn = cursor.getColumnIndex(
                MediaStore.Audio.Media._ID);
        int titleColumn = cursor.getColumnIndex(
                MediaStore.Audio.Media.TITLE);
        int durationColumn = cursor.getColumnIndex(
                MediaStore.Audio.Media.DURATION);
        int albumColumn = cursor.getColumnIndex(
                MediaStore.Audio.Media.ALBUM);
        int albumIDColumn = cursor.getColumnIndex(
                MediaStore.Audio.Media.ALBUM_ID);
        int artistColumn = cursor.getColumnIndex(
                MediaStore.Audio.Media.ARTIST);
        int artistIDColumn = cursor.getColumnIndex(
                MediaStore.Audio.Media.ARTIST_ID);
        int dataColumn = cursor.getColumnIndex(
                MediaStore.Audio.Media.DATA);


        // A do-while is needed because moveToFirst already sits on the first row; a plain while on
        // moveToNext would skip it.
        do {
            // GET ROW DATA
            long id = cursor.getLong(idColumn);
            String title = cursor.getString(titleColumn);
            long duration = cursor.getLong(durationColumn);
            String album = cursor.getString(albumColumn);
            String artist = cursor.getString(artistColumn);
            String data = cursor.getString(dataColumn);
            long albumId = cursor.getLong(albumIDColumn);
            long artistId = cursor.getLong(artistIDColumn);
            // The constructor takes artist before duration and album, which is not the projection
            // order, so keep this argument order in line with SongsData.
            songlist.add(new SongsData(id,title,artist,duration,album,data,albumId,artistId));

        } while (cursor.moveToNext());
        cursor.close();
        return  count;

    }

    static public int GetAllSongListForArtist(ArrayList<SongsData> songlist, Context context, long artist_id)
    {
        String selection = MediaStore.Audio.Media.ARTIST_ID+ " = ?";
        String[] selectionargs = {Long.toString(artist_id)};

        // Results are sorted by title ascending, which is what gives GetAllSongIdsForArtist its
        // order.
        return GetAllSongs(songlist,context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,selection,selectionargs,MediaStore.Audio.Media.TITLE + " ASC");
    }

    /**
     * Builds "artist = ? And album IN ( ?,  ? )" style selections. With album_ids {7, 9} and
     * artist 3 the selection ends in "IN ( ?,  ? )" and args become {"3", "7", "9"}. One id uses a
     * plain equality, and an empty array filters by artist only.
     */
    static public int GetAllSongsForArtistAlbumn(long[] album_ids, long artist_id, Context context, ArrayList<SongsData> songlist) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Audio.Media.ARTIST_ID + " = ?";
        int i = 1;
        String key = MediaStore.Audio.Media.ALBUM_ID;
        if (album_ids.length > 1) {
            int num = album_ids.length;
            selection = selection + " And " + key+" IN (";
            for (long j:album_ids) {
                selection = selection +" ?";
                // The comma is left off after the last placeholder so the IN list stays valid SQL.
                if (i < num) {
                    selection = selection + ", ";
                }
                i++;
            }
            selection = selection + " )";
        } else if (album_ids.length == 1) {
            selection = selection +" And "+ key+ "= ?";
        }
        // One slot for the artist plus one per album id, filled in the same order as the
        // placeholders above.
        String args[] = new String[album_ids.length +1];
        int counter = 1;
        args[0] = Long.toString(artist_id);
        for(long k:album_ids)
        {
            args[counter] = Long.toString(k);
            counter++;
        }
        return GetAllSongs(songlist,context,uri,selection,args,null);
    }

    /**
     * Exact path match, so the list normally gains at most the rows that share that stored path.
     */
    static public int getSongbyFile(Context context, String data, ArrayList<SongsData> songslist) {
        String selection = MediaStore.Audio.Media.DATA + " = ?";
        String[] selectionargs = {data};
        String sortByData = MediaStore.Audio.Media.DATA + " ASC ";
        return GetAllSongs(songslist,context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,selection,selectionargs,sortByData);
    }

    static public int GetAllMediaMp3Files (Context context,ArrayList<SongsData> songlist) {

        // No selection is passed, so every row of the external audio table is read, sorted by
        // title.
        return GetAllSongs(songlist,context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,null,null,MediaStore.Audio.Media.TITLE+ " ASC ");

    }

    /**
     * Match on the stored path: a folder path returns every track beneath it. The "/%" is appended
     * to the argument, so the path itself is never spliced into SQL.
     */
    static public int GetAllMediaMp3Files (Context context, String selection, ArrayList<SongsData> songList) {
        String sortByPath = MediaStore.Audio.Media.DATA + " ASC ";
        // For a folder P the argument becomes "P/%", which matches files directly in P and in its
        // subfolders, but not a sibling folder such as "P2" because the slash is required.
        String[] selectionargs = {selection + "/%"};
        selection = MediaStore.Audio.Media.DATA + " like ?";
        return GetAllSongs(songList,context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,selection,selectionargs,sortByPath);
    }

    /**
     * Finds titles containing the text anywhere, and ranks them by where the match starts,
     * case-insensitively. Searching "love" puts "Lovely" (position 1) ahead of "My Love" (position
     * 4). A null song becomes the text "null" in both the pattern and the ranking.
     */
    static public int searchSongs(Context context, String song, ArrayList<SongsData> songlist) {
        // quotes doubled so the search text stays inside the SQL string literal
        String orderBy = "INSTR(UPPER(title),UPPER('"+String.valueOf(song).replace("'", "''")+"'))";
        String[] args = {"%"+song+"%"};
        String selection = MediaStore.Audio.Media.TITLE + " like ?";
        return GetAllSongs(songlist,context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,selection,args,orderBy);
    }

    /**
     * Returns the art path from the first matching album row, or null when the query fails or
     * finds no album; a found album with no art also gives null.
     */
    static public String GetAlbumArt(Context context, long album_id) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {
                MediaStore.Audio.Albums.ALBUM_ART
        };
        String selection = MediaStore.Audio.Albums._ID + " = ?";
        String[] selectionargs = {Long.toString(album_id)};
        Cursor cursor = contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                projection, selection, selectionargs, null);
        if (cursor == null)
        {
            return null;
            // Query failed...
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            // Nothing to query. There is no files in the media store
            return null;
        }
        // Only one row is read, since album ids identify a single album.
        int albumArtColumn = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);

        String art = cursor.getString(albumArtColumn);

        cursor.close();

        return art;

    }

    /**
     * Queries the per-artist albums URI with a null projection, so every column is returned and
     * the song count comes from the literal column "numsongs_by_artist". Returns -1, 0 or the row
     * count like the song queries.
     */
    static public int GetAllMediaAlbumnsForArtist(ArrayList<AlbumnData> albumslist, Context context,long artist_id) {

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Audio.Artists.Albums.getContentUri("external", artist_id), null, null, null, null);
        if (cursor == null)
        {
            return -1;
            // Query failed...
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            // Nothing to query. There is no files in the media store
            return 0;
        }

        int count = cursor.getCount();
        int idColumn = cursor.getColumnIndex(
                MediaStore.Audio.Albums._ID);
        int albumColumn = cursor.getColumnIndex(
                MediaStore.Audio.Albums.ALBUM);
        int artistColumn = cursor.getColumnIndex(
                MediaStore.Audio.Albums.ARTIST);
        int albumArtColumn = cursor.getColumnIndex(
                MediaStore.Audio.Albums.ALBUM_ART);
        int numsongByArtistColumn = cursor.getColumnIndex("numsongs_by_artist");

        do {
            // GET ROW DATA
            long id = cursor.getLong(idColumn);
            String album = cursor.getString(albumColumn);
            String artist = cursor.getString(artistColumn);
            String album_art = cursor.getString(albumArtColumn);
            // The count is read as a String because AlbumnData takes it that way.
            String numberOfSongs = cursor.getString(numsongByArtistColumn);
            albumslist.add(new AlbumnData(id,album,artist,album_art,numberOfSongs));

        } while (cursor.moveToNext());
        cursor.close();
        return count;
    }

    /**
     * Deletes the file from storage first and, only if that succeeds, removes the MediaStore row
     * and any queue entry for the id. Returns the number of MediaStore rows deleted, so 0 when the
     * file delete fails; any exception is swallowed and the count reached so far is returned.
     */
    static public int RemoveMediaFromDevice(Context context, long id , String data) {
        Log.d(TAG,"Deleting file "+data);
        int count=0;
        try {

            File file = new File(data);
            if (file.delete()) {
                count = context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Audio.Media._ID + "=?",
                        new String[]{Long.toString(id)});
                // Runs after the row delete so the queue only drops tracks that are really gone.
                NowPlayingHelper.removeFromQueueOnDelete(id);
            }
        } catch (Exception ex) {

        }
        return count;
    }

    /**
     * Deletes each track of the album one at a time and returns the total MediaStore rows removed.
     * The count > 0 check skips both the failed-query (-1) and empty (0) cases; files that cannot
     * be deleted simply add 0.
     */
    static public int RemoveAlbumnFromDevice(Context context, long albumId) {
        ArrayList<SongsData> songlist = new ArrayList<>();
        int count = MediaStoreHelper.GetAllSongsForAlbumn(songlist, context, albumId);
        int deleted = 0;
        if (count > 0) {
            for (SongsData data:songlist) {
                int removed = MediaStoreHelper.RemoveMediaFromDevice(context,data.getId(),data.getData());
                deleted+=removed;
                if(removed > 0)
                    NowPlayingHelper.removeFromQueueOnDelete(data.getId());
            }
        }
        return deleted;
    }

    /**
     * Same per-track deletion as the album variant, driven by the artist's title-sorted song list.
     */
    static public int RemoveArtistFromDevice(Context context, long artistId) {
        ArrayList<SongsData> songlist = new ArrayList<>();
        int count = MediaStoreHelper.GetAllSongListForArtist(songlist, context, artistId);
        int deleted = 0;
        if (count > 0) {
            for (SongsData data:songlist) {
                int removed = MediaStoreHelper.RemoveMediaFromDevice(context,data.getId(),data.getData());
                deleted+=removed;
                if(removed > 0)
                    NowPlayingHelper.removeFromQueueOnDelete(data.getId());
            }
        }
        return deleted;
    }

    /**
     * Matches artist names containing the text and ranks them by where the match starts,
     * case-insensitively, in the same way as searchSongs. Returns -1, 0 or the row count.
     */
    static public int searchArtists(Context context, String artist, ArrayList<ArtistData> artistslist) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] selectionargs = {"%"+artist+"%"};
        // quotes doubled so the search text stays inside the SQL string literal
        String orderBy = "INSTR(UPPER(artist),UPPER('"+String.valueOf(artist).replace("'", "''")+"'))";
        String selection = MediaStore.Audio.Artists.ARTIST + " like ?";
        String[] projections = {
                MediaStore.Audio.Artists._ID,MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS
        };
        Cursor cursor = contentResolver.
                query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                        projections, selection, selectionargs, orderBy);
        if (cursor == null)
        {
            return -1;
            // Query failed...
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            // Nothing to query. There is no files in the media store
            return 0;
        }

        int count = cursor.getCount();
        int idColumn = cursor.getColumnIndex(
                MediaStore.Audio.Artists._ID);
        int artistColumn = cursor.getColumnIndex(
                MediaStore.Audio.Artists.ARTIST);
        int numOfTracksColumn = cursor.getColumnIndex(
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
        int numOfAlbumsColumn = cursor.getColumnIndex(
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);

        do {
            // GET ROW DATA
            long id = cursor.getLong(idColumn);
            String artistName = cursor.getString(artistColumn);
            // Track and album counts are read as ints here, unlike the album queries, which read
            // song counts as strings.
            int numTracks = cursor.getInt(numOfTracksColumn);
            int numAlbums = cursor.getInt(numOfAlbumsColumn);
            artistslist.add(new ArtistData(id,artistName,numTracks,numAlbums));

        } while (cursor.moveToNext());
        cursor.close();
        return count;
    }

    /**
     * Matches album names containing the text, ranks earlier matches first, and appends one
     * AlbumnData per row. Returns -1, 0 or the row count.
     */
    static public int searchAlbums(Context context, String album, ArrayList<AlbumnData> albumslist) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        // quotes doubled so the search text stays inside the SQL string literal
        String orderBy = "INSTR(UPPER(album),UPPER('"+String.valueOf(album).replace("'", "''")+"'))";
        String[] args = {"%"+album+"%"};
        String selection = MediaStore.Audio.Albums.ALBUM + " like ?";
        String[] projections = {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS
        };
        Cursor cursor = contentResolver.query(uri,projections,selection,args,orderBy);

        if (cursor == null)
        {
            return -1;
            // Query failed...
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            // Nothing to query. There is no files in the media store
            return 0;
        }

        int count = cursor.getCount();
        int idColumn = cursor.getColumnIndex(
                MediaStore.Audio.Albums._ID);
        int albumColumn = cursor.getColumnIndex(
                MediaStore.Audio.Albums.ALBUM);
        int artistColumn = cursor.getColumnIndex(
                MediaStore.Audio.Albums.ARTIST);
        int albumArtColumn = cursor.getColumnIndex(
                MediaStore.Audio.Albums.ALBUM_ART);
        int numsongsColumn = cursor.getColumnIndex(
                MediaStore.Audio.Albums.NUMBER_OF_SONGS);

        do {
            // GET ROW DATA
            long id = cursor.getLong(idColumn);
            String albumName = cursor.getString(albumColumn);
            String artist = cursor.getString(artistColumn);
            String album_art = cursor.getString(albumArtColumn);
            String numberOfsongs = cursor.getString(numsongsColumn);
            albumslist.add(new AlbumnData(id,albumName,artist,album_art,numberOfsongs));

        } while (cursor.moveToNext());
        cursor.close();
        return count;
    }

    /**
     * Reads every album with a null projection, sorted by album name, and returns -1, 0 or the row
     * count.
     */
    static public int GetAllMediaAlbumns(Context context, ArrayList<AlbumnData> albumslist) {

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String orderBy = MediaStore.Audio.Albums.ALBUM + " ASC";
        Cursor cursor = contentResolver.query(uri,null,null,null,orderBy);

        if (cursor == null)
        {
            return -1;
            // Query failed...
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            // Nothing to query. There is no files in the media store
            return 0;
        }

        int count = cursor.getCount();
        int idColumn = cursor.getColumnIndex(
                MediaStore.Audio.Albums._ID);
        int albumColumn = cursor.getColumnIndex(
                MediaStore.Audio.Albums.ALBUM);
        int artistColumn = cursor.getColumnIndex(
                MediaStore.Audio.Albums.ARTIST);
        int albumArtColumn = cursor.getColumnIndex(
                MediaStore.Audio.Albums.ALBUM_ART);
        int numsongsColumn = cursor.getColumnIndex(
                MediaStore.Audio.Albums.NUMBER_OF_SONGS);

        do {
            // GET ROW DATA
            long id = cursor.getLong(idColumn);
            String album = cursor.getString(albumColumn);
            String artist = cursor.getString(artistColumn);
            String album_art = cursor.getString(albumArtColumn);
            String numberOfsongs = cursor.getString(numsongsColumn);
            albumslist.add(new AlbumnData(id,album,artist,album_art,numberOfsongs));

        } while (cursor.moveToNext());
        cursor.close();
        return count;
    }

    /**
     * Reads every artist sorted by name, with track and album counts, and returns -1, 0 or the row
     * count.
     */
    static public int GetAllMediaArtists(Context context, ArrayList<ArtistData> artistsList) {
        ContentResolver contentResolver = context.getContentResolver();

        String[] projections = {
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS
        };
        Cursor cursor = contentResolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                projections, null,null,MediaStore.Audio.Artists.ARTIST+" ASC");

        if (cursor == null)
        {
            return -1;
            // Query failed...
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            // Nothing to query. There is no files in the media store
            return 0;
        }

        int count = cursor.getCount();
        int idColumn = cursor.getColumnIndex(
                MediaStore.Audio.Artists._ID);
        int artistColumn = cursor.getColumnIndex(
                MediaStore.Audio.Artists.ARTIST);
        int numOfTracksColumn = cursor.getColumnIndex(
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
        int numOfAlbumsColumn = cursor.getColumnIndex(
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);

        do {
            // GET ROW DATA
            long id = cursor.getLong(idColumn);
            String artistName = cursor.getString(artistColumn);
            int numTracks = cursor.getInt(numOfTracksColumn);
            int numAlbums = cursor.getInt(numOfAlbumsColumn);
            artistsList.add(new ArtistData(id,artistName,numTracks,numAlbums));

        } while (cursor.moveToNext());
        cursor.close();
        return count;
    }

    /**
     * Sets title and artist on the single media row with this id and returns the number of rows
     * updated. The id is a long concatenated into the where clause, so no selection arguments are
     * needed. A NullPointerException from the update leaves the result at 0.
     */
    static public int UpdateSongInfo(Context context, String title, String artist, long id) {
        ContentResolver contentResolver = context.getContentResolver();

        ContentValues values = new ContentValues(2);
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        int count = 0;
        try {
            count = contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Audio.Media._ID + "=" + id, null);
        } catch (NullPointerException ex) {

        }
        return  count;
    }

    /**
     * Renames the album on every media row that shares the album id, so the return value is the
     * number of tracks changed, not albums.
     */
    static public int UpdateAlbumInfo(Context context, String albumName, long album_id) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.Media.ALBUM,albumName);
        String selection = MediaStore.Audio.Media.ALBUM_ID + "= "+album_id;

        int count = 0;

        try {
            count = contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,selection,null);
        } catch (NullPointerException ex) {}

        return  count;

    }

    /**
     * Writes the art path to the album art URI for the given album id and returns the rows
     * updated, or 0 if a NullPointerException is caught.
     */
    static public int UpdateAlbumArt(Context context, String path, long album_id) {

        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.Albums.ALBUM_ART,path);
        Uri uri = Uri.parse("content://media/external/audio/albumart");
        String selection = MediaStore.Audio.Media.ALBUM_ID + "=" +album_id;

        int count = 0;

        try {
            count = contentResolver.update(uri, values,selection,null);
        } catch (NullPointerException ex) {}

        return count;
    }

    /**
     * Formats a duration as m:ss, or h:mm:ss once it reaches an hour. For 65,000 ms it gives
     * "1:05"; for 3,725,000 ms, 3725 seconds make 62 minutes and 5 seconds, then 1 hour 2 minutes,
     * giving "1:02:05".
     */
    static public String GetTimeFromMilli(long millis) {

        String timeString ="";
        long seconds = (millis/1000) %60;
        long minutes = (millis/1000) / 60;
        long hours = 0;
        // Hours are split out only past 59 minutes, so shorter durations keep an unpadded minute
        // field.
        if (minutes > 59) {
            hours = minutes / 60;
            minutes = minutes % 60;
        }
        if (hours > 0) {
            timeString+=String.format("%d",hours)+":";
            timeString+=String.format("%02d",minutes)+":";

        } else {
            timeString+=String.format("%d",minutes)+":";
        }
        timeString+=String.format("%02d",seconds);

        return timeString;
    }
}
