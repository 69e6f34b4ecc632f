// Stand-in for the media engine's remote video channels (receive -> decode -> render). It keeps,
// per channel, the state it is told and counts the data it receives; there is no decoder.
package com.netease.nrtc.video;

import android.content.Context;

import com.netease.nrtc.stats.DecodeStatInfo;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.render.IVideoRender;
import com.netease.nrtc.video.resolution.VideoChannelInfo;
import com.netease.nrtc.video.resolution.VideoCodecPolicy;
import com.netease.nrtc.video.resolution.VideoFilter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteVideoChannels {

    private static class Channel {
        volatile int protocolVersion;
        volatile int codecFormat;
        volatile boolean receiving;
        volatile boolean rendering;
        volatile boolean hardware;
        volatile IVideoRender renderer;
        volatile boolean mirror;
        volatile int rotation;
        volatile long recordingHandler;
        long packets;
        long bytes;
    }

    private final Context context;
    private final VideoFilter filter;
    private final Map<Long, Channel> channels = new ConcurrentHashMap<>();
    private volatile int deviceOrientation;
    private volatile boolean autoRotate;
    private volatile EglBase.Context eglContext;

    public RemoteVideoChannels(Context context, VideoFilter filter) {
        this.context = context;
        this.filter = filter;
    }

    public void dispose() {
        channels.clear();
    }

    public void createChannel(long channelId, int protocolVersion) {
        Channel channel = new Channel();
        channel.protocolVersion = protocolVersion;
        channel.hardware = hardwareDecoding();
        channels.put(channelId, channel);
    }

    public void destroyChannel(long channelId) {
        channels.remove(channelId);
    }

    public void updateChannel(long channelId, int protocolVersion) {
        setProtocolVersion(channelId, protocolVersion);
    }

    public void setCodecFormat(long channelId, int format) {
        Channel channel = channels.get(channelId);
        if (channel != null) {
            channel.codecFormat = format;
        }
    }

    public void setProtocolVersion(long channelId, int protocolVersion) {
        Channel channel = channels.get(channelId);
        if (channel != null) {
            channel.protocolVersion = protocolVersion;
        }
    }

    private static boolean hardwareDecoding() {
        return VideoCodecPolicy.isDecoderHwAvailable() && VideoCodecPolicy.isDecoderTexAvailable();
    }

    public void refreshCodec() {
        for (Channel channel : channels.values()) {
            channel.hardware = hardwareDecoding();
        }
    }

    public boolean isHardwareDecoding(long channelId) {
        Channel channel = channels.get(channelId);
        return channel != null && channel.hardware;
    }

    public void startRendering(long channelId) {
        Channel channel = channels.get(channelId);
        if (channel != null) {
            channel.rendering = true;
        }
    }

    public void stopRendering(long channelId) {
        Channel channel = channels.get(channelId);
        if (channel != null) {
            channel.rendering = false;
        }
    }

    public boolean setupRenderer(long channelId, IVideoRender renderer, boolean mirror, int rotation) {
        Channel channel = channels.get(channelId);
        if (channel == null) {
            return false;
        }
        channel.renderer = renderer;
        channel.mirror = mirror;
        channel.rotation = rotation;
        return true;
    }

    public void startReceiving(long channelId) {
        Channel channel = channels.get(channelId);
        if (channel != null) {
            channel.receiving = true;
        }
    }

    public boolean isReceiving(long channelId) {
        Channel channel = channels.get(channelId);
        return channel != null && channel.receiving;
    }

    public void stopReceiving(long channelId) {
        Channel channel = channels.get(channelId);
        if (channel != null) {
            channel.receiving = false;
        }
    }

    /**
     * Data for a channel that is not receiving is dropped.
     */
    public void receiveData(long channelId, int dataType, byte[] data, int size, boolean direct) {
        Channel channel = channels.get(channelId);
        if (channel != null && channel.receiving) {
            synchronized (channel) {
                channel.packets++;
                channel.bytes += size;
            }
        }
    }

    public boolean registerAvRecording(long recordingHandler, long channelId) {
        Channel channel = channels.get(channelId);
        if (channel == null) {
            return false;
        }
        channel.recordingHandler = recordingHandler;
        return true;
    }

    public void setDeviceOrientation(int rotation) {
        this.deviceOrientation = rotation;
    }

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    /**
     * A snapshot needs received data.
     */
    public boolean takeSnapshot(long channelId) {
        Channel channel = channels.get(channelId);
        return channel != null && channel.packets > 0;
    }

    public VideoChannelInfo getChannelInfo(long channelId) {
        Channel channel = channels.get(channelId);
        return channel == null ? null : new VideoChannelInfo(channelId, channel.protocolVersion,
                channel.codecFormat, channel.receiving, channel.rendering);
    }

    public DecodeStatInfo getDecodeStatInfo(long channelId) {
        Channel channel = channels.get(channelId);
        if (channel == null) {
            return null;
        }
        synchronized (channel) {
            return new DecodeStatInfo(channel.packets, channel.bytes, channel.hardware);
        }
    }

    public void setSharedEglContext(EglBase.Context context) {
        this.eglContext = context;
    }
}
