/*
 * startRecording builds an AudioRecord sized for 10 ms reads, attaches a routing logger and
 * hardware effects, starts it, then launches CaptureThread and a main-thread watchdog, and
 * stopRecording tears these down in reverse. CaptureThread reads into a reused buffer, forwards
 * each full chunk to the data listener and bumps a synchronized counter. The watchdog drains that
 * counter every 2 s to detect a stalled recorder. Init, start and run-time failures go to the
 * state listener's error callback, and only the watchdog's stall report uses the fatal callback.
 */
package com.netease.nrtc.voice.device.effects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioRouting;
import android.media.MicrophoneInfo;
import android.os.SystemClock;

import com.netease.nrtc.base.ApiCompat;
import com.netease.nrtc.base.PermissionUtil;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.thread.ThreadUtils;
import com.netease.nrtc.voice.device.AudioDeviceUtil;
import com.netease.nrtc.voice.device.AudioRecorder;
import com.netease.nrtc.voice.device.DeviceCapabilities;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * Captures microphone audio with AudioRecord on its own thread and hands fixed 10 ms chunks to the
 * data listener; writeAudio is rejected because input never comes from outside.
 */
public class AudioRecordSource extends AudioRecorder {

    private static final String TAG = "AudioSource";

    /**
     * Set only after a confirmed start and cleared by stopRecording; startRecording checks it
     * together with audioRecord to detect an earlier session.
     */
    private CaptureThread captureThread;

    private final AudioDataListener dataListener;
    private final AudioStateListener stateListener;

    @SuppressLint("NewApi")
    private AudioRouting.OnRoutingChangedListener routingListener;

    /**
     * May be null if AudioEffects.create returns null, and every use is null-guarded; the same
     * instance is reconfigured and re-enabled for each new session id.
     */
    private AudioEffects hardwareEffects;

    private AudioRecord audioRecord;

    /**
     * Holds one 10 ms chunk and is reused for every read, so the array handed to the data listener
     * is overwritten by the next read.
     */
    private byte[] readBuffer;
    /**
     * Same length as readBuffer and only ever zero-filled in this class.
     */
    private byte[] loopbackBuffer;
    private Context context;

    public AudioRecordSource(Context context, AudioDataListener dataListener, AudioStateListener stateListener) {
        Trace.info(TAG, "Audio source use RtcAudioRecorder");
        this.context = context;
        this.dataListener = dataListener;
        this.stateListener = stateListener;

        this.hardwareEffects = AudioEffects.create();
    }

    @SuppressLint("NewApi")
    private int initRecording(int audioSource, int sampleRate, int channels) {
        Trace.info(TAG, -99998L, "init (audioSource=" + audioSource + ", sampleRate=" + sampleRate + ", channels=" + channels + ")");

        if(!PermissionUtil.hasRecordAudioPermission(context)){
            Trace.error(TAG, -99998L, "init err , No audio record permission!!");
            return -1;
        }

        // check if already initialized
        if (audioRecord != null) {
            // release the object
            releaseRecorder();
            Trace.warn(TAG, -99998L, "InitRecording called twice without StopRecording()");
        }

        int bytesPerFrame = channels * 2;
        // Integer division truncates rates not divisible by 100; for example, 22050 Hz gives 220
        // frames.
        int framesPerBuffer = sampleRate / 100;

        // allocate a buffer
        readBuffer = new byte[bytesPerFrame * framesPerBuffer];

        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bytesPerFrame * framesPerBuffer);

        Trace.debug(TAG, -99998L, "byteBuffer.capacity: " + byteBuffer.capacity());

        loopbackBuffer = new byte[byteBuffer.capacity()];
        Arrays.fill(loopbackBuffer, (byte) 0);

        int channelConfig = getChannelConfig(channels);

        // Get the minimum buffer size required for the successful creation of
        // an AudioRecord object, in byte units.
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);

        if (minBufferSize != AudioRecord.ERROR && minBufferSize != AudioRecord.ERROR_BAD_VALUE) {
            Trace.debug(TAG, -99998L, "AudioRecord default mini buffer: " + minBufferSize);
        } else {
            Trace.error(TAG, -99998L, "AudioRecord get mini buffer failed: " + minBufferSize);
            return -1;
        }

        // Twice the platform minimum, but never less than one chunk; for example, a minimum of
        // 3840 bytes gives 7680, while a minimum of 800 with a 1920-byte chunk gives 1920.
        int bufferSizeInBytes = Math.max(minBufferSize * 2, readBuffer.length);

        Trace.debug(TAG, -99998L, "bufferSizeInBytes: " + bufferSizeInBytes);
        try {
            createAudioRecord(
                    audioSource,
                    sampleRate,
                    channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSizeInBytes
            );
        } catch (IllegalArgumentException | UnsupportedOperationException e) {
            releaseRecorder();
            Trace.error(TAG, -99998L, e.getMessage());
            return -1;
        }

        // The legacy constructor can leave the object uninitialized instead of throwing, so the
        // state is checked as well as the exceptions.
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Trace.error(TAG, -99998L, "Failed to create a new AudioRecord instance");
            releaseRecorder();
            return -1;
        }
        // Registering the routing listener needs API 24; releaseRecorder removes it before the
        // record is released.
        if (ApiCompat.isAtLeastN()) {
            routingListener = new RoutingChangedListener(TAG);
            audioRecord.addOnRoutingChangedListener(routingListener, null);
        }
        // The effects are tied to this record's session id, so they must be set up again for every
        // new AudioRecord.
        if (hardwareEffects != null) {
            hardwareEffects.setAec(DeviceCapabilities.useHardwareAec());
            hardwareEffects.setNs(DeviceCapabilities.useHardwareNs());
            hardwareEffects.setAgc(DeviceCapabilities.useHardwareAgc());

            hardwareEffects.enable(audioRecord.getAudioSessionId());
        }
        logSessionInfo();

        logBufferSize();

        return framesPerBuffer;
    }

    @Override
    public boolean startRecording(int audioSource, int sampleRate, int channels) {
        Trace.info(TAG, -99998L, "startRecording");
        if (audioRecord != null) {
            Trace.error(TAG, "audio recorder is already running");
        } else {
            // A leftover thread is only told to stop, not joined, before a new one replaces it.
            if (captureThread != null) {
                captureThread.stopCapture();
                Trace.error(TAG, "audio thread is already running");
            }

            if (stateListener != null) {
                stateListener.onAudioRecordInit();
            }

            // 初始化录音
            if (initRecording(audioSource, sampleRate, channels) <= 0) {
                reportInitError("init audio recorder error");
                return false;
            }

            try {
                // startRecording throws IllegalStateException on an uninitialized record, and the
                // recording state is checked again below because starting can also fail without
                // throwing.
                audioRecord.startRecording();
            } catch (IllegalStateException e) {
                Trace.error(TAG, -99998L, "AudioRecord.startRecording failed: " + e.getMessage());
                reportStartError("start audio recorder error");
                if (hardwareEffects != null) {
                    hardwareEffects.release();
                }
                releaseRecorder();
                return false;
            }

            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                Trace.error(TAG, "audio recoding state error");
                reportStartError("audio recoding state error");
                if (hardwareEffects != null) {
                    hardwareEffects.release();
                }
                releaseRecorder();
                return false;
            }

            // The thread is started only after recording is confirmed, because CaptureThread exits
            // with a run-time error unless the state is RECORDSTATE_RECORDING.
            captureThread = new CaptureThread("nrtc_audio_source");
            captureThread.start();

            if (stateListener != null) {
                stateListener.onAudioRecordStart();
            }

            // The watchdog starts only after the thread is running, so the first check sees reads
            // from this session, and it counts idle ticks from zero.
            idleTicks = 0;
            ThreadUtils.postToMainThreadDelayed(freezeWatchdog, 2000L);
        }
        return true;
    }

    @Override
    public void stopRecording() {
        Trace.info(TAG, -99998L, "stopRecording");

        // The watchdog is cancelled first so a tick during teardown cannot see zero reads and
        // raise the fatal error.
        ThreadUtils.getMainHandler().removeCallbacks(freezeWatchdog);

        if (captureThread != null) {
            captureThread.stopCapture();
            // CaptureThread stops the AudioRecord itself when its loop ends; a join longer than
            // 500 ms is only logged, and teardown continues anyway.
            if (!ThreadUtils.joinThread(captureThread, 500)) {
                Trace.error(TAG, "Join of AudioRecordJavaThread timed out");
                AudioDeviceUtil.logAudioState(TAG);
            }
            captureThread = null;
        }
        Trace.info(TAG, -99998L, "stop audioThread done");

        if (hardwareEffects != null) {
            hardwareEffects.release();
        }
        Trace.info(TAG, -99998L, "stop hardwareEffects done");

        releaseRecorder();
        Trace.info(TAG, -99998L, "stop release audio resources done");

        if (stateListener != null) {
            stateListener.onAudioRecordStop();
        }
    }

    @Override
    public int writeAudio(byte[] data, int length, int sampleRate, int channels, int sampleBytes, boolean waitForSpace) {
        //  音频设备数据源处于外部数据源，采用AudioRecord录制设备音频，无需外部数据
        return -700;
    }

    @SuppressLint("NewApi")
    private void releaseRecorder() {
        if (audioRecord != null) {
            if (ApiCompat.isAtLeastM() && routingListener != null) {
                audioRecord.removeOnRoutingChangedListener(routingListener);
                routingListener = null;
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * Any count other than 1, including 0 or more than 2, maps to stereo.
     */
    private int getChannelConfig(int channels) {
        return channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
    }

    @SuppressLint("NewApi")
    private void createAudioRecord(int audioSource, int sampleRate, int channelConfig, int audioFormat, int bufferSizeInBytes)
            throws IllegalArgumentException, UnsupportedOperationException {
        if (ApiCompat.isAtLeastM()) {
            audioRecord = new AudioRecord.Builder()
                    .setAudioSource(audioSource)
                    .setAudioFormat(new AudioFormat.Builder()
                            .setEncoding(audioFormat)
                            .setSampleRate(sampleRate)
                            .setChannelMask(channelConfig)
                            .build())
                    .setBufferSizeInBytes(bufferSizeInBytes)
                    .build();
        } else {
            audioRecord = new AudioRecord(
                    audioSource,
                    sampleRate,
                    channelConfig,
                    audioFormat,
                    bufferSizeInBytes
            );
        }
    }

    private void logSessionInfo() {
        Trace.info(TAG, -99998L,
                "Session ID: "
                        + audioRecord.getAudioSessionId()
                        + ", channels: "
                        + audioRecord.getChannelCount()
                        + ", sample rate: "
                        + audioRecord.getSampleRate());
    }

    @SuppressLint("NewApi")
    private void logBufferSize() {
        try {
            if (ApiCompat.isAtLeastM()) {
                Trace.info(TAG, -99998L, "Buffer size in frames: " + audioRecord.getBufferSizeInFrames());
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared between CaptureThread, which increments after each delivered chunk, and the
     * main-thread watchdog, which reads and resets in one synchronized step so no increment is
     * lost between the read and the reset.
     */
    private static class ReadCounter {
        private int count = 0;

        synchronized void increment() {
            count++;
        }

        synchronized int consumeCount() {
            int result = count;
            count = 0;
            return result;
        }
    }

    private ReadCounter readCounter = new ReadCounter();
    /**
     * Counts consecutive watchdog ticks that saw no delivered chunk.
     */
    private int idleTicks;
    private final Runnable freezeWatchdog = new Runnable() {
        @Override
        public void run() {
            if (readCounter.consumeCount() == 0) {
                // Fires on the fourth empty tick: 1, 2 and 3 ticks give 2000, 4000 and 6000 ms,
                // none above 6000, and 4 ticks give 8000. After the fatal report the watchdog does
                // not post itself again.
                if ((++idleTicks) * 2000 > 6000) {
                    reportFatalError("Recorder freezed.");
                    return;
                }
            } else {
                idleTicks = 0;
            }
            ThreadUtils.postToMainThreadDelayed(this, 2000L);
        }
    };

    private void reportInitError(String errorMessage) {
        Trace.error(TAG, -99998L, "Init recording error: " + errorMessage);
        AudioDeviceUtil.logAudioState(TAG);
        if (stateListener != null) {
            stateListener.onAudioRecordError(errorMessage);
        }
    }

    private void reportStartError(String errorMessage) {
        Trace.error(TAG, -99998L, "Start recording error: " + errorMessage);
        AudioDeviceUtil.logAudioState(TAG);
        if (stateListener != null) {
            stateListener.onAudioRecordError(errorMessage);
        }
    }

    private void reportRunError(String errorMessage) {
        Trace.error(TAG, -99998L, "Run-time recording error: " + errorMessage);
        AudioDeviceUtil.logAudioState(TAG);
        if (stateListener != null) {
            stateListener.onAudioRecordError(errorMessage);
        }
    }

    /**
     * Same as reportRunError but calls the fatal callback; only the freeze watchdog uses it.
     */
    private void reportFatalError(String errorMessage) {
        Trace.error(TAG, -99998L, "Run-time recording error: " + errorMessage);
        AudioDeviceUtil.logAudioState(TAG);
        if (stateListener != null) {
            stateListener.onAudioRecordFatalError(errorMessage);
        }
    }

    private class CaptureThread extends Thread {

        /**
         * Volatile because stopCapture sets it from another thread while run polls it.
         */
        private volatile boolean running = true;

        CaptureThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            Trace.info(TAG, -99998L, "run audio capture thread " + ThreadUtils.describeCurrentThread());

            // A local copy, so releaseRecorder nulling the field during capture does not change
            // the object this loop reads from.
            AudioRecord recorder = audioRecord;
            if (recorder == null) {
                Trace.error(TAG, -99998L, "final audioRecord is null.");
                reportRunError("audio record is null");
                return;
            }

            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                Trace.error(TAG, -99998L, " audio record thread exit, audio recording state error!");
                reportRunError("audio record state error");
                return;
            }
            if (ApiCompat.isAtLeastM()) {
                AudioDeviceInfo deviceInfo = recorder.getRoutedDevice();
                if (deviceInfo != null) {
                    Trace.info(TAG, -99998L, "Routed device: " + AudioDeviceUtil.deviceInfoToString(deviceInfo));
                }
            }
            // getActiveMicrophones needs API 28 and can throw IOException, which only prints the
            // stack trace.
            if (ApiCompat.isAtLeastP()) {
                try {
                    List<MicrophoneInfo> mics = recorder.getActiveMicrophones();
                    Trace.info(TAG, "Active Microphone: ");
                    for (MicrophoneInfo mic : mics) {
                        Trace.info(TAG, "  " + AudioDeviceUtil.microphoneInfoToString(mic));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            while (running) {

                int bytesRead = recorder.read(readBuffer, 0, readBuffer.length);
                // Checked again after the blocking read so a chunk read after stopCapture is
                // dropped instead of delivered.
                if (!running) {
                    break;
                }
                // Only full chunks are delivered; short reads and error codes other than
                // ERROR_INVALID_OPERATION are ignored, and the loop reads again.
                if (bytesRead == readBuffer.length) {
                    // 读取成功, 数据上报且更新读取计数
                    long now = SystemClock.elapsedRealtime();

                    // With loopback on, the captured chunk is overwritten with loopbackBuffer, so
                    // the listener receives zero-filled audio of the same size.
                    if (loopbackEnabled) {
                        System.arraycopy(loopbackBuffer, 0, readBuffer, 0, readBuffer.length);
                    }

                    if (dataListener != null) {
                        // Rate and channel count come from the recorder, not from the requested
                        // values, and the timestamp is taken when the read returns.
                        dataListener.onAudioData(readBuffer, bytesRead, recorder.getSampleRate(), recorder.getChannelCount(), now);
                    }
                    readCounter.increment();
                } else if (bytesRead == AudioRecord.ERROR_INVALID_OPERATION) {
                    running = false;
                    reportRunError("audio record read data error");
                }
            }

            // Any exception from stop is logged rather than thrown, so the thread ends without
            // propagating it.
            try {
                recorder.stop();
            } catch (Exception e) {
                Trace.error(TAG, -99998L, "AudioRecord.stop failed: " + e.getMessage());
            }
        }

        void stopCapture() {
            // Only clears the flag, so a read in progress finishes first; the caller is expected
            // to join the thread.
            Trace.info(TAG, -99998L, "stop audio capture thread!");
            running = false;
        }
    }
}
