/*
 * Each nested class is a Robolectric shadow bound to one effect by @Implements, and each overrides
 * getDefaultParameter. The answer helper returns a value only when the requested parameter id
 * matches, and an empty Optional otherwise. Bands passes any other request on to ShadowEqualizer.
 */
package com.my.project.simplayer;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.util.Optional;

/**
 * What a phone's audio effects answer before anything is set, which Robolectric's shadows lack:
 * a strength for bass boost and virtualizer, and a band level range of -1500 to 1500 mB.
 */
public class AudioEffects {

    /**
     * The request buffer is compared with the parameter id encoded by AudioEffect.intToByteArray.
     * ByteBuffer.equals compares the remaining bytes, so an id with the same value but different
     * bytes would not match.
     */
    private static Optional<ByteBuffer> answer(ByteBuffer parameter, int asked, short... values) {
        if (!parameter.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(asked)))) {
            return Optional.empty();
        }
        // Each short takes two bytes, so the level range pair becomes four bytes: -1500 first,
        // then 1500.
        byte[] bytes = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            System.arraycopy(AudioEffect.shortToByteArray(values[i]), 0, bytes, i * 2, 2);
        }
        return Optional.of(ByteBuffer.wrap(bytes));
    }

    @Implements(BassBoost.class)
    public static class Bass extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            return answer(parameter, BassBoost.PARAM_STRENGTH, (short) 0);
        }
    }

    @Implements(Virtualizer.class)
    public static class Virtual extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            return answer(parameter, Virtualizer.PARAM_STRENGTH, (short) 0);
        }
    }

    @Implements(Equalizer.class)
    public static class Bands extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            Optional<ByteBuffer> range = answer(parameter, Equalizer.PARAM_LEVEL_RANGE, (short) -1500, (short) 1500);
            // Bass and Virtual return empty for other parameters, while the equalizer still
            // answers them through its parent shadow.
            return range.isPresent() ? range : super.getDefaultParameter(parameter);
        }
    }
}
