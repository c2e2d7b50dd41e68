/*
 * Serializable, mutable record of an audio clip. It holds the source path and raw path, start and
 * end times as doubles with matching start and end frames, and both clip and total duration. It
 * also holds file facts: type, size, channel count and sample rate. Fields are set through the
 * four-argument constructor or the setters, and none are checked against each other.
 */
package com.sylevex.musike;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so Java serialization writes the object as it is, for
 * example when it is put into a Bundle as a Serializable.
 */
public class ClipInfo implements Serializable {


    private String mRawPath;
    private String mPath;
    private double mStartTime;
    private double mEndTime;
    private int mStartFrame;
    private int mEndFrame;
    private int mDuration;
    /**
     * mMode is public and has no accessors, so callers read and write it directly.
     */
    public int mMode;
    private long mTotalDuration;
    private String mFileType;
    private int mFileSize;
    private int mChannels;
    private int mSampleRate;

    public void setRawPath(String rawPath){
        mRawPath = rawPath;
    }

    public String getRawPath(){
        return mRawPath;
    }

    /**
     * Sets only the path, times and duration; every other field keeps its Java default (null or 0)
     * until its setter runs.
     */
    public ClipInfo(String path, double startTime, double endTime, int duration){
        mPath = path;
        mStartTime = startTime;
        mEndTime = endTime;
        mDuration = duration;
    }

    /**
     * Leaves every field at its default, so that the setters fill it in afterwards.
     */
    public ClipInfo(){

    }

    public long getTotalDuration(){
        return mTotalDuration;
    }

    public void setTotalDuration(long dur){
        mTotalDuration = dur;
    }

    public String getFileType() {
        return mFileType;
    }

    public void setFileType(String fileType) {
        mFileType = fileType;
    }

    public int getFileSize() {
        return mFileSize;
    }

    public void setFileSize(int fileSize) {
        mFileSize = fileSize;
    }

    public int getChannels() {
        return mChannels;
    }

    public void setChannels(int channels) {
        mChannels = channels;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public double getStartTime() {
        return mStartTime;
    }

    public void setStartTime(double startTime) {
        mStartTime = startTime;
    }

    public double getEndTime() {
        return mEndTime;
    }

    public void setEndTime(double endTime) {
        mEndTime = endTime;
    }

    public int getStartFrame() {
        return mStartFrame;
    }

    public void setStartFrame(int startFrame) {
        mStartFrame = startFrame;
    }

    public int getEndFrame() {
        return mEndFrame;
    }

    public void setEndFrame(int endFrame) {
        mEndFrame = endFrame;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }
}
