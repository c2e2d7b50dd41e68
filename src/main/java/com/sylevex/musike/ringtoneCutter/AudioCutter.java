package com.sylevex.musike.ringtoneCutter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Reads the layout of a WAV or an MP3 (MPEG audio layer III) file and writes a span of it to a
 * new file: a WAV file by its sample frames, an MP3 file by whole frames, keeping those whose
 * start time lies in the span.
 */
public class AudioCutter {
    // Layer III bitrates in kbit/s by bitrate index: MPEG 1, then MPEG 2 and 2.5.
    private static final int[][] MP3_BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    // Sample rates by the header's version bits (MPEG 2.5, reserved, MPEG 2, MPEG 1).
    private static final int[][] MP3_SAMPLE_RATES = {
            {11025, 12000, 8000}, {0, 0, 0}, {22050, 24000, 16000}, {44100, 48000, 32000}};

    private final File mFile;
    private boolean mIsWav;
    private long mDurationMs;

    private byte[] mFmtChunk;
    private int mSampleRate;
    private int mBlockAlign;
    private long mDataOffset;
    private long mDataSize;

    private byte[] mMp3Data;
    // Offset, size, start time (us) and duration (us) of each MP3 audio frame.
    private final ArrayList<long[]> mFrames = new ArrayList<>();

    private AudioCutter(File file) {
        mFile = file;
    }

    /**
     * Returns null when the file is neither a WAV file nor an MP3 file.
     */
    public static AudioCutter open(File file) throws IOException {
        AudioCutter cutter = new AudioCutter(file);
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            // A file under 12 bytes leaves head zero-filled. That matches neither tag, so the file
            // goes to the MP3 check.
            byte[] head = new byte[12];
            if (raf.length() >= 12) {
                raf.readFully(head);
            }
            if (new String(head, 0, 4, "US-ASCII").equals("RIFF") && new String(head, 8, 4, "US-ASCII").equals("WAVE")) {
                return cutter.readWav(raf) ? cutter : null;
            }
            // The MP3 path keeps the whole file in memory, and cutMp3 copies frames out of this
            // array.
            byte[] data = new byte[(int) raf.length()];
            raf.seek(0);
            raf.readFully(data);
            return cutter.readMp3(data) ? cutter : null;
        } finally {
            raf.close();
        }
    }

    private boolean readWav(RandomAccessFile raf) throws IOException {
        byte[] header = new byte[8];
        long pos = 12;
        // The scan stops once both an fmt and a data chunk are found, and other chunk types are
        // stepped over.
        while (pos + 8 <= raf.length() && (mFmtChunk == null || mDataOffset == 0)) {
            raf.seek(pos);
            raf.readFully(header);
            String id = new String(header, 0, 4, "US-ASCII");
            // The chunk size is an unsigned 32-bit value, so it is masked into a long.
            long size = ByteBuffer.wrap(header, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
            pos += 8;
            if (id.equals("fmt ") && size >= 16 && pos + size <= raf.length()) {
                mFmtChunk = new byte[(int) size];
                raf.readFully(mFmtChunk);
            } else if (id.equals("data")) {
                mDataOffset = pos;
                // The data size is clamped to the bytes the file actually holds after the header.
                mDataSize = Math.min(size, raf.length() - pos);
            }
            // Chunks are word aligned, so an odd size is followed by one pad byte. For example,
            // size 13 puts the next chunk 14 bytes on.
            pos += size + (size & 1);
        }
        if (mFmtChunk == null || mDataOffset == 0) {
            return false;
        }
        ByteBuffer fmt = ByteBuffer.wrap(mFmtChunk).order(ByteOrder.LITTLE_ENDIAN);
        // In the fmt body, the sample rate is at offset 4 and the block align, the bytes per
        // sample frame, is at offset 12.
        mSampleRate = fmt.getInt(4);
        mBlockAlign = fmt.getShort(12) & 0xffff;
        if (mSampleRate <= 0 || mBlockAlign == 0) {
            return false;
        }
        mIsWav = true;
        // Duration is sample frames * 1000 / rate. For example, 441000 bytes with block align 4 is
        // 110250 frames, which at 44100 Hz is 2500 ms.
        mDurationMs = mDataSize / mBlockAlign * 1000 / mSampleRate;
        return true;
    }

    private boolean readMp3(byte[] data) {
        int pos = 0;
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // The ID3v2 size is syncsafe, 7 bits per byte, and leaves out the 10-byte tag header.
            // Flag 0x10 means a 10-byte footer follows the tag.
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
            if ((data[5] & 0x10) != 0) {
                pos += 10;
            }
        }
        // The first frame must start right after the tag; past it, bytes that are not a frame
        // header are skipped one by one.
        int firstFrame = pos;
        long timeUs = 0;
        while (pos + 4 <= data.length) {
            int h = (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8 | (data[pos + 3] & 0xff);
            int version = (h >>> 19) & 3;
            int bitrateIndex = (h >>> 12) & 15;
            int rateIndex = (h >>> 10) & 3;
            // A header is rejected unless it has 11 sync bits, a version that isn't reserved,
            // layer bits 01 (Layer III), a bitrate index that isn't free or bad, and a sample rate
            // that isn't reserved.
            if ((h & 0xffe00000) != 0xffe00000 || version == 1 || ((h >>> 17) & 3) != 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                if (pos == firstFrame) {
                    return false;
                }
                pos++;
                continue;
            }
            boolean mpeg1 = version == 3;
            int sampleRate = MP3_SAMPLE_RATES[version][rateIndex];
            int samples = mpeg1 ? 1152 : 576;
            // Frame size is samples / 8 * bitrate / rate, plus one padding byte. For example, MPEG
            // 1 at 128 kbit/s and 44100 Hz gives 144 * 128000 / 44100 = 417, or 418 with padding.
            int size = samples / 8 * MP3_BITRATES[mpeg1 ? 0 : 1][bitrateIndex] * 1000 / sampleRate + ((h >>> 9) & 1);
            // A truncated last frame ends the scan and is not kept.
            if (pos + size > data.length) {
                break;
            }
            // For example, 1152 samples at 44100 Hz last 26122 us.
            long durationUs = samples * 1000000L / sampleRate;
            // Only the first frame is checked for an info tag, and such a frame takes no place in
            // the timeline.
            if (pos != firstFrame || !isInfoFrame(data, pos, mpeg1, ((h >>> 6) & 3) == 3)) {
                mFrames.add(new long[]{pos, size, timeUs, durationUs});
                timeUs += durationUs;
            }
            pos += size;
        }
        mMp3Data = data;
        mDurationMs = timeUs / 1000;
        return !mFrames.isEmpty();
    }

    /**
     * A Xing or Info frame at the start holds the encoder's notes on the file, no audio; a cut
     * leaves it out since its frame count would no longer hold.
     */
    private static boolean isInfoFrame(byte[] data, int pos, boolean mpeg1, boolean mono) {
        // The tag follows the 4-byte header and the side info, which is 32 or 17 bytes for MPEG 1
        // and 17 or 9 for MPEG 2 and 2.5, the shorter one for mono.
        int at = pos + 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
        if (at + 4 > data.length) {
            return false;
        }
        String tag = new String(data, at, 4);
        return tag.equals("Xing") || tag.equals("Info");
    }

    public long getDurationMs() {
        return mDurationMs;
    }

    public String getMimeType() {
        return mIsWav ? "audio/x-wav" : "audio/mpeg";
    }

    public String getExtension() {
        return mIsWav ? ".wav" : ".mp3";
    }

    /**
     * Writes the span from startMs to endMs to out and returns the length written, in ms.
     */
    public long cut(long startMs, long endMs, File out) throws IOException {
        OutputStream os = new FileOutputStream(out);
        try {
            return mIsWav ? cutWav(startMs, endMs, os) : cutMp3(startMs, endMs, os);
        } finally {
            os.close();
        }
    }

    private long cutWav(long startMs, long endMs, OutputStream os) throws IOException {
        long frames = mDataSize / mBlockAlign;
        // Times are floored to whole sample frames and clamped to the data. For example, 1500 ms
        // at 44100 Hz is frame 66150.
        long from = Math.min(frames, startMs * mSampleRate / 1000);
        long to = Math.min(frames, endMs * mSampleRate / 1000);
        long length = (to - from) * mBlockAlign;
        int fmtPad = mFmtChunk.length & 1;
        ByteBuffer header = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes("US-ASCII"));
        // The RIFF size counts everything after its own 8 bytes: "WAVE", the fmt header, the fmt
        // body and its pad, the data header, and the data and its pad.
        header.putInt((int) (4 + 8 + mFmtChunk.length + fmtPad + 8 + length + (length & 1)));
        header.put("WAVE".getBytes("US-ASCII"));
        header.put("fmt ".getBytes("US-ASCII"));
        header.putInt(mFmtChunk.length);
        os.write(header.array());
        os.write(mFmtChunk);
        os.write(new byte[fmtPad]);
        // The buffer is reused, and only its first 8 bytes hold the data chunk header.
        header.clear();
        header.put("data".getBytes("US-ASCII"));
        header.putInt((int) length);
        os.write(header.array(), 0, 8);

        RandomAccessFile raf = new RandomAccessFile(mFile, "r");
        try {
            raf.seek(mDataOffset + from * mBlockAlign);
            byte[] buffer = new byte[65536];
            long left = length;
            while (left > 0) {
                int read = raf.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read < 0) {
                    break;
                }
                os.write(buffer, 0, read);
                left -= read;
            }
        } finally {
            raf.close();
        }
        // An odd data length gets one pad byte so that the chunk ends word aligned.
        os.write(new byte[(int) (length & 1)]);
        return (to - from) * 1000 / mSampleRate;
    }

    private long cutMp3(long startMs, long endMs, OutputStream os) throws IOException {
        long durationUs = 0;
        for (long[] frame : mFrames) {
            // Frames are picked by their start time, so a frame starting just before endMs is kept
            // whole and the output may run up to one frame past endMs.
            if (frame[2] >= startMs * 1000 && frame[2] < endMs * 1000) {
                os.write(mMp3Data, (int) frame[0], (int) frame[1]);
                durationUs += frame[3];
            }
        }
        // This is the sum of the kept frames' durations, which may differ from endMs - startMs.
        return durationUs / 1000;
    }
}
