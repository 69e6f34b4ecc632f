/*
 * Acts as a recorder fed from outside: PCM pushed through writeAudio is queued in a 57600-byte
 * buffer, and a background thread takes it out in 10 ms frames and hands each to the data
 * listener, or hands over a silent frame when too little is queued. startRecording resets the
 * buffer and counters, starts the reader thread and schedules a main-thread freeze check;
 * stopRecording cancels the check, stops the thread, drops the buffer and logs the counters.
 * bufferLock guards the buffer, its offset and length, the current format and readBuffer, which
 * the writer and the reader share.
 */
package com.netease.nrtc.voice.device.effects;

import android.os.Process;
import android.os.SystemClock;

import com.netease.nrtc.base.Assertions;
import com.netease.nrtc.base.RangeChecker;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.thread.ThreadUtils;
import com.netease.nrtc.voice.device.AudioRecorder;
import com.netease.nrtc.voice.settings.VoiceConfig;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 录音数据获取类
 */

public class MockAudioRecorder extends AudioRecorder {
    private AudioStateListener statusCallback;
    private AudioDataListener dataCallback;
    private RecordThread recordThread;
    /**
     * Set by writeAudio once more than 2 writes and more than 60 ms in total have been written;
     * only initRecording clears it, so it stays on for the rest of a session.
     */
    private AtomicBoolean ready = new AtomicBoolean(false);

    private long writeCount = 0L;
    private long waitCount = 0L;
    private long droppedCount = 0L;
    private long bufferedLengthMs = 0L;
    private long readCount = 0L;
    private long emptyReadCount = 0L;
    /**
     * Unread bytes sit in [readOffset, readOffset + bufferedBytes); a null buffer means recording
     * is stopped and writes are refused.
     */
    private byte[] buffer = null;
    private int readOffset = 0;
    private int bufferedBytes = 0;
    private final Object bufferLock = new Object();
    private byte[] readBuffer = null;
    /**
     * Format of the queued data; it is 0 after initRecording until the first write sets it, so the
     * first write always counts as a format change.
     */
    private int sampleRate;
    private int channels;
    private PollCounter pollCounter = new PollCounter();
    private int freezeTicks;
    // 每2秒检查一次读取次数，连续超过6秒无数据读出则视为录音卡死
    private final Runnable freezeChecker = new Runnable() {
        @Override
        public void run() {
            // Silent frames from the reader do not increment the counter, so a writer that stops
            // feeding data also counts as frozen.
            if (MockAudioRecorder.this.pollCounter.readAndReset() == 0) {
                ++MockAudioRecorder.this.freezeTicks;
                // Checks run 2 s apart, so ticks 1 to 3 give 2000 to 6000 and pass; the fourth
                // empty check in a row (8000 > 6000) reports the error once and does not
                // reschedule.
                if (MockAudioRecorder.this.freezeTicks * 2000 > 6000) {
                    Trace.error("MockAudioRecorder", "Recorder freezed.");
                    if (MockAudioRecorder.this.statusCallback != null) {
                        MockAudioRecorder.this.statusCallback.onAudioRecordFatalError("Recorder freezed.");
                    }

                    return;
                }
            } else {
                MockAudioRecorder.this.freezeTicks = 0;
            }

            // The chain ends when a freeze is reported or when startRecording or stopRecording
            // removes the callback.
            ThreadUtils.postToMainThreadDelayed(this, 2000L);
        }
    };

    /**
     * param statusCallback 录音状态回调接口 param dataCallback 录音数据流回调接口
     */
    public MockAudioRecorder(AudioDataListener dataCallback, AudioStateListener
            statusCallback) {
        this.dataCallback = dataCallback;
        this.statusCallback = statusCallback;
    }

    /**
     * 启动录音
     *
     * @param sampleRate 采样率
     * @param channelCount 声道 1/2
     * @param sampleBytes 位深 16bit
     */
    @Override
    public boolean startRecording(int sampleRate, int channelCount, int sampleBytes) {
        // The buffered format is taken from each writeAudio call, not from these arguments.
        Trace.info("MockAudioRecorder", "startRecording");

        // The old thread is told to stop and joined before a new one replaces it.
        if (this.recordThread != null) {
            this.recordThread.stopThread();
            ThreadUtils.joinThread(this.recordThread, 500L);
            // The old thread is replaced even if its join timed out; the error log marks the
            // repeated start.
            Trace.error("MockAudioRecorder", "audio thread is already running");
        }

        if (this.statusCallback != null) {
            this.statusCallback.onAudioRecordInit();
        }

        int initRecordResult = this.initRecording();

        if (initRecordResult < 0) {
            if (this.statusCallback != null) {
                this.statusCallback.onAudioRecordError("init audio recorder error");
            }

            return false;
        } else {
            this.recordThread = new RecordThread("nrtc_audio_input");
            this.recordThread.start();
            if (this.statusCallback != null) {
                this.statusCallback.onAudioRecordStart();
            }

            // stopRecording removes this callback; without that it would keep rescheduling itself.
            // A checker left from an earlier start is removed, so only one runs, from zero ticks.
            ThreadUtils.getMainHandler().removeCallbacks(this.freezeChecker);
            this.freezeTicks = 0;
            // The first freeze check runs 4 s after start, then every 2 s.
            ThreadUtils.postToMainThreadDelayed(this.freezeChecker, 4000L);
            return true;
        }
    }

    /**
     * stopRecording 停止录音 下一次startRecording前将无法获取耳返数据
     */
    @Override
    public void stopRecording() {
        Trace.info("MockAudioRecorder", "stopRecording");
        // Cancelled first so that no check can fire while the thread is being stopped.
        ThreadUtils.getMainHandler().removeCallbacks(this.freezeChecker);
        if (this.recordThread != null) {
            this.recordThread.stopThread();
            // On a join timeout the thread is only logged and dropped; its running flag is already
            // false, so it leaves its loop on its next pass.
            if (!ThreadUtils.joinThread(this.recordThread, 500L)) {
                Trace.error("MockAudioRecorder", "Join of AudioRecordJavaThread timed out");
            }

            this.recordThread = null;
        }
        // From here on, writeAudio returns -100 without writing, and a reader that is still
        // running delivers silence.
        synchronized (this.bufferLock) {
            this.buffer = null;
            this.readOffset = 0;
            this.bufferedBytes = 0;
        }

        this.logWriteStats();
        this.logReadStats();
        if (this.statusCallback != null) {
            this.statusCallback.onAudioRecordStop();
        }
    }

    /**
     * 录音耳返数据监测
     */
    private void logWriteStats() {
        Trace.info("MockAudioRecorder", "Write : " + this.writeCount + ", waited: " + this.waitCount +
                ", dropped: " + this.droppedCount + ",lengthMs:" + this.bufferedLengthMs);
    }

    private void logReadStats() {
        Trace.info("MockAudioRecorder", "Read : " + this.readCount + ", empty: " + this.emptyReadCount);
    }

    /**
     * 录音参数初始化
     */
    private int initRecording() {
        Trace.info("MockAudioRecorder", "initRecording");
        this.writeCount = 0L;
        this.droppedCount = 0L;
        this.bufferedLengthMs = 0L;
        this.waitCount = 0L;
        this.emptyReadCount = 0L;
        this.readCount = 0L;
        this.ready.set(false);
        synchronized (this.bufferLock) {
            // At 48000 Hz stereo 16-bit (192000 bytes per second) the buffer holds 300 ms; at
            // 16000 Hz mono (32000 bytes per second) it holds 1800 ms.
            this.buffer = new byte[57600];
            this.readOffset = 0;
            this.bufferedBytes = 0;
            this.channels = 0;
            this.sampleRate = 0;
        }

        return 0;
    }

    /**
     * 将录音数据写入缓冲区
     *
     * @param data 录制音频数据
     * @param length 采样点数目
     * @param sampleRate 采样率
     * @param channelCount 声道数目
     * @param sampleBytes 采样深度（单位Byte）目前固定bytesPerSample为2
     * @param waitForSpace 缓冲区空间不足时是否等待一次
     * @return 0为全部写入,-100为未完全写入
     */
    @Override
    public int writeAudio(byte[] data, int length, int sampleRate, int channelCount, int sampleBytes,
                          boolean waitForSpace) {

        Assertions.check(RangeChecker.contains(VoiceConfig.SAMPLE_RATES, sampleRate), "audio sample rate illegality:" +
                sampleRate);
        Assertions.check(RangeChecker.contains(VoiceConfig.CHANNEL_COUNTS, channelCount), "audio channel illegality:" +
                channelCount);
        Assertions.check(sampleBytes == 2, "need pcm 16");

        // Each pass either writes the whole chunk, waits once for space and retries, or gives up;
        // chunks are never split, so the result is all or nothing.
        while (length > 0) {
            synchronized (this.bufferLock) {
                if (this.buffer == null) {
                    // Stopped or not yet started: the data is discarded and -100 is returned.
                    break;
                }

                // A new rate or channel count throws away all unread bytes, so old and new formats
                // never mix in the buffer.
                if (this.sampleRate != sampleRate || this.channels != channelCount) {
                    this.sampleRate = sampleRate;
                    this.channels = channelCount;
                    this.readOffset = 0;
                    this.bufferedBytes = 0;
                }

                //缓冲区剩余可写空间
                int emptyBufferedBytes = this.buffer.length - this.bufferedBytes - this
                        .readOffset;
                int bytesToWrite = length * 2; // 16bit采样，每个采样点2字节
                // length counts samples over all channels, so the byte count is length × 2
                // whatever the channel count; e.g. 960 samples at 48000 Hz stereo are 1920 bytes
                // and 960 × 1000 / 96000 = 10 ms, with integer division dropping fractions.
                int durationMs = length * 1000 / (sampleRate * channelCount);
                //缓冲区尾部空间不足，将未读数据移到缓冲区开头
                if (emptyBufferedBytes < bytesToWrite) {
                    // System.arraycopy handles overlapping ranges within one array, so unread
                    // bytes can be slid to the front in place.
                    System.arraycopy(this.buffer, this.readOffset, this.buffer, 0, this
                            .bufferedBytes);
                    this.readOffset = 0;
                }

                //重新计算剩余可写空间
                emptyBufferedBytes = this.buffer.length - this.bufferedBytes - this.readOffset;
                //空间足够，说明缓冲区还够写一段数据
                if (emptyBufferedBytes >= bytesToWrite) {
                    System.arraycopy(data, 0, this.buffer, this.readOffset + this.bufferedBytes,
                            bytesToWrite);
                    this.bufferedBytes += bytesToWrite;
                    ++this.writeCount;
                    this.bufferedLengthMs += durationMs;
                    // bufferedLengthMs is the total written this session and reads never reduce
                    // it. With 10 ms writes it passes 60 on the seventh write; with 20 ms writes,
                    // on the fourth.
                    this.ready.compareAndSet(false, this.writeCount > 2L && this.bufferedLengthMs > 60L);
                    length = 0;
                } else if (waitForSpace) {
                    waitForSpace = false;
                    // The wait is the shortfall's playing time plus 100 ms: a 1920-byte shortfall
                    // at 192000 bytes per second gives 1920000 / 192000 = 10, so 110 ms.
                    int bytesNeedToWrite = (bytesToWrite - emptyBufferedBytes) * 1000;
                    int bytesPerSecond = sampleRate * channelCount * 2;
                    int waitingTimeMs;
                    try {
                        waitingTimeMs = bytesNeedToWrite / bytesPerSecond;
                        waitingTimeMs = waitingTimeMs + 100;
                        ++this.waitCount;
                        // wait releases bufferLock so the reader can drain meanwhile; waitForSpace
                        // was cleared above, so the retry drops the chunk if there is still no
                        // room.
                        this.bufferLock.wait(waitingTimeMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                } else {
                    // The whole chunk is dropped and counted; nothing partial is kept.
                    ++this.droppedCount;
                    break;
                }
            }
        }

        return length > 0 ? -100 : 0;
    }

    /**
     * It is updated by the reader and read and reset on the main thread, both under its own lock.
     */
    private static class PollCounter {
        private int count = 0;

        PollCounter() {
        }

        synchronized void increment() {
            ++this.count;
        }

        synchronized int readAndReset() {
            int val = this.count;
            this.count = 0;
            return val;
        }
    }

    private class RecordThread extends Thread {
        private volatile boolean running = true;
        /**
         * Milliseconds still owed to the 10 ms schedule; negative when earlier frames ran late.
         */
        private volatile int sleepBudgetMs = 0;
        /**
         * Time of the previous frame; it is 0 before the first, so the first frame is read without
         * sleeping.
         */
        private long lastTickMs = 0L;

        RecordThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            // Android's urgent-audio priority keeps the 10 ms read cadence.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            Trace.info("MockAudioRecorder", "AudioRecordThread" + ThreadUtils.describeCurrentThread());

            while (true) {
                while (this.running) {
                    if (MockAudioRecorder.this.ready.get()) { //ready表示已缓存超过60ms的数据
                        if (this.lastTickMs != 0L) {
                            //每10ms读取一次，按实际间隔累计需要睡眠的时间
                            this.sleepBudgetMs = 10 - (int) (SystemClock.elapsedRealtime() -
                                    this.lastTickMs) + this.sleepBudgetMs;
                            if (this.sleepBudgetMs > 0) {
                                try {
                                    Thread.sleep(this.sleepBudgetMs);
                                    // Reset only after a completed sleep; a zero or negative
                                    // budget is kept for the next pass.
                                    this.sleepBudgetMs = 0;
                                } catch (InterruptedException e) {
                                    Trace.error("MockAudioRecorder", "interrupted audio record thread!");
                                    // stopThread interrupts this sleep, so the thread exits
                                    // without waiting out the budget.
                                    break;
                                }
                            }
                        }
                        //记录本次读取的时间
                        this.lastTickMs = SystemClock.elapsedRealtime();
                        int readBytes;
                        int readSampleRate;
                        int readChannels;
                        //前面是录音直接写进buffer里的，这里负责读出
                        synchronized (MockAudioRecorder.this.bufferLock) {
                            // One 10 ms frame is channels × 2 bytes × rate / 100, e.g. 2 × 2 × 480
                            // = 1920 bytes at 48000 Hz stereo, or 882 bytes at 44100 Hz mono.
                            readBytes = MockAudioRecorder.this.channels * 2 * (MockAudioRecorder
                                    .this.sampleRate / 100);
                            if (MockAudioRecorder.this.readBuffer == null || MockAudioRecorder
                                    .this.readBuffer.length < readBytes) {
                                MockAudioRecorder.this.readBuffer = new byte[readBytes];
                            }

                            // Only a full frame is taken. With less queued, or after stop, a
                            // silent frame of the same size is sent and counted as empty, and the
                            // freeze check sees no read.
                            if (MockAudioRecorder.this.buffer != null && MockAudioRecorder.this
                                    .bufferedBytes >= readBytes) {
                                System.arraycopy(MockAudioRecorder.this.buffer, MockAudioRecorder.this.readOffset,
                                        MockAudioRecorder.this.readBuffer, 0, readBytes);
                                MockAudioRecorder.this.readOffset = MockAudioRecorder.this.readOffset + readBytes;
                                MockAudioRecorder.this.bufferedBytes = MockAudioRecorder
                                        .this.bufferedBytes - readBytes;
                                MockAudioRecorder.this.pollCounter.increment();
                            } else {
                                Arrays.fill(MockAudioRecorder.this.readBuffer, (byte) 0);
                                ++MockAudioRecorder.this.emptyReadCount;
                            }

                            // The format is copied under the lock so the callback gets values that
                            // match the frame, even if a writer changes the format meanwhile.
                            readSampleRate = MockAudioRecorder.this.sampleRate;
                            readChannels = MockAudioRecorder.this.channels;
                        }

                        // The listener runs outside the lock, so it does not hold up writers;
                        // readBuffer is reused on the next frame, so a listener that keeps the
                        // data past the call must copy it.
                        if (readBytes > 0 && MockAudioRecorder.this.dataCallback != null) {
                            //回调读出的音频数据
                            MockAudioRecorder.this.dataCallback.onAudioData(MockAudioRecorder.this
                                    .readBuffer, readBytes, readSampleRate, readChannels, 0L);
                        }
                    } else {
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }

                Trace.info("MockAudioRecorder", "audio thread stop");
                return;
            }
        }

        /**
         * The interrupt wakes a sleeping thread at once instead of after its budget or the 10 ms
         * poll.
         */
        void stopThread() {
            Trace.info("MockAudioRecorder", "stopThread");
            this.running = false;
            this.interrupt();
        }
    }
}
