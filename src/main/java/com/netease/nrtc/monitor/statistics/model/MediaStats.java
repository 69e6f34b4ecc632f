/*
 * Holds one user's network, audio and video statistic groups, each switched on separately, and
 * converts many users' groups to one Parcel byte array and back to JSON. toBytes writes a user
 * count and then, per user, three blocks in network, audio, video order: an int marker with the
 * encoded bytes, or a lone 0 for a disabled group. parse walks the same layout and decodes every
 * user through the single reusable MediaStats of a StatsSource. Each group decodes into a fresh
 * JSON object, appended to an array under net, audio or video.
 */
package com.netease.nrtc.monitor.statistics.model;

import android.os.Parcel;
import android.util.LongSparseArray;

import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.netease.nrtc.monitor.statistics.metrics.AudioJitterStats;
import com.netease.nrtc.monitor.statistics.metrics.RecorderOrderStats;
import com.netease.nrtc.monitor.statistics.metrics.VideoJitterStats;

public class MediaStats {

    public long startTime;

    public long endTime;

    public long lastTime;

    /**
     * Only enabled groups are serialized; the private holder getters return null for disabled
     * ones, which writeStats encodes as 0.
     */
    private boolean audioEnabled;

    private boolean videoEnabled;

    private boolean networkEnabled;

    private NetworkStatsHolder networkStats = new NetworkStatsHolder();
    private AudioStatsHolder audioStats = new AudioStatsHolder();
    private VideoStatsHolder videoStats = new VideoStatsHolder();

    public void enableAudio() {
        audioEnabled = true;
    }

    public void setVideoEnabled(boolean value) {
        this.videoEnabled = value;
    }

    public void enableNetwork() {
        networkEnabled = true;
    }

    /**
     * The public getters read the group whether or not it is enabled.
     */
    public AudioJitterStats getAudioStats() {
        return audioStats.get();
    }

    public VideoJitterStats getVideoStats() {
        return videoStats.get();
    }


    public RecorderOrderStats getNetworkStats() {
        return networkStats.get();
    }

    private AudioStatsHolder getAudioHolder() {
        return audioEnabled ? audioStats : null;
    }

    private VideoStatsHolder getVideoHolder() {
        return videoEnabled ? videoStats : null;
    }

    private NetworkStatsHolder getNetworkHolder() {
        return networkEnabled ? networkStats : null;
    }


    /**
     * Disables every group as well as clearing its values, so a group must be enabled again before
     * it is written.
     */
    public void reset() {
        audioEnabled = false;
        videoEnabled = false;
        networkEnabled = false;
        if (networkStats != null) {
            networkStats.reset();
        }
        if (audioStats != null) {
            audioStats.reset();
        }
        if (videoStats != null) {
            videoStats.reset();
        }
    }

    /**
     * On read the leading int is only a presence marker, since writeByteArray stores its own
     * length ahead of the bytes that createByteArray reads back.
     */
    private static void writeStats(Parcel parcel, StatsCodec stats) {
        if (stats == null) {
            parcel.writeInt(0);
        } else {
            byte[] data = StatsCodec.toBytes(stats.entries.values());
            parcel.writeInt(data.length);
            parcel.writeByteArray(data);
        }
    }

    /**
     * The order network, audio, video must match the order in readMediaStats.
     */
    private static void writeMediaStats(Parcel parcel, MediaStats stats) {
        writeStats(parcel, stats.getNetworkHolder());
        writeStats(parcel, stats.getAudioHolder());
        writeStats(parcel, stats.getVideoHolder());
    }

    private static void readMediaStats(StatsSource collector, Parcel parcel,
                                       JSONObject networkObject, JSONObject audioObject,
                                       JSONObject videoObject)
            throws JSONException {
        // Every entry decodes into the collector's single MediaStats, which is reset for each
        // entry, and into JSON objects of its own.
        MediaStats stats = collector.getStats();
        // Resetting first clears the previous entry's values and flags, so a group absent from
        // this entry stays disabled.
        stats.reset();
        if (parcel.readInt() != 0) {
            stats.enableNetwork();
            byte[] data = parcel.createByteArray();
            if (stats.getNetworkHolder() != null) {
                StatsCodec.fromBytes(networkObject, stats.getNetworkHolder().entries.values(), data, 0, data.length);
            }
        }
        if (parcel.readInt() != 0) {
            stats.enableAudio();
            byte[] data = parcel.createByteArray();
            if (stats.getAudioHolder() != null) {
                StatsCodec.fromBytes(audioObject, stats.getAudioHolder().entries.values(), data, 0, data.length);
            }
        }

        if (parcel.readInt() != 0) {
            stats.setVideoEnabled(true);
            byte[] data = parcel.createByteArray();
            VideoStatsHolder holder = stats.getVideoHolder();
            if (holder != null) {
                StatsCodec.fromBytes(videoObject, holder.entries.values(), data, 0, data.length);
            }
        }
    }

    /**
     * Only the values are written, in the array's key order; the keys are dropped, so the reader
     * knows users only by position. Example: two users with only audio enabled each write 0, a
     * marker with the audio bytes, then 0.
     */
    public static byte[] toBytes(LongSparseArray<MediaStats> statsArray) {
        int count = statsArray.size();
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(count);
        for (int i = 0; i < count; i++) {
            MediaStats stats = statsArray.valueAt(i);
            writeMediaStats(parcel, stats);
        }
        byte[] data = parcel.marshall();
        // recycle returns the Parcel to its pool, so it comes after marshall has copied the
        // contents out.
        parcel.recycle();
        return data;
    }

    public static void parse(JSONObject statsObject, StatsSource collector, ByteBuffer buffer,
                             int mediaType) throws JSONException {
        Parcel parcel = Parcel.obtain();
        // The offset ignores the buffer's position, so the buffer is expected at position 0, as
        // GzipCodec read leaves it.
        parcel.unmarshall(buffer.array(), buffer.arrayOffset(), buffer.remaining());
        // unmarshall leaves the data position at the end, so it is rewound before reading.
        parcel.setDataPosition(0);
        int count = parcel.readInt();
        for (int i = 0; i < count; i++) {
            // Each entry is one user and appends one record to each of its groups.
            JSONObject networkObject = new JSONObject();
            JSONObject audioObject = new JSONObject();
            JSONObject videoObject = new JSONObject();
            readMediaStats(collector, parcel, networkObject, audioObject, videoObject);
            // The network block is always read to keep the parcel aligned, but it is kept only
            // when mediaType is positive.
            if (mediaType > 0) {
                appendStats("net", statsObject, networkObject);
            }
            appendStats("audio", statsObject, audioObject);
            appendStats("video", statsObject, videoObject);
        }
        parcel.recycle();
    }

    private static void appendStats(String key, JSONObject statsObject, JSONObject statsItem)
            throws JSONException {
        // Groups that decoded nothing are skipped, and each array is created with its first
        // non-empty item.
        if (statsItem.length() > 0) {
            JSONArray array = statsObject.optJSONArray(key);
            if (array == null) {
                array = new JSONArray();
                statsObject.put(key, array);
            }
            array.put(statsItem);
        }
    }    private static class NetworkStatsHolder extends StatsCodec<RecorderOrderStats> {

        /**
         * Each holder binds a StatsCodec to its metrics interface through getElementClass.
         */
        @Override
        protected Class<RecorderOrderStats> getElementClass() {
            return RecorderOrderStats.class;
        }
    }

    private static class AudioStatsHolder extends StatsCodec<AudioJitterStats> {

        @Override
        protected Class<AudioJitterStats> getElementClass() {
            return AudioJitterStats.class;
        }
    }

    private static class VideoStatsHolder extends StatsCodec<VideoJitterStats> {
        @Override
        protected Class<VideoJitterStats> getElementClass() {
            return VideoJitterStats.class;
        }
    }


}
