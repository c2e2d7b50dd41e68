/*
 * Keeps one process-wide set of audio effects (equalizer, bass boost, virtualizer and preset
 * reverb) attached to a player's audio session. Alongside them it holds cached band levels, preset
 * names, effect strengths and an on/off state, which are saved to and loaded from StorageUtil.
 * initEqualizer(Context) drives setup: it reads the session id, creates the effects, records the
 * bands and presets, loads saved values and restores the custom band levels. It then either
 * enables everything and applies the current preset, or disables everything. The setters write the
 * cached value first and apply it to an effect only when one exists, and stopEqualizer releases
 * the effects so a later init starts over.
 */
package com.sylevex.musike;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.util.Log;

import java.util.ArrayList;

public class EqualizerHelper{

    private static Virtualizer mVirtualizer;
    private static Equalizer mEqualizer;
    private static BassBoost mBassBoost;
    private static PresetReverb mPresetReverb;

    /**
     * Cap on the bands recorded, so an engine reporting more than ten bands only exposes its first
     * ten.
     */
    private static final int MAX_CHANNELS = 10;
    private static ArrayList<EqualizerData> mEqualizeDataList = new ArrayList<>();
    private static ArrayList<String> mPresetList = new ArrayList<>();
    /**
     * Band level range reported by the engine; Equalizer gives band levels in millibels, and
     * getLowerBound and getUpperBound return these values.
     */
    private static int mLowerdb;
    private static int mUpperdb;
    private static int mNumberBands;
    /**
     * 0 means the custom band levels. A value n above 0 means engine preset n-1, as setEqualizer
     * and setPreset translate it.
     */
    private static int mPresetIndex = 0;
    /**
     * 1 while the effects are enabled and 0 while they are disabled; it is saved and restored as
     * is.
     */
    private static int mEqualizerState = 0;
    private static short mBassValue = 0;
    private static short mVirtualizerValue = 0;
    private static short mReverbValue = 0;

    private static final int mBassLowerLimit = 0;
    private static final int mBassUpperLimit = 1000;
    private static final int mVirtualizerUpperLimit = 1000;

    private static final String TAG = "EqualizerHelper";

    /**
     * Maps display names to PresetReverb preset numbers. The UI methods use the position in this
     * table, not the preset number, so LARGEHALL is position 1 but preset 5.
     */
    static final PresetReverbsData[] mPresetReverbList = {
            new PresetReverbsData("NONE",0),
            new PresetReverbsData("LARGEHALL",5),
            new PresetReverbsData("LARGEROOM",3),
            new PresetReverbsData("MEDIUMHALL",4),
            new PresetReverbsData("MEDIUMROOM",2),
            new PresetReverbsData("PLATE",6),
            new PresetReverbsData("SMALLROOM",1),
    };

    public static int getBassUpperLimit() {
        return mBassUpperLimit;
    }

    public static int getVirtualizerUpperLimit() {
        return mVirtualizerUpperLimit;
    }

    /**
     * Finds the table position of a preset number; for example, preset 3 gives position 2
     * (LARGEROOM). An unknown number falls back to position 0, NONE.
     */
    private static int getReverbPosition(short value){
        for(int i = 0 ; i < mPresetReverbList.length ; i++){
            if(value == mPresetReverbList[i].getValue())
                return i;
        }
        return 0;
    }

    /**
     * All four effects are released and set to null, so initEqualizer sets them up again.
     */
    public static void stopEqualizer() {
        if(mEqualizer != null) {
            // Disable the equalizer
            mEqualizer.setEnabled(false);

            mEqualizer.release();
            mEqualizer = null;
            mEqualizeDataList.clear();
            mBassBoost.release();
            mBassBoost = null;
            mVirtualizer.release();
            mVirtualizer = null;
            mPresetReverb.release();
            mPresetReverb = null;
        }
    }

    /**
     * Builds a new list of names in table order, so index i matches setPreverbByPosition(i).
     */
    static public ArrayList<String> getReverbList(){
        ArrayList<String> list = new ArrayList<>();
        for(int i = 0;i < mPresetReverbList.length;i++)
        {
            list.add(mPresetReverbList[i].getName());
        }
        return list;
    }

    static public int getCurrentState()
    {
        return mEqualizerState;
    }

    static public int getCurrentPresetIndex()
    {
        return mPresetIndex;
    }

    /**
     * The preset is cached first, so it is kept for saveEqualizerStates even when no reverb effect
     * exists yet.
     */
    static private void setpreverb(short type){
        mReverbValue = type;

        if(mPresetReverb != null)
            mPresetReverb.setPreset(mReverbValue);
    }

    /**
     * position must lie within the seven table entries; for example, position 3 applies
     * MEDIUMHALL, which is preset 4.
     */
    static public void setPreverbByPosition(int position)
    {
        setpreverb(mPresetReverbList[position].getValue());
    }

    static public int getPreverbByPosition()
    {
        return getReverbPosition(getpreverb());
    }

    /**
     * Refreshes the cache from the live effect when there is one, so the result reflects the
     * engine rather than the last value written.
     */
    static private short getpreverb(){
        if(mPresetReverb != null)
            mReverbValue = mPresetReverb.getPreset();

        return mReverbValue;
    }

    private static class PresetReverbsData
    {
        private String Name;
        private short Value;

        PresetReverbsData(String name,int preset)
        {
            Name = name;
            Value = (short) preset;
        }

        private String getName() {
            return Name;
        }

        private short getValue() {
            return Value;
        }
    }

    /**
     * One band's label, index, center frequency and level; only the level changes after
     * construction.
     */
    public static class EqualizerData
    {
        private String mBandName=null;
        private int mBandId;
        private int mBandFrequency;
        private int mBandLevel;

        public EqualizerData(String mBandName, int mBandId, int mBandFrequency, int mBandLevel) {
            this.mBandName = mBandName;
            this.mBandId = mBandId;
            this.mBandFrequency = mBandFrequency;
            this.mBandLevel = mBandLevel;
        }

        public String getmBandName() {
            return mBandName;
        }

        public int getmBandId() {
            return mBandId;
        }

        private int getmBandFrequency() {
            return mBandFrequency;
        }

        public int getBandLevel() {
            return mBandLevel;
        }

        public void setBandLevel(int bandLevel) {
            mBandLevel = bandLevel;
        }
    }

    /**
     * Each effect is dereferenced without a null check, so this method and disableEqualizer need
     * initEqualizer to have run. Each effect is switched only when its state differs.
     */
    static public void enableEqualizer()
    {

        if(!mEqualizer.getEnabled()) {
            mEqualizer.setEnabled(true);
        }

        if(!mBassBoost.getEnabled()){
            mBassBoost.setEnabled(true);
        }

        if(!mPresetReverb.getEnabled()){
            mPresetReverb.setEnabled(true);
        }

        if(!mVirtualizer.getEnabled()){
            mVirtualizer.setEnabled(true);
        }

        mEqualizerState = 1;
    }

    static public void disableEqualizer()
    {
        if(mEqualizer.getEnabled()) {
            mEqualizer.setEnabled(false);
        }

        if(mBassBoost.getEnabled()){
            mBassBoost.setEnabled(false);
        }

        if(mPresetReverb.getEnabled()){
            mPresetReverb.setEnabled(false);
        }

        if(mVirtualizer.getEnabled()){
            mVirtualizer.setEnabled(false);
        }
        mEqualizerState = 0;
    }

    /**
     * Strength is applied only when the effect supports it; otherwise only the cached value
     * changes, and getBass returns that value. The UI range is 0 to getBassUpperLimit, which is
     * 1000.
     */
    public static void setBass(short value) {
        mBassValue = value;

        if (mBassBoost!=null && mBassBoost.getStrengthSupported()) {
            mBassBoost.setStrength(mBassValue);
            Log.d(TAG, "SET BASS VALUE: "+mBassValue);
            }
    }

    public static void setVirtualizer(short value) {
        mVirtualizerValue = value;
        if (mVirtualizer!=null && mVirtualizer.getStrengthSupported()) {
            mVirtualizer.setStrength(mVirtualizerValue);
            Log.d(TAG, "SET BASS VALUE: "+mVirtualizerValue);
        }
    }

    /**
     * Reads back the rounded strength the effect actually applied and replaces the cache with it.
     * It falls back to the cached value when there is no effect or no strength support.
     */
    public static short getBass() {
        if (mBassBoost!=null && mBassBoost.getStrengthSupported()) {
            mBassValue = mBassBoost.getRoundedStrength();
            Log.d(TAG, "GET BASS VALUE: "+mBassValue);
        }
        return mBassValue;
    }
    public static short getVirtualizer() {
        if (mVirtualizer!=null && mVirtualizer.getStrengthSupported()) {
            mVirtualizerValue = mVirtualizer.getRoundedStrength();
            Log.d(TAG, "GET VIR VALUE: "+mVirtualizerValue);
        }
        return mVirtualizerValue;
    }

    static public void initEqualizer(int audioSessionID){
        // Creates all four effects on the given session with priority 0.
        mEqualizer = new Equalizer(0, audioSessionID);
        mBassBoost = new BassBoost(0,audioSessionID);
        mVirtualizer = new Virtualizer(0,audioSessionID);
        mPresetReverb = new PresetReverb(0,audioSessionID);
            // Get the number of frequency bands for this equalizer engine
            mNumberBands = mEqualizer.getNumberOfBands();



            // Get the level ranges to be used in setting the band level
            mLowerdb = mEqualizer.getBandLevelRange()[0];
            mUpperdb = mEqualizer.getBandLevelRange()[1];
            // Clearing before the loop keeps exactly one entry per band when init runs again.
            mEqualizeDataList.clear();

            //Truncate the Number of bands not to Cross Max Channels
            if(mNumberBands>MAX_CHANNELS)
                mNumberBands = MAX_CHANNELS;

            // Record the name, frequency and current level of each band
            for (short i = 0; i < mNumberBands; i++) {

                final short equalizerBandIndex = i;
                short initialProgress = mEqualizer.getBandLevel(equalizerBandIndex);
                int freq = mEqualizer.getCenterFreq(equalizerBandIndex);
                Log.d(TAG,"freq is : " + freq);
                // getCenterFreq returns millihertz, so dividing by 1000 gives whole hertz: 60000
                // becomes "60 Hz".
                String text = (freq / 1000) + " Hz";
                // The band index doubles as the list index, which setBandLevel and
                // setCustomBandLevels rely on.
                mEqualizeDataList.add(new EqualizerData(text,i,freq,initialProgress));
            }

            // Preset names are stored in engine order, so list position p is engine preset p and
            // corresponds to mPresetIndex p+1.
            short NumberOfPresets = mEqualizer.getNumberOfPresets();

            //Fetch the List of Presets
        mPresetList.clear();
            for(short i = 0;i<NumberOfPresets;++i){
                String presetName = mEqualizer.getPresetName(i);
                mPresetList.add(presetName);
            }
        }

        static public ArrayList<EqualizerData> loadSavedStates(Context context)
        {
            StorageUtil storageUtil = new StorageUtil(context);
            ArrayList<EqualizerData> savedLevels;
            savedLevels = storageUtil.loadCustomBandLevels();
            // Stored values replace the cache, then pass through the setters so the live effects
            // take them. Band levels are only returned here; restoreCustomStates copies them into
            // the cache.
            mPresetIndex = storageUtil.loadCurrentPresetIndex();
            mEqualizerState = storageUtil.loadEqualizerState();
            mBassValue = (short) storageUtil.loadBass();
            mVirtualizerValue = (short) storageUtil.loadVirtualizer();
            mReverbValue = (short) storageUtil.loadPreverb();

            setVirtualizer(mVirtualizerValue);
            setBass(mBassValue);
            setpreverb(mReverbValue);

            return savedLevels;
        }

        static public void saveEqualizerStates(Context context)
        {
            StorageUtil storageUtil = new StorageUtil(context);
            // Writes the cached fields as they stand, without reading the effects.
            storageUtil.saveCustomBandLevels(mEqualizeDataList);
            storageUtil.saveCurrentPresetIndex(mPresetIndex);
            storageUtil.saveEqualizerState(mEqualizerState);
            storageUtil.saveBass(mBassValue);
            storageUtil.saveVirtualizer(mVirtualizerValue);
            storageUtil.savePreverb(mReverbValue);
        }

        /**
         * This Function Sets the Current State of the Equalizer
         */
        static public void setEqualizer()
        {
            if(mEqualizer == null)
                return;
            // mPresetIndex 3 applies engine preset 2, and 0 reapplies the cached custom levels. A
            // negative index falls back to engine preset 0 and is stored as 1.
            if(mPresetIndex>0) {
                mEqualizer.usePreset((short) (mPresetIndex - 1));
            }
            else if(mPresetIndex==0) {
                setPresetCustom();
            }
            else{
                mEqualizer.usePreset((short)0);
                mPresetIndex = 1;
            }
        }
        /**
         * Initialises the Equalizer
         * @param context App Context
         * @return Success
         */
        static public boolean initEqualizer(Context context){
            // Runs setup only once: while an equalizer exists, it returns true without changing
            // anything.
            if(mEqualizer == null) {
                Log.d(TAG, "EQUALIZER INIT");
                int audioSessionId = NowPlayingHelper.getAudioSessionId();
                // A negative session id counts as failure and leaves all effects unset.
                if (audioSessionId >= 0) {
                    initEqualizer(audioSessionId);
                    // Band levels are restored only after initEqualizer has filled the band list,
                    // since restoreCustomStates compares its size against that list.
                    restoreCustomStates(loadSavedStates(context));
                    Log.d(TAG, "INIT SUCCESS");
                    // The saved state decides whether the effects start enabled, and only in that
                    // case are the preset or custom levels pushed to the engine.
                    if(mEqualizerState==1) {
                        enableEqualizer();
                        setEqualizer();
                        Log.d(TAG,"Equalizer is set");
                    }
                    else
                        disableEqualizer();
                    return true;
                }
                Log.d(TAG, "INIT FAILED");
                return false;
            }
            return true;
        }

        /**
         * Restores the band levels from saved states
         * @param eqData : Data From which the Equalizer is Restored
         */
        static public void restoreCustomStates(ArrayList<EqualizerData> eqData)
        {
            if(eqData==null){
                Log.d(TAG,"Saved States are Null");
                return;
            }
            Log.d(TAG,"Restoring States");
            // Saved levels are ignored when their count differs from the engine's band count, for
            // example 5 saved against 10 reported. Matching lists are copied by position into the
            // cache only, not into the engine.
            if(eqData.size() != mEqualizeDataList.size())
                return;
            for(int i = 0;i<eqData.size();++i)
            {
                mEqualizeDataList.get(i).setBandLevel(eqData.get(i).getBandLevel());
            }
        }


        /**
         * Set Custom Equalizer Settings
         * @param bandResults : Result
         * @return is it Success?
         */
        static public boolean setCustomBandLevels(ArrayList<EqualizerData> bandResults)
        {
            // Each result i goes to band i in both the cache and the engine, so this list must not
            // be longer than the cached band list. Levels are narrowed to short, as Equalizer
            // takes them.
            for(short i = 0;i<bandResults.size();++i)
            {
                short val = (short) bandResults.get(i).getBandLevel();
                mEqualizeDataList.get(i).setBandLevel(val);
                if(mEqualizer!=null)
                    mEqualizer.setBandLevel(i, val);
            }
            return true;
        }

        /**
         * Sets band level
         * @param id : id of the Band
         * @param level : Levels where progress lies
         * @return success
         */
        static public boolean setBandLevel(int id,int level)
        {
            // id indexes the cached band list, which is empty before init and after stopEqualizer.
            // The engine receives the level only while it exists.
            mEqualizeDataList.get(id).setBandLevel(level);
            if(mEqualizer!=null)
                mEqualizer.setBandLevel((short) id,(short)level);
            return true;
        }

        /**
         * Sets Preset to Custom
         */
        static public void setPresetCustom()
        {
            // Index 0 marks custom, and the cached levels are then written back to the engine
            // through setCustomBandLevels.
            mPresetIndex = 0;
            setCustomBandLevels(mEqualizeDataList);
        }

        /**
         *
         * @return Returns the Global list of Equalizer Bands and their levels
         */
        static public ArrayList<EqualizerData> getEqualizerBandList()
        {
            // The list is new but holds the same EqualizerData objects, so calling setBandLevel on
            // a returned item changes the cached level.
            ArrayList<EqualizerData> copyList = new ArrayList<>();
            for(EqualizerData data : mEqualizeDataList)
            {
                copyList.add(data);
            }
            return copyList;
        }

        static public int getUpperBound(){
            return mUpperdb;
        }
        static public  int getLowerBound(){
            return mLowerdb;
        }

        /**
         * Get Preset List of the Equalizer
         * @return String List of Presets
         */
        static public ArrayList<String> getPresetList()
        {
            ArrayList<String> copyList = new ArrayList<>();
            for(int i = 0;i<mPresetList.size();++i)
            {
                copyList.add(mPresetList.get(i));
            }
            return copyList;
        }

    /**
     *This Function Sets the Equalizer to a Particular Preset
     * @param presetNum  : Preset Number in The Equalizer
     * @param results   : Results in the form of EqualizerData
     * @param saveInCache: Do we have to cache the results
     * @return Success or Not
     */
    static public boolean setPreset(short presetNum,ArrayList<EqualizerData> results,boolean saveInCache)
        {
            // Applies the engine preset, then reads each band's resulting level into results. The
            // caller owns results, and it is appended to, not cleared; the entries carry no name
            // or frequency.
            if(mEqualizer!=null) {
                mEqualizer.usePreset(presetNum);
            }
            for (short i = 0; i < mNumberBands; i++) {

                short lvl = mEqualizer.getBandLevel(i);
                results.add(new EqualizerData(null,i,0,lvl));
                if(saveInCache)
                    mEqualizeDataList.get(i).setBandLevel(lvl);
            }
            // Stored one above the engine preset number to keep 0 for custom: preset 0 becomes
            // index 1.
            mPresetIndex = presetNum+1;
            return true;
        }

}
