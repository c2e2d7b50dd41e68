/*
 * Keeps the player's state in one private SharedPreferences file. Song lists (queue, recents,
 * favourites), custom theme image paths, equalizer band levels and per-playlist clip entries are
 * stored as Gson JSON strings. Indexes, effect levels, theme choices and rate-prompt values are
 * stored as primitives. Every method fetches the preferences again from the stored Context, so no
 * call order is needed beyond construction. List loaders return null when the key is absent or its
 * JSON cannot be parsed. Writers use apply, except the two removal methods, which use commit.
 */
package com.sylevex.musike;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class StorageUtil {

    /**
     * Name of the preferences file opened by every method; changing it leaves all values saved
     * under the old name unreachable.
     */
    private final String STORAGE = "com.sylevex.musicplayer.STORAGE";
    /**
     * Reassigned at the start of every method, so it carries nothing from one call to the next.
     */
    private SharedPreferences sharedPreferences;
    private Context mContext;

    public StorageUtil(Context context) {
        mContext = context;
    }

    /**
     * Returns null both when no queue was saved and when the stored text fails to parse, so
     * callers cannot tell these cases apart. A saved empty list comes back as an empty ArrayList,
     * not null.
     */
    public ArrayList<SongsData> getQueue() {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            Gson gson = new Gson();
            String json = sharedPreferences.getString("SongQueue", null);

            if (json == null)
                return null;

            // The anonymous TypeToken subclass keeps the generic element type at runtime; without
            // it Gson would build generic map objects instead of SongsData elements.
            Type type = new TypeToken<ArrayList<SongsData>>() {}.getType();

            // Any parse failure, such as JSON saved before a SongsData field changed its type, is
            // caught and turned into null.
            try {
                return gson.fromJson(json, type);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Follows the same steps and null rules as getQueue, under the key Recents.
     */
    public ArrayList<SongsData> getRecents() {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            Gson gson = new Gson();
            String json = sharedPreferences.getString("Recents", null);

            if (json == null)
                return null;

            Type type = new TypeToken<ArrayList<SongsData>>() {}.getType();

            try {
                return gson.fromJson(json, type);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Follows the same steps and null rules as getQueue, under the key Favs.
     */
    public ArrayList<SongsData> getFavs() {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            Gson gson = new Gson();
            String json = sharedPreferences.getString("Favs", null);

            if (json == null)
                return null;

            Type type = new TypeToken<ArrayList<SongsData>>() {}.getType();

            try {
                return gson.fromJson(json, type);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Gson serializes each SongsData field, so the played flags, indexes and clip bounds are saved
     * with the queue. Passing null stores the JSON text null, which getQueue then reads back as
     * null.
     */
    public void saveQueue(ArrayList<SongsData> songs) {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Gson gson = new Gson();
            String json = gson.toJson(songs);

            // Overwrites the whole stored queue, so saving a shorter list drops the entries that
            // are left out.
            editor.putString("SongQueue", json);
            editor.apply();
        }
    }

    /**
     * Replaces the entire Recents value; any trimming or ordering of the list has to happen before
     * this call.
     */
    public void saveRecents(ArrayList<SongsData> songs) {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Gson gson = new Gson();
            String json = gson.toJson(songs);

            editor.putString("Recents", json);
            editor.apply();
        }
    }

    /**
     * Replaces the entire Favs value in the same way as saveRecents.
     */
    public void saveFavs(ArrayList<SongsData> songs) {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Gson gson = new Gson();
            String json = gson.toJson(songs);

            editor.putString("Favs", json);
            editor.apply();
        }
    }

    /**
     * Same load pattern as the song lists, with String elements, but it logs a debug line before
     * each of its null returns.
     */
    public ArrayList<String> getCustomThemeImages() {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            Gson gson = new Gson();
            String json  = sharedPreferences.getString("CustomTheme", null);

            if (json == null) {
                Log.d("ThemeLoader12", "JSON NULL");
                return null;
            }

            Type type = new TypeToken<ArrayList<String>>() {}.getType();

            try {
                return gson.fromJson(json, type);
            } catch (Exception e) {
                Log.d("ThemeLoader12", "JSON EXCEPTION" + e);
                return null;
            }

        }
        return null;
    }

    /**
     * Stores the path list as one JSON array under CustomTheme; clearPreferences does not remove
     * it.
     */
    public void saveCustomTheme(ArrayList<String> paths) {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Gson gson = new Gson();
            String json = gson.toJson(paths);
            editor.putString("CustomTheme", json);
            editor.apply();
        }
    }

    /**
     * apply updates the in-memory preferences at once, so a loadAudioIndex straight after this
     * returns the new value even before the disk write finishes.
     */
    public void saveAudioIndex(int index) {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("songIndex", index);
        editor.apply();
    }

    /**
     * Returns -1 when no index has been saved or clearPreferences has removed it, so callers can
     * tell the no-index case apart from position 0.
     */
    public int loadAudioIndex() {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("songIndex", -1);
    }

    /**
     * Removes only the queue, its index, recents and favourites. Theme, equalizer, rate-prompt and
     * custom theme values remain, as do the PlayList clip entries. commit writes before returning,
     * and its boolean result is ignored.
     */
    public void clearPreferences() {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("SongQueue");
        editor.remove("songIndex");
        editor.remove("Recents");
        editor.remove("Favs");
        editor.commit();
    }

    /**
     * Serializes the list of EqualizerHelper.EqualizerData with Gson, so what gets saved depends
     * on that type's fields.
     */
    public void saveCustomBandLevels(ArrayList<EqualizerHelper.EqualizerData> customLevels) {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Gson gson = new Gson();
            String json = gson.toJson(customLevels);
            editor.putString("CustomBandLevels", json);
            editor.apply();
        }
    }

    /**
     * Returns null when nothing is saved or the JSON fails to parse, as the song-list loaders do.
     */
    public ArrayList<EqualizerHelper.EqualizerData> loadCustomBandLevels() {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            Gson gson = new Gson();
            String json = sharedPreferences.getString("CustomBandLevels", null);

            if (json == null)
                return null;

            Type type = new TypeToken<ArrayList<EqualizerHelper.EqualizerData>>() {}.getType();

            try {
                return gson.fromJson(json, type);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Read back by loadEqualizerState, which returns 0 when nothing has been saved.
     */
    public void saveEqualizerState(int state) {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("EqualizerState", state);
        editor.apply();
    }

    public void saveThemeSelected(String theme) {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ThemeSelected", theme);
        editor.apply();
    }

    /**
     * Returns the text NONE when no theme has been saved.
     */
    public String loadThemeSelected() {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return sharedPreferences.getString("ThemeSelected", "NONE");
    }

    public void saveDontShowAgainRateUs(boolean state) {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("dontshowagain", state);
        editor.apply();
    }

    /**
     * Returns false until saveDontShowAgainRateUs(true) has been called.
     */
    public boolean getDontShowAgainRateUs() {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("dontshowagain", false);
    }

    public void saveLaunchCountRateUs(long launchCount) {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("launch_count", launchCount);
        editor.apply();
    }

    /**
     * Returns 0 before the first save.
     */
    public long getLaunchCountRateUs() {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong("launch_count", 0);
    }

    public void saveFirstLaunchRateUs(long firstLaunch) {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("date_firstlaunch", firstLaunch);
        editor.apply();
    }

    /**
     * Returns 0 when no first-launch value has been stored.
     */
    public long getFirstLaunchRateUs() {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong("date_firstlaunch", 0);
    }

    public void saveLastShownRateUs(long lastLaunch) {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("date_lastlaunch", lastLaunch);
        editor.apply();
    }

    /**
     * Returns 0 when no last-shown value has been stored.
     */
    public long getLastShownRateUs() {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong("date_lastlaunch", 0);
    }

    public void saveThemeItemSelected(int item) {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("ThemeItem", item);
        editor.apply();
    }

    /**
     * Returns 1 rather than 0 when nothing is saved, so a fresh install starts on item 1.
     */
    public int loadThemeItemSelected() {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("ThemeItem", 1);
    }

    public int loadEqualizerState() {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("EqualizerState", 0);
    }

    public void saveCurrentPresetIndex(int index) {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("EqualizerPresetIndex", index);
        editor.apply();
    }

    /**
     * Returns 0 when no preset index has been saved.
     */
    public int loadCurrentPresetIndex() {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("EqualizerPresetIndex", 0);
    }

    /**
     * Bass, virtualizer and preverb are each stored exactly as passed, with no range check, and
     * each loader returns 0 when its key is absent.
     */
    public void saveBass(int bass) {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Bass", bass);
        editor.apply();
    }

    public void saveVirtualizer(int vir) {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Virtualizer", vir);
        editor.apply();
    }

    public int loadBass() {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("Bass", 0);
    }

    public int loadVirtualizer() {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("Virtualizer", 0);
    }

    public void savePreverb(int pre) {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Preverb", pre);
        editor.apply();
    }

    public int loadPreverb() {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("Preverb", 0);
    }

    /**
     * Builds the key the same way as saveClippedData, so listId 7 removes PlayList7. commit makes
     * the removal synchronous.
     */
    public void removeClippedData(long listId) {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("PlayList"+listId);
        editor.commit();
    }

    /**
     * Stores one JSON array per playlist, keyed by PlayList plus the id. Saving for listId 7
     * overwrites only PlayList7 and leaves the other playlists' entries in place.
     */
    public void saveClippedData(ArrayList<ClippedData> clipData, long listId) {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            String listName = "PlayList" + listId;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Gson gson = new Gson();
            String json = gson.toJson(clipData);

            editor.putString(listName, json);
            editor.apply();
        }
    }

    /**
     * Returns null when that playlist has no saved entry or its JSON fails to parse; an id never
     * saved, such as 99, gives null.
     */
    public ArrayList<ClippedData> loadClippedData(long listId) {
        sharedPreferences = mContext.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            String listName = "PlayList" + listId;
            Gson gson = new Gson();
            String json = sharedPreferences.getString(listName, null);
            if (json == null)
                return null;

            Type type = new TypeToken<ArrayList<ClippedData>>() {}.getType();

            try {
                return gson.fromJson(json, type);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Gson fills these package-private fields by name when loading. For example, new
     * ClippedData(7, 3, 1001, 15000, 45000, 2) saves all six values, and the playlist id is stored
     * in each element as well as in the key.
     */
    static public class ClippedData {
        long mPlayListId;
        long mPlayOrder;
        long mAudioId;
        int mStartTime;
        int mEndTime;
        int mIndex;

        public ClippedData(long playListId, long playOrder, long audioId, int start, int end, int index) {
            mPlayListId = playListId;
            mPlayOrder = playOrder;
            mAudioId = audioId;
            mStartTime = start;
            mEndTime = end;
            mIndex = index;
        }

        public int getIndex() {
            return mIndex;
        }

        public long getPlayListId() {
            return mPlayListId;
        }

        public long getAudioId() {
            return mAudioId;
        }

        public long getPlayOrder() { return mPlayOrder; }
    }
}
