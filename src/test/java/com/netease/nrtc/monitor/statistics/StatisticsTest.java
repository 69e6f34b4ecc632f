/*
 * Round-trips media statistics. Per-user MediaStats and per-channel VideoStatsSet objects are
 * serialized with toBytes and written as two blobs to a GzipCodec stream. They are read back in
 * the same order and parsed into JSON, whose field values are then checked. The second test feeds
 * RateCounter evenly spaced samples and checks the rates it derives, then their drop to zero after
 * a pause.
 */
package com.netease.nrtc.monitor.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.netease.nrtc.monitor.statistics.gzip.GzipCodec;
import com.netease.nrtc.monitor.statistics.model.MediaStats;
import com.netease.nrtc.monitor.statistics.model.StatsSource;
import com.netease.nrtc.monitor.statistics.model.VideoStatsSet;
import com.netease.nrtc.monitor.statistics.model.VideoStatsSource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Test
    public void metricsComeBackAsJsonThroughGzip() throws Exception {
        MediaStats first = new MediaStats();
        first.enableNetwork();
        first.enableAudio();
        first.setVideoEnabled(true);
        first.getNetworkStats().setUid(1).setDisOrderCount(3).recorderDistribution(new int[]{4, 5});
        first.getAudioStats().setUid(1).voiceCount(7);
        first.getVideoStats().setUid(1).videoBitrate(900);
        // User 2 never enables video and never sets its audio count, so its audio c reads 0 below.
        MediaStats second = new MediaStats();
        second.getNetworkStats().setDisOrderCount(8);
        second.reset();
        second.enableAudio();
        second.getAudioStats().setUid(2);
        second.enableNetwork();
        second.getNetworkStats().setUid(2).recorderDistribution(new int[]{6});
        LongSparseArray<MediaStats> users = new LongSparseArray<>();
        users.put(1, first);
        users.put(2, second);
        VideoStatsSet video = new VideoStatsSet();
        video.get().setAvgQP(30).videoEncoderRate(500);
        SparseArray<VideoStatsSet> videos = new SparseArray<>();
        videos.put(0, video);
        VideoStatsSet other = new VideoStatsSet();
        other.get().setAvgQP(20);
        videos.put(1, other);

        GzipCodec.StreamCodec codec = GzipCodec.create();
        codec.write(MediaStats.toBytes(users));
        codec.write(VideoStatsSet.toBytes(videos));
        // open() comes after both writes; each read then returns the next blob in write order, and
        // a third read returns null.
        codec.open();
        JSONObject json = new JSONObject();
        MediaStats.parse(json, new StatsSource(), codec.read(), 1);
        JSONArray videoSets = new JSONArray();
        VideoStatsSet.readInto(videoSets, new VideoStatsSource(), codec.read());

        // one record per user in each group
        JSONObject net = json.getJSONArray("net").getJSONObject(0);
        assertEquals(3, net.getInt("disoc"));
        assertEquals(0, net.getInt("disos"));
        assertEquals("[4,5]", net.getJSONArray("rd").toString());
        assertEquals("[6]", json.getJSONArray("net").getJSONObject(1).getJSONArray("rd").toString());
        JSONArray audio = json.getJSONArray("audio");
        assertEquals(2, audio.length());
        assertEquals(1, audio.getJSONObject(0).getLong("u"));
        assertEquals(7, audio.getJSONObject(0).getInt("c"));
        assertEquals(2, audio.getJSONObject(1).getLong("u"));
        assertEquals(0, audio.getJSONObject(1).getInt("c"));
        assertEquals(900, json.getJSONArray("video").getJSONObject(0).getLong("bn"));
        assertEquals(30, videoSets.getJSONObject(0).getInt("avg_qp"));
        assertEquals(500, videoSets.getJSONObject(0).getInt("real_v_kbps"));
        assertEquals(20, videoSets.getJSONObject(1).getInt("avg_qp"));
        assertNull(codec.read());
    }

    @Test
    public void rateCounterMeasuresItsWindow() {
        RateCounter counter = new RateCounter();
        // 30 adds of 1000 each, 50 ms apart, span 1450 ms from the first to the last.
        for (int i = 0; i < 30; i++) {
            if (i > 0) {
                SystemClock.sleep(50);
            }
            counter.add(1000);
        }
        // The asserted rates fit that span: 30 / 1.45 s ≈ 20.7, kept as 20 per second, and 30 ×
        // 1000 × 8 bits / 1.45 s ≈ 165.5 kbps, kept as 165.
        counter.update();
        assertEquals(20, counter.getFrameRate());
        assertEquals(165, counter.getBitRateKbps());
        // A 2.1 s pause leaves no sample in the window, so both rates fall to 0.
        SystemClock.sleep(2100);
        counter.update();
        assertEquals(0, counter.getFrameRate());
        assertEquals(0, counter.getBitRateKbps());
    }
}
