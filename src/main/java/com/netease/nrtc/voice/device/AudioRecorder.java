package com.netease.nrtc.voice.device;

/**
 * A source of the PCM audio the engine sends: the microphone, or audio the app writes in.
 */
public abstract class AudioRecorder {

    /**
     * When set, the microphone source delivers its loopback buffer instead of what it captured.
     */
    protected volatile boolean loopbackEnabled;

    /**
     * The subclass reports through the return value whether capture began.
     */
    public abstract boolean startRecording(int audioSource, int sampleRate, int channels);

    public abstract void stopRecording();

    /**
     * Feeds PCM from outside; the microphone source rejects it.
     *
     * @return 0 when all was taken, a negative code otherwise
     */
    public abstract int writeAudio(byte[] data, int length, int sampleRate, int channels, int sampleBytes,
                                   boolean waitForSpace);

    /**
     * Receives the PCM a source delivers, with its format and a millisecond timestamp.
     */
    public interface AudioDataListener {
        void onAudioData(byte[] data, int size, int sampleRate, int channels, long timestampMs);
    }

    /**
     * Callbacks follow the recorder from init through start to stop, plus errors.
     */
    public interface AudioStateListener {
        void onAudioRecordInit();

        void onAudioRecordStart();

        void onAudioRecordStop();

        void onAudioRecordError(String message);

        /**
         * The recorder froze or failed for good while running.
         */
        void onAudioRecordFatalError(String message);
    }
}
