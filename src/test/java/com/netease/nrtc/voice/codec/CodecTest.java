/*
 * Tests how Codec factory methods map a type number to a codec class with preset sample rate,
 * frame size and channel count, and how a requested frame length in ms is snapped to one the codec
 * supports. An unknown type returns null.
 */
package com.netease.nrtc.voice.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodecTest {

    @Test
    public void choosesCodecByTypeWithItsPreset() {
        assertTrue(Codec.createByType(2, false, false) instanceof G711Codec);
        assertEquals(480, Codec.createByType(2, false, false).frameSize);
        assertTrue(Codec.createByType(3, false, false) instanceof G722Codec);
        assertTrue(Codec.createByType(5, false, false) instanceof IlbcCodec);
        // With both flags true, type 4 switches to 48000 Hz, stereo and a 960-sample frame. With
        // both false it uses 16000 Hz and a 60 ms frame: 16000 × 60 / 1000 = 960.
        Codec opus = Codec.createByType(4, true, true);
        assertEquals(48000, opus.sampleRate);
        assertEquals(960, opus.frameSize);
        assertEquals(2, opus.codecChannels);
        assertEquals(16000 * 60 / 1000, Codec.createByType(4, false, false).frameSize);
        assertNull(Codec.createByType(9, false, false));
    }

    @Test
    public void snapsFrameLengthToWhatTheCodecSupports() {
        // At 8000 Hz, 50 ms is kept as is: 8000 × 50 / 1000 = 400 samples.
        Codec g711 = Codec.createByTypeAndFrame(2, 50, false, false);
        assertEquals(8000, g711.sampleRate);
        assertEquals(400, g711.frameSize);
        // 35 ms snaps down to 30 ms (240 samples), and 130 ms is capped at 60 ms (480 samples).
        assertEquals(8000 * 30 / 1000, Codec.createByTypeAndFrame(2, 35, false, false).frameSize);
        assertEquals(8000 * 60 / 1000, Codec.createByTypeAndFrame(2, 130, false, false).frameSize);
        // For type 4, 25 ms rises to 40 ms (640 samples) and 45 ms rises to 60 ms (960 samples).
        assertEquals(16000 * 40 / 1000, Codec.createByTypeAndFrame(4, 25, false, false).frameSize);
        assertEquals(16000 * 60 / 1000, Codec.createByTypeAndFrame(4, 45, false, false).frameSize);
        assertNull(Codec.createByTypeAndFrame(1, 20, false, false));
    }
}
