/*
 * Holds one track's library details (ids, title, artist, album, duration and a data string)
 * together with playback state: a played flag, a list index, a play order and optional clip
 * bounds. Instances are built with one of two constructors and then changed through setters.
 * StorageUtil turns whole lists of them into Gson JSON, so every field here, including the flags
 * and clip bounds, is saved and restored with the queue, recents and favourites.
 */
package com.sylevex.musike;

public class SongsData {
    /**
     * Gson writes these fields under their own names, so renaming one changes the JSON key, and
     * lists saved earlier will no longer fill that field when they are read back.
     */
    private long id, duration, mAlbumId, mArtistId, mPlayOrder;
    private String songName, artist, albumnName, mAlbumArt, mdata;
    private boolean mPlayed;
    private int mIndex;

    /**
     * Both times stay 0, and mClipped stays false, until setClippedInfo is called.
     */
    private int mStartTime, mEndTime;
    private boolean mClipped = false;

    /**
     * Leaves mPlayOrder at 0 and mAlbumArt null; either can be told apart from a loaded value only
     * by these defaults.
     */
    public SongsData(long songId, String songName, String artist, long duration, String albumnName, String data, long albumId, long artistsId) {
        this.id = songId;
        this.songName = songName;
        this.artist = artist;
        this.duration = duration;
        this.albumnName = albumnName;
        mdata = data;
        mAlbumId = albumId;
        mPlayed = false;
        mArtistId = artistsId;
    }

    /**
     * Same as the shorter constructor but also records the play order that getPlayOrder returns.
     */
    public SongsData(long songId, String songName, String artist, long duration, String albumnName, String data,
                     long albumId, long artistsId, long playOrder) {
        this.id = songId;
        this.songName = songName;
        this.artist = artist;
        this.duration = duration;
        this.albumnName = albumnName;
        mdata = data;
        mAlbumId = albumId;
        mPlayed = false; // by default
        mArtistId = artistsId;
        mPlayOrder = playOrder;
    }

    public void setAlbumArt(String albumArt) { mAlbumArt = albumArt; }

    public String getAlbumArt() { return mAlbumArt; }

    /**
     * Replaces all three values at once, so passing clip as false still overwrites the previous
     * start and end times.
     */
    public void setClippedInfo(boolean clip, int startTime, int endTime) {
        mClipped = clip;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public long getPlayOrder() { return mPlayOrder; }

    public int getStartTime() {
        return mStartTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    public boolean isClipped() {
        return mClipped;
    }

    public void setIndex(int i) {
        mIndex = i;
    }

    public int getIndex() { return mIndex; }

    /**
     * The played flag starts false in both constructors, and this method and resetPlayed are the
     * only ones that change it afterwards.
     */
    public void setPlayed() {
        mPlayed = true;
    }

    public boolean getPlayed() {
        return mPlayed;
    }

    public void resetPlayed() {
        mPlayed = false;
    }

    public long getArtistId() {
        return mArtistId;
    }

    public long getAlbumId() { return mAlbumId; }

    public String getData() {
        return mdata;
    }

    public void setsongName(String s) {
        this.songName = s;
    }

    public long getduration() {
        return duration;
    }

    public String getSongName() {
        return this.songName;
    }

    public void setArtist(String s) {
        this.artist = s;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getAlbumnName() {
        return this.albumnName;
    }

    public long getId() {
        return id;
    }
}
