/*
 * Immutable record of one artist: the id that ArtistAdaptor passes to MediaStoreHelper song
 * lookups, the display name, and the song and album counts shown in its details line.
 */
package com.sylevex.musike;

public class ArtistData {
    private long id;
    private String artistName;
    private int songCount;
    private int albumnCount;

    public ArtistData(long id, String artistName, int songCount, int albumnCount) {
        this.id = id;
        this.artistName = artistName;
        this.songCount = songCount;
        this.albumnCount = albumnCount;
    }

    public long getId() {
        return id;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getSongCount() {
        return songCount;
    }

    public int getAlbumnCount() {
        return albumnCount;
    }
}
