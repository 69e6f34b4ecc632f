/*
 * Holds one set of video statistics and converts a SparseArray of such sets to Parcel bytes and
 * back into a JSON array. Each entry is an int marker followed by the encoded bytes, or a lone 0
 * for a null set. Reading decodes every entry through the one VideoStatsSet of a VideoStatsSource.
 */
package com.netease.nrtc.monitor.statistics.model;

import android.os.Parcel;
import android.util.SparseArray;

import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.netease.nrtc.monitor.statistics.metrics.VideoStats;

public class VideoStatsSet extends StatsCodec<VideoStats> {

    @Override
    protected Class<VideoStats> getElementClass() {
        return VideoStats.class;
    }

    /**
     * Only the values are written, in key order; the SparseArray keys are not kept.
     */
    public static byte[] toBytes(SparseArray<VideoStatsSet> sources) {
        int count = sources.size();
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(count);
        for (int i = 0; i < count; i++) {
            writeEntry(parcel, sources.valueAt(i));
        }
        byte[] data = parcel.marshall();
        parcel.recycle();
        return data;
    }

    private static void writeEntry(Parcel parcel, VideoStatsSet value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            byte[] data = StatsCodec.toBytes(value.entries.values());
            parcel.writeInt(data.length);
            parcel.writeByteArray(data);
        }
    }

    /**
     * Each entry decodes into a JSON object of its own, which is appended to array only if
     * non-empty.
     */
    public static void readInto(JSONArray array, VideoStatsSource source, ByteBuffer buffer)
            throws JSONException {
        Parcel parcel = Parcel.obtain();
        // As in MediaStats.parse, the buffer is expected at position 0 because the offset ignores
        // its position.
        parcel.unmarshall(buffer.array(), buffer.arrayOffset(), buffer.remaining());
        parcel.setDataPosition(0);
        int count = parcel.readInt();
        for (int i = 0; i < count; i++) {
            JSONObject object = new JSONObject();
            readEntry(source, parcel, object);
            if (object.length() > 0) {
                array.put(object);
            }
        }
        parcel.recycle();
    }

    private static void readEntry(VideoStatsSource source, Parcel parcel, JSONObject object) throws JSONException {
        VideoStatsSet value = source.getVideoStats();
        // A marker of 0 means no bytes follow, so nothing is decoded and the object stays empty.
        if (parcel.readInt() > 0) {
            byte[] data = parcel.createByteArray();
            StatsCodec.fromBytes(object, value.entries.values(), data, 0, data.length);
        }
    }
}
