/*
 * Robolectric tests for the voice layer: how codec, complexity and audio routing follow the device
 * tier, engine flags and a compat JSON file; how the mock recorder turns written PCM into frames;
 * and how the microphone source captures over a shadowed AudioRecord. Each recorder gets the
 * shared listeners: data copies every frame into the frames queue, and state appends one event
 * name per callback to events. Tests read frames with nextFrame and compare the whole event
 * sequence in order. Some tests change static settings (EngineConfig, CompatLoader) and set
 * EngineConfig back when they finish.
 */
package com.netease.nrtc.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AudioEffect;

import com.netease.nrtc.compat.CompatLoader;
import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.utility.DeviceTier;
import com.netease.nrtc.voice.codec.Codec;
import com.netease.nrtc.voice.device.AudioRecorder;
import com.netease.nrtc.voice.device.compat.AudioCompat;
import com.netease.nrtc.voice.device.effects.AudioRecordSource;
import com.netease.nrtc.voice.device.effects.MockAudioRecorder;
import com.netease.nrtc.voice.settings.VoiceConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    /**
     * A fresh folder for each test, removed afterwards; it holds the compat.json written by the
     * settings test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Recorder callbacks append here, possibly from the capture side while the test thread reads.
     * Tests compare the whole list, so both order and duplicates matter.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Frames are produced asynchronously, so the queue lets nextFrame block until one arrives
     * instead of polling a list.
     */
    private final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();

    /**
     * Only the first size bytes are kept, and they are copied, so a queued frame keeps its content
     * even if the caller writes into pcm again.
     */
    private final AudioRecorder.AudioDataListener data =
            (pcm, size, sampleRate, channels, timestampMs) -> frames.add(Arrays.copyOf(pcm, size));

    /**
     * Each callback records one short name; for example, one successful capture yields init,
     * start, stop.
     */
    private final AudioRecorder.AudioStateListener state = new AudioRecorder.AudioStateListener() {
        public void onAudioRecordInit() {
            events.add("init");
        }

        public void onAudioRecordStart() {
            events.add("start");
        }

        public void onAudioRecordStop() {
            events.add("stop");
        }

        public void onAudioRecordError(String message) {
            events.add("error");
        }

        public void onAudioRecordFatalError(String message) {
            events.add("fatal");
        }
    };

    /**
     * Waits at most 5 s. A null from poll means timeout, and it fails here with a clear message
     * instead of later with a null pointer.
     */
    private byte[] nextFrame() throws InterruptedException {
        byte[] frame = frames.poll(5, TimeUnit.SECONDS);
        assertTrue("no audio frame", frame != null);
        return frame;
    }

    @Test
    public void voiceSettingsFollowDeviceTierAndConfig() throws Exception {
        // No compat file path is given here, so the expectations below depend only on the tier
        // reported by DeviceTier.
        CompatLoader.load(null, null, 0, null);
        int tier = DeviceTier.getTier();
        // With true the index is 5 on tier 1 and 4 elsewhere; with false it is 5432 or 4532. The
        // fallback with false is 4532 on every tier.
        assertEquals(tier == 1 ? 5 : 4, VoiceConfig.selectCodecIndex(true));
        assertEquals(tier == 1 ? 5432 : 4532, VoiceConfig.selectCodecIndex(false));
        assertEquals(4532, VoiceConfig.selectFallbackCodecIndex(false));
        // Index 4532 is expected to yield codec type 5 at the requested 24000 bitrate.
        Codec codec = VoiceConfig.createCodec(4532, 0, 24000, false, false, true, false);
        assertEquals(5, codec.codecType);
        assertEquals(24000, codec.bitrate);
        // Complexity depends on the tier: tier 1 gives 0, tier 2 gives 3, and any other tier gives
        // 5.
        assertEquals(tier == 1 ? 0 : tier == 2 ? 3 : 5, codec.complexity);
        // lowComplexity forces complexity 0 even though 20 is passed. The flag is cleared right
        // after so later checks see the default.
        EngineConfig.lowComplexity = true;
        assertEquals(0, VoiceConfig.createCodec(4, 20, 24000, false, false, true, false).complexity);
        EngineConfig.lowComplexity = false;

        // Session mode 0 routes capture, playout and audio mode for a voice call; mode 1 switches
        // to the default source, music stream and normal mode.
        EngineConfig.sessionMode = 0;
        assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION, AudioCompat.getRecordAudioSource());
        assertEquals(AudioManager.STREAM_VOICE_CALL, AudioCompat.getPlayoutStreamType());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, AudioCompat.getAudioMode());
        EngineConfig.sessionMode = 1;
        assertEquals(MediaRecorder.AudioSource.DEFAULT, AudioCompat.getRecordAudioSource());
        assertEquals(AudioManager.STREAM_MUSIC, AudioCompat.getPlayoutStreamType());
        assertEquals(AudioManager.MODE_NORMAL, AudioCompat.getAudioMode());

        File local = tmp.newFile("compat.json");
        Files.write(local.toPath(), ("{\"default\": {\"audio_codec\": \"G722\", \"record_audio_source\": 6,"
                + " \"playout_stream_type\": 0}}").getBytes(StandardCharsets.UTF_8));
        // Loading the file overrides the tier-based choice, so both the normal and the fallback
        // pick become index 3.
        CompatLoader.load(null, null, 0, local.getPath());
        assertEquals(3, VoiceConfig.selectCodecIndex(true));
        assertEquals(3, VoiceConfig.selectFallbackCodecIndex(false));
        assertEquals(3, VoiceConfig.createCodec(3, 0, 24000, false, false, true, false).codecType);
        assertEquals(6, AudioCompat.getRecordAudioSource());
        assertEquals(AudioManager.STREAM_VOICE_CALL, AudioCompat.getPlayoutStreamType());
        // The file sets no audio mode, so the mode still follows sessionMode 1 and stays
        // MODE_NORMAL.
        assertEquals(AudioManager.MODE_NORMAL, AudioCompat.getAudioMode());
        // Sets the session mode back to 0, the value the earlier checks relied on.
        EngineConfig.sessionMode = 0;
    }

    @Test
    public void mockRecorderTurnsWrittenPcmIntoFramesAndRestarts() throws Exception {
        MockAudioRecorder recorder = new MockAudioRecorder(data, state);
        // Two rounds check that the same recorder can be started again after stopRecording.
        for (int round = 1; round <= 2; round++) {
            assertTrue(recorder.startRecording(48000, 1, 2));
            // Seven 960-byte chunks, each 480 samples, filled with round*10+chunk; for example,
            // round 2 chunk 3 is all 23. The distinct fill lets the reads below check both order
            // and content.
            for (int chunk = 1; chunk <= 7; chunk++) {
                byte[] pcm = new byte[960];
                Arrays.fill(pcm, (byte) (round * 10 + chunk));
                assertEquals(0, recorder.writeAudio(pcm, 480, 48000, 1, 2, false));
            }
            for (int chunk = 1; chunk <= 7; chunk++) {
                byte[] expected = new byte[960];
                Arrays.fill(expected, (byte) (round * 10 + chunk));
                assertArrayEquals(expected, nextFrame());
            }
            // After the written data runs out, the next frame is expected to be 960 zero bytes.
            assertArrayEquals(new byte[960], nextFrame());
            recorder.stopRecording();
            // Drops any further frames from this round so the next round's reads start with its
            // own data.
            frames.clear();
        }
        assertEquals(Arrays.asList("init", "start", "stop", "init", "start", "stop"), events);
    }

    @Test
    public void microphoneSourceRecordsWithEffectsAndReportsAFailedStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioRecordSource source = new AudioRecordSource(app, data, state);
        // The permission is not granted yet, so starting fails and reports init followed by error.
        assertFalse(source.startRecording(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 16000, 1));
        assertEquals(Arrays.asList("init", "error"), events);
        // Clears the failed attempt's events so the final check sees only the successful run.
        events.clear();

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Registers AEC, NS and AGC descriptors with the shadow. This lets the source find and
        // enable these effects, which the log check below verifies.
        for (java.util.UUID type : new java.util.UUID[]{AudioEffect.EFFECT_TYPE_AEC,
                AudioEffect.EFFECT_TYPE_NS, AudioEffect.EFFECT_TYPE_AGC}) {
            ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(type.toString(),
                    java.util.UUID.randomUUID().toString(), AudioEffect.EFFECT_INSERT, "fx", "test"));
        }
        // Every read fills the requested span with 7 and sleeps 10 ms. The sleep paces the capture
        // loop instead of letting it read as fast as it can.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                Arrays.fill(buffer, offset, offset + size, (byte) 7);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });
        assertTrue(source.startRecording(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 16000, 1));
        // 320 bytes is 10 ms of 16-bit mono at 16000 Hz (160 samples × 2 bytes).
        byte[] expected = new byte[320];
        Arrays.fill(expected, (byte) 7);
        assertArrayEquals(expected, nextFrame());
        // Each enabled effect logs one line under this tag; the lines are searched as one string.
        String effects = ShadowLog.getLogsForTag("AudioEffectsHardware").toString();
        for (String name : new String[]{"AcousticEchoCanceler", "NoiseSuppressor", "AutomaticGainControl"}) {
            assertTrue(effects, effects.contains(name + ": was disabled, enable: true, is now: enabled"));
        }
        source.stopRecording();
        assertEquals(Arrays.asList("init", "start", "stop"), events);
    }

    /** An AudioRecord whose first start leaves it stopped; reads fill the buffer with 7. */
    @Implements(AudioRecord.class)
    public static class ShadowStartFailsOnce {
        /**
         * Static so it counts native_start calls across AudioRecord instances, including the
         * instance from the failed attempt and the one from the retry.
         */
        private static int starts;

        /**
         * A fixed minimum buffer size of 640, so buffer sizing does not rely on a native audio
         * stack.
         */
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
            return 640;
        }

        /**
         * The post-increment makes only the first call return -1; every later call returns 0.
         */
        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            return starts++ == 0 ? -1 : 0;
        }

        /**
         * Every read succeeds with the full size, filled with 7, so the first captured byte can be
         * checked.
         */
        @Implementation
        protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) {
            Arrays.fill(data, offset, offset + size, (byte) 7);
            return size;
        }
    }

    /**
     * A failed start followed by a retry: the events show error for the first attempt, then a
     * fresh init, start and stop for the second.
     */
    @Test
    @Config(shadows = ShadowStartFailsOnce.class)
    public void microphoneSourceCapturesAfterAFailedStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioRecordSource source = new AudioRecordSource(app, data, state);
        assertFalse(source.startRecording(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 16000, 1));
        assertTrue(source.startRecording(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 16000, 1));
        assertEquals(7, nextFrame()[0]);
        source.stopRecording();
        assertEquals(Arrays.asList("init", "error", "init", "start", "stop"), events);
    }
}
