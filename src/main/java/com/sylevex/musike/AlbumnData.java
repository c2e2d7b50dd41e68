/*
 * Immutable holder for one album: the id, name, artist, art path and tracks value passed to the
 * constructor, which AlbumnAdaptor reads through the getters.
 */
package com.sylevex.musike;

public class AlbumnData {
    private long id;

    public long getId() {
        return id;
    }

    private String album_name;
    private String artist;
    private String albumart;
    /**
     * tracks is kept as the String passed in, not as a numeric count.
     */
    private String tracks;

    public AlbumnData(long id,String album_name,String artist,String albumart,String tracks) {
        this.id = id;
        this.album_name = album_name;
        this.artist = artist;
        this.albumart = albumart;
        this.tracks = tracks;
    }

    public String getAlbumn_name() {
        return this.album_name;
    }
    public String getArtist() {
        return this.artist;
    }
    public String getAlbumart() {
        return this.albumart;
    }
    public String getTracks() {
        return this.tracks;
    }
}
