/*
 * Stand-in for the device's audio effect engine (not part of the app): Robolectric shadows of
 * Equalizer, BassBoost, Virtualizer and PresetReverb that answer the parameters a device's
 * effects library answers, where Robolectric's own shadows have none. The equalizer has 5 bands
 * (60 Hz to 14 kHz) from -15 dB to +15 dB and 5 presets, and choosing a preset sets its band
 * levels; bass boost and virtualizer support a strength; every level, strength and preset is 0
 * until set. Values that are set are kept by ShadowAudioEffect. Registered for every Robolectric
 * run by the shadows= line of src/test/resources/robolectric.properties.
 */
package com.sylevex.stubs;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

public final class ShadowEffectsEngine {

    private static final short MIN_LEVEL = -1500;
    private static final short MAX_LEVEL = 1500;
    /** In milliHertz, as the engine reports them. */
    private static final int[] CENTER_FREQS = {60000, 230000, 910000, 3600000, 14000000};
    private static final String[] PRESET_NAMES = {"Normal", "Classical", "Jazz", "Pop", "Rock"};
    /** Each preset's band levels in millibels. */
    private static final short[][] PRESET_LEVELS = {
            {300, 0, 0, 0, 300},
            {500, 300, -200, 400, 400},
            {400, 200, -200, 200, 500},
            {-100, 200, 500, 100, -200},
            {500, 300, -100, 300, 500},
    };

    private ShadowEffectsEngine() {
    }

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    private static Optional<ByteBuffer> answer(ByteBuffer value) {
        value.rewind();
        return Optional.of(value);
    }

    private static int intAt(byte[] bytes, int index) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).getInt(index);
    }

    @Implements(Equalizer.class)
    public static class EqualizerEngine extends ShadowEqualizer {

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            byte[] key = param.array();
            int arg = key.length >= 8 ? intAt(key, 4) : 0;
            switch (intAt(key, 0)) {
                case Equalizer.PARAM_NUM_BANDS:
                    return answer(buffer(2).putShort((short) CENTER_FREQS.length));
                case Equalizer.PARAM_LEVEL_RANGE:
                    return answer(buffer(4).putShort(MIN_LEVEL).putShort(MAX_LEVEL));
                case Equalizer.PARAM_BAND_LEVEL:
                    return arg < CENTER_FREQS.length ? answer(buffer(2).putShort((short) 0)) : Optional.empty();
                case Equalizer.PARAM_CENTER_FREQ:
                    return arg < CENTER_FREQS.length ? answer(buffer(4).putInt(CENTER_FREQS[arg])) : Optional.empty();
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    return answer(buffer(2).putShort((short) PRESET_NAMES.length));
                case Equalizer.PARAM_GET_PRESET_NAME:
                    // NUL-terminated, as the platform reads it
                    return arg < PRESET_NAMES.length
                            ? answer(buffer(Equalizer.PARAM_STRING_SIZE_MAX).put(PRESET_NAMES[arg].getBytes(StandardCharsets.ISO_8859_1)))
                            : Optional.empty();
                default:
                    return Optional.empty();
            }
        }

        /** Using a preset sets the bands to that preset's levels. */
        @Implementation
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            int status = super.native_setParameter(psize, param, vsize, value);
            if (status != AudioEffect.SUCCESS || psize != 4 || intAt(param, 0) != Equalizer.PARAM_CURRENT_PRESET) {
                return status;
            }
            short preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0);
            if (preset < 0 || preset >= PRESET_LEVELS.length) {
                return status;
            }
            for (int band = 0; band < CENTER_FREQS.length; band++) {
                byte[] key = buffer(8).putInt(Equalizer.PARAM_BAND_LEVEL).putInt(band).array();
                super.native_setParameter(8, key, 2, buffer(2).putShort(PRESET_LEVELS[preset][band]).array());
            }
            return status;
        }
    }

    /** BassBoost and Virtualizer: strength supported, strength 0 until set. */
    public static class StrengthEngine extends ShadowAudioEffect {

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            switch (intAt(param.array(), 0)) {
                case BassBoost.PARAM_STRENGTH_SUPPORTED:
                    return answer(buffer(4).putInt(1));
                case BassBoost.PARAM_STRENGTH:
                    return answer(buffer(2).putShort((short) 0));
                default:
                    return Optional.empty();
            }
        }
    }

    @Implements(BassBoost.class)
    public static class BassBoostEngine extends StrengthEngine {
    }

    @Implements(Virtualizer.class)
    public static class VirtualizerEngine extends StrengthEngine {
    }

    /** PresetReverb: preset 0 (none) until set. */
    @Implements(PresetReverb.class)
    public static class PresetReverbEngine extends ShadowAudioEffect {

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            return intAt(param.array(), 0) == PresetReverb.PARAM_PRESET
                    ? answer(buffer(2).putShort((short) 0)) : Optional.empty();
        }
    }
}
