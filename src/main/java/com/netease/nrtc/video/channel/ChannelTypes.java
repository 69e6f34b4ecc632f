package com.netease.nrtc.video.channel;

public final class ChannelTypes {

    private ChannelTypes() {
    }

    /**
     * The sent video streams: the high-resolution one and the base one.
     */
    public enum ChannelType {
        /**
         * High is declared first, so ordinal() differs from videoType(). Use videoType() for the
         * number.
         */
        High(1),
        Base(0);

        private final int videoType;

        ChannelType(int videoType) {
            this.videoType = videoType;
        }

        public int videoType() {
            return videoType;
        }
    }
}
