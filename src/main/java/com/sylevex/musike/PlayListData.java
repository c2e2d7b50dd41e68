/*
 * Holds one playlist's id, name, song count and art path for PlayListAdaptor. The constructor sets
 * only id, name and count, so the art path stays null, the album id stays 0 and inBuilt stays
 * false until their setters are called.
 */
package com.sylevex.musike;

public class PlayListData {
    private  long mId;
    private String mName;
    private long mCount;
    private String mPlayListArt;
    private long mAlbumId;
    private boolean inBuilt = false;


    public PlayListData(long id, String name, long count) {
        this.mId = id;
        this.mName = name;
        this.mCount = count;
    }

    public long getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumId(long mAlbumId) {
        this.mAlbumId = mAlbumId;
    }

    public void setInBuilt(boolean inBuilt) {
        this.inBuilt = inBuilt;
    }

    public boolean isInBuilt() {

        return inBuilt;
    }

    public void setPlayListArt(String mPlayListArt) {

        this.mPlayListArt = mPlayListArt;
    }

    public String getPlayListArt() {

        return mPlayListArt;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public long getCount() {

        return mCount;
    }

    /**
     * Writes the same field that getCount reads, so the adapter's "%d Songs" label follows it.
     */
    public void setSongCount(long count) {

        this.mCount = count;
    }
}
