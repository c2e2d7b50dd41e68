/*
 * Keeps two static in-memory song lists, favourites and recently played, and wraps MediaStore
 * playlist queries, inserts, updates and deletes made through a ContentResolver. The two lists are
 * filled in bulk by AddAllFav and AddAllRecents. They are then changed one song at a time, with
 * the newest entry at index 0 and the oldest dropped past a cap. Single-song calls that change a
 * list post playlistItemsChanged with -2 for favourites or -1 for recents, and playlist member
 * changes post the playlist id. getPlayLists reads playlist rows, then runs a per-playlist member
 * query for song count and album art. Song lists loaded by getSongListForPlaylist carry play
 * orders that removal and setMarkers later match on.
 */
package com.sylevex.musike;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.sylevex.musike.utils.PlayerNotificationManager;

import java.util.ArrayList;

/**
 * Class provides APIs for managing the PlayLists stored in the MediaStore.
 */
public class PlayListHelper {

    /*  Recent Number of Tracks to be kept.  */
    private static int MAX_COUNT_RECENT = 50;
    /*  Favourites Number of Tracks to be kept.  */
    private static int MAX_COUNT_FAV = 200;

    /**
     * Shared by all callers for the process lifetime; index 0 holds the most recently added song.
     */
    private static ArrayList<SongsData> PlaylistRecent = new ArrayList<>();
    private static ArrayList<SongsData> PlaylistFav = new ArrayList<>();
    private static final long[] sEmptyList = null;
    private static String TAG = "PlayListHelper";

    /*  Returns a copy of the Favourites.
     *
     * @return   ArrayList<SongsData> playlist.
     */
    public static ArrayList<SongsData> getPlaylistFav(){
        // A new list is returned, so adding to or removing from it leaves the favourites
        // unchanged, though the SongsData objects themselves are the same instances.
        ArrayList<SongsData> copy = new ArrayList<>();
        copy.addAll(PlaylistFav);
        return copy;
    }

    /**
     * Appends in the given order without a duplicate check, without the MAX_COUNT_FAV trim and
     * without posting a notification; null or empty input is ignored.
     */
    public static void AddAllFav(ArrayList<SongsData> Fav){
        if ( (Fav != null) && (Fav.size() > 0) )
            PlaylistFav.addAll(Fav);
    }
    /*  Returns the size of the Favourites.
     *
     * @return   int Number of Songs in Favourites.
     */
    public static int getFavCount(){
        if ( (PlaylistFav != null) && (PlaylistFav.size() > 0) )
            return PlaylistFav.size();
        return 0;
    }
    /*  Adds a song into Favourites.
     *
     * @param    SongsData  song
     */
    public static void AddToFav(SongsData song){
        if (PlaylistFav != null){
            // A song whose id is already present is not moved or re-added, and no notification is
            // posted for it.
            if (checkFavExists(song) < 0) {
                PlaylistFav.add(0, song);
                PlayerNotificationManager.postNotificationName(PlayerNotificationManager.playlistItemsChanged,-2L);
                // The trim runs after the notification and drops the last, oldest entry: with 200
                // favourites, a new song goes to index 0 and the song pushed to index 200 is
                // removed.
                if (PlaylistFav.size() > MAX_COUNT_FAV)
                    PlaylistFav.remove(PlaylistFav.size() - 1);
            }
        }
    }
    /*  Removes a song from Favourites.
     *
     * @param    SongsData  song
     */
    public static void RemoveFromFav(SongsData song){
        if (PlaylistFav != null){
            // Removes the first entry with a matching id and notifies only when something was
            // removed.
            int pos = checkFavExists(song);
            if(pos >= 0) {
                PlaylistFav.remove(pos);
                PlayerNotificationManager.postNotificationName(PlayerNotificationManager.playlistItemsChanged,-2L);
            }
        }
    }
    /*  Checks whether the given song exists in Favourites.
     *
     * @param    SongsData  song
     * @return   int position when exists otherwise -1
     */
    public static int checkFavExists(SongsData song){
        // Linear scan comparing ids, returning the first matching index; song must be non-null
        // once the list has entries, since getId is called on it.
        if (PlaylistFav.isEmpty())
            return -1;
        for(int i=0; i < PlaylistFav.size(); i++){
            if(song.getId() == PlaylistFav.get(i).getId())
                return i;
        }
        return -1;
    }

    /*  Returns a copy of the Recents.
     *
     * @return   ArrayList<SongsData> playlist.
     */
    public static ArrayList<SongsData> getPlaylistRecent(){
        // Same copy behaviour as getPlaylistFav: a new list holding the same SongsData instances.
        ArrayList<SongsData> copy = new ArrayList<>();
        copy.addAll(PlaylistRecent);
        return copy;
    }

    /**
     * Like AddAllFav, appends without dedupe, without the MAX_COUNT_RECENT trim and without
     * notifying.
     */
    public static void AddAllRecents(ArrayList<SongsData> Recents){
        if ( (Recents != null) && (Recents.size() > 0) )
            PlaylistRecent.addAll(Recents);
    }
    /*  Returns the Count of songs in Recents.
     *
     * @return   int Number of Songs in recent's instance.
     */
    public static int getRecentCount(){
        if ( (PlaylistRecent != null) && (PlaylistRecent.size() > 0) )
            return PlaylistRecent.size();
        return 0;
    }
    /*  Adds song into recent's list.
     *
     * @param    SongsData  song
     */
    public static void AddToRecent(SongsData song){
        if (PlaylistRecent != null){
            // Dropping any earlier entry for the same id first means replaying a song moves it to
            // the front instead of duplicating it.
            checkRemoveRecent(song);
            PlaylistRecent.add(0, song);
            PlayerNotificationManager.postNotificationName(PlayerNotificationManager.playlistItemsChanged,-1L);
            // Cap of 50: adding a new song to a full list places it at 0, and the entry pushed to
            // index 50 is removed.
            if (PlaylistRecent.size() > MAX_COUNT_RECENT)
                PlaylistRecent.remove(PlaylistRecent.size() - 1);
        }
    }
    /*  Remove song from recent's list.
     *
     * @param    SongsData  song
     */
    public static void removeFromRecent(SongsData song) {
        // The notification is posted only when checkRemoveRecent actually removed an entry.
        int pos = checkRemoveRecent(song);
        if (pos >= 0){
            PlayerNotificationManager.postNotificationName(PlayerNotificationManager.playlistItemsChanged, -1L);
        }
    }
    /*  Removes the song from recent's list if present.
     *
     * @return   int removed position otherwise -1
     */
    private static int checkRemoveRecent(SongsData song){
        if(PlaylistRecent.isEmpty())
            return -1;
        int i, pos;
        // The loop stops at the first id match; with no match i ends equal to size, so for size 3
        // i is 3, the test 3 > 3 fails and pos becomes -1.
        for(i=0; i < PlaylistRecent.size(); i++){
            if(song.getId() == PlaylistRecent.get(i).getId())
                break;
        }
        pos = PlaylistRecent.size() > i ? i : -1;
        if(pos >= 0)
            PlaylistRecent.remove(pos);
        return pos;
    }

    /**
     * Only indexes 0 to Count-1 of gList are enriched, so gList is expected to be empty on entry.
     * A Count of -1 skips the loop and is returned as is.
     */
    public static int getPlayLists(Context context, ArrayList<PlayListData> gList)
    {
        ContentResolver contentResolver = context.getContentResolver();
        int Count = GetPlayLists(contentResolver, gList);
        for(int i=0; i < Count; i++){
            // getSongCount must run first because it stores the album id that the art lookup on
            // the next line reads.
            getSongCount(context, gList.get(i).getId(), gList.get(i));
            String img_path = getPlayListArt(context, gList.get(i).getAlbumId());
            gList.get(i).setPlayListArt(img_path);
        }
        return Count;
    }
    /*  Load all the playlists from the PlayLists.
     *
     * @param    cr   ContentResolver.
     * @param    gList  ArrayList.
     * @return   int count, -1 on error.
     */
    private static int GetPlayLists(ContentResolver cr, ArrayList<PlayListData> gList){
        String[] projection = new String[]{
                MediaStore.Audio.Playlists.NAME,
                MediaStore.Audio.Playlists._ID
        };
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        Cursor cursor = cr.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, sortOrder);

        // A null cursor returns -1.
        if (cursor == null) {
            Log.d(TAG, "Cursor is null");
            return -1;
        }

        // An empty playlist table also returns -1, the same value as a null cursor.
        if (!cursor.moveToFirst()) {
            Log.d(TAG, "Cursor Move First Error");
            cursor.close();
            return -1;
        }

        int count = cursor.getCount();
        int idColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists._ID);
        int nameColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);

        do {
            String name = cursor.getString(nameColumn);
            long id = cursor.getLong(idColumn);
            PlayListData playList = new PlayListData(id, name, 0L);
            gList.add(playList);
        } while (cursor.moveToNext());
        cursor.close();
        Log.d(TAG, Integer.toString(count));
        return count;
    }
    /**
     * Looks up a playlist by name.
     * @return the playlist ID, -1 if not found.
     */
    private static long getPlaylist(ContentResolver resolver, String name) {
        // Exact name match through a bound "=?" argument; the first matching row's id is returned,
        // or -1 when there is none or the cursor is null.
        long id = -1;

        String[] cols = new String[] {
                MediaStore.Audio.Playlists._ID
        };
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols,
                MediaStore.Audio.Playlists.NAME + "=?",
                new String[] { name },
                null);
        if (cursor != null) {
            if (cursor.moveToNext())
                id = cursor.getLong(0);
            cursor.close();
        }

        return id;
    }
    /**
     * Creates a playlist with the received name and return the playlist id created.
     * @return the playlist ID, -1 playlist already exists.
     */
    public static long createPlaylist(ContentResolver resolver, String name) {
        // Inserts only when no playlist has this name. The new id is parsed from the last path
        // segment of the returned Uri; a null Uri yields 0, and an existing name yields -1.
        if (getPlaylist(resolver, name) == -1) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Audio.PlaylistsColumns.NAME, name);
            Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    contentValues);
            return uri != null ? Long.parseLong(uri.getLastPathSegment()) : 0;
        }
        return -1;
    }
    /**
     * Add an array of songs received to a playlist.
     * @return the number of songs added to the playlist
     */
    public static int addSongsToPlaylist(ContentResolver resolver, long playlistId, long[] songIds) {
        // Listeners are told only when the helper reports a positive count.
        int cnt = addToPlaylist(resolver, playlistId, songIds);
        if (cnt > 0) {
            PlayerNotificationManager.postNotificationName(PlayerNotificationManager.playlistItemsChanged, playlistId);
        }
        return cnt;
    }
    /**
     * Add an array of songs received to a playlist.
     * @return the number of songs added to the playlist
     */
    private static int addToPlaylist(ContentResolver resolver, long playListId, long[] ids) {
        // The -1 guard matches the value createPlaylist returns for an existing name, so its
        // result can be passed straight in.
        if (playListId == -1) return 0;
        if (ids == null)
            return 0;

        int size = ids.length;
        if (size == 0)
            return 0;

        Uri url = MediaStore.Audio.Playlists.Members.getContentUri("external", playListId);

        String[] cols = new String[]{
                MediaStore.Audio.Playlists.Members.PLAY_ORDER
        };
        // Existing members are read to find where appending starts; no sort order is given, so the
        // last row is the one the provider returns last.
        Cursor cursor = resolver.query(url, cols, null, null, null);
        if (cursor == null)
            return 0;
        int base = 0;
        if (cursor.moveToLast())
            base = cursor.getInt(0) + 1;
        cursor.close();

        if (size > 0) {
            ContentValues values[] = new ContentValues[size];
            for (int i = 0; i != size; ++i) {
                values[i] = new ContentValues(2);
                values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
                values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids[i]);
            }
            resolver.bulkInsert(url, values);
        }

        // Returns ids.length, the number requested, not the value bulkInsert returns.
        return size;
    }

    public static int deletePlaylist(ContentResolver resolver, long playlistId) {
        Uri url = ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistId);
        // Returns the provider's deleted row count; no notification is posted here.
        return resolver.delete(url, null, null);
    }

    /**
     * @param resolver
     * @param playlistId
     * @param newName
     * @return 0 if rename was successful, -1 if playlist is already exists, -2 if the current playlist already has newName
     */
    public static int renamePlaylist(ContentResolver resolver, long playlistId, String newName) {
        final long existedId;
        // The -2 test runs first, so renaming a playlist to its own name returns -2 before the -1
        // check for a name held by another playlist.
        if ((existedId = getPlaylist(resolver, newName)) == playlistId) return -2;// the current playlist already has this name
        else if (existedId != -1) return -1;// playlist already exists

        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.PlaylistsColumns.NAME, newName);
        // The id is concatenated into the where clause. The method returns 0 whatever update
        // reports.
        resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values, MediaStore.Audio.Playlists._ID + "=" + playlistId, null);
        return 0;
    }

    private static void getSongCount(Context context, long playListId, PlayListData result) {
        ContentResolver resolver = context.getContentResolver();
        // Defaults are set before querying, so a null cursor leaves count 0, art null and album id
        // -1.
        result.setSongCount(0);
        result.setPlayListArt(null);
        result.setAlbumId(-1);
        Cursor c = null;
        String[] projection = {
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Playlists.Members.ALBUM_ID
        };
        try {
            c = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playListId),
                    projection, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
            if (c != null) {
                result.setSongCount(c.getCount());
                // The album id comes from the first member in play order, or -1 for an empty
                // playlist, which getPlayListArt treats as no art.
                long albumId = c.moveToFirst() ? c.getLong(c.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID)) : -1;
                result.setAlbumId(albumId);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static String getPlayListArt(Context context, long albumId) {
        // Negative ids, including the -1 default from getSongCount, skip the MediaStore lookup.
        if (albumId < 0)
            return null;
        return MediaStoreHelper.GetAlbumArt(context, albumId);
    }

    /*  Load all the SongsList for a particular Playlist.
     *
     * @param    cr   ContentResolver.
     * @param    gList  ArrayList.
     * @param    ID   String.
     * @return   int count, -1 on error.
     */
    public static int getSongListForPlaylist(ContentResolver cr, ArrayList<SongsData> gList, String ID) {
        final String[] projection = new String[]{
                MediaStore.Audio.Playlists.Members.PLAY_ORDER,
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.AudioColumns.ARTIST_ID
        };

        // ID must be a decimal number; otherwise Long.valueOf throws NumberFormatException.
        long pId = Long.valueOf(ID).longValue();
        Cursor cursor = cr.query(MediaStore.Audio.Playlists.Members.getContentUri("external", pId), projection, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        if (cursor == null) {
            return -1;
        }

        // An empty playlist returns -1, like a null cursor.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return -1;
        }

        int count = cursor.getCount();
        int idColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        int nameColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
        int artistColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
        int durationColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
        int albumColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
        int dataColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
        int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
        int artistIdColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID);
        int PlayOrderColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        do {
            String title = cursor.getString(nameColumn);
            String artist = cursor.getString(artistColumn);
            long Duration = cursor.getLong(durationColumn);
            String Album = cursor.getString(albumColumn);
            long id = cursor.getLong(idColumn);
            String FilePath = cursor.getString(dataColumn);
            long albumId = cursor.getLong(albumIdColumn);
            long artistId = cursor.getLong(artistIdColumn);
            // Play order is kept on each SongsData because removal and clip markers identify a
            // member by it.
            long PlayOrder = cursor.getLong(PlayOrderColumn);
            SongsData song = new SongsData(id, title, artist, Duration, Album, FilePath, albumId, artistId, PlayOrder);
            gList.add(song);
        } while (cursor.moveToNext());
        cursor.close();
        return count;
    }
    /**
     * Remove the specified SongsData at the given ID
     *
     * @return The number of rows deleted
     */
    public static int RemoveSongFromPlayList(Context context, long playlistId, SongsData song)
    {
        // Passing both audio id and play order removes one specific occurrence when the same song
        // appears several times in the playlist.
        int rt = RemoveSongFromPlayList(context.getContentResolver(), playlistId, song.getId(), song.getPlayOrder());
        if (rt > 0) {
            PlayerNotificationManager.postNotificationName(PlayerNotificationManager.playlistItemsChanged, playlistId);
        }
        return rt;
    }

    private static int RemoveSongFromPlayList(ContentResolver cr, long playListId, long id, long playOrder)
    {
        int cnt=0;
        try{
            // SQL treats "And" the same as AND, so the selection matches rows with both the audio
            // id and the play order.
            cnt = cr.delete(MediaStore.Audio.Playlists.Members.getContentUri("external", playListId),
                    MediaStore.Audio.Playlists.Members.AUDIO_ID + "=? And " + MediaStore.Audio.Playlists.Members.PLAY_ORDER + "=?",
                    new String[] { Long.toString(id),  Long.toString(playOrder)});
            Log.d(TAG, "tracks deleted=" + cnt);
        }
        catch(Exception e){
            cnt = 0;
            e.printStackTrace();
            Log.d(TAG, "Exception");
        }
        return cnt;

    }

    /**
     * A marker is applied only if the song at its play order also has the marker's audio id, so a
     * marker whose position now holds a different song is ignored.
     */
    private static void loadClippedInfo(ArrayList<StorageUtil.ClippedData> markers, ArrayList<SongsData> songs) {
        for (int i = 0; i < markers.size(); i++) {
            StorageUtil.ClippedData target = markers.get(i);
            long audioId = target.getAudioId();
            SongsData song = getSongbyPlayOrder(target.getPlayOrder(), songs);
            if (song != null && audioId == song.getId())
                song.setClippedInfo(true, target.mStartTime, target.mEndTime);
        }
    }

    public static void setMarkers(Context context, long playlistId, ArrayList<SongsData> songs) {
        StorageUtil helper = new StorageUtil(context);
        // Markers are stored per playlist id; a null or empty result leaves songs unchanged.
        ArrayList<StorageUtil.ClippedData> markers = helper.loadClippedData(playlistId);

        if (markers != null && markers.size() > 0)
            loadClippedInfo(markers, songs);
    }

    /**
     * Returns the first song with this play order, or null when none matches.
     */
    private static SongsData getSongbyPlayOrder(long playOrder, ArrayList<SongsData> list) {
        for (int i=0; i < list.size(); i++) {
            if ((list.get(i)).getPlayOrder() == playOrder)
                return list.get(i);
        }
        return null;
    }
}
