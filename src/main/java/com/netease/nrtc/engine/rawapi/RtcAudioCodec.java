package com.netease.nrtc.engine.rawapi;

/**
 * Audio codec names of the config and their codec types.
 */
public final class RtcAudioCodec {

    /**
     * The index is the codec type, so 0 and 1 have no name and g711 is 2. Keep the positions
     * fixed.
     */
    private static final String[] NAMES = {null, null, "g711", "g722", "opus", "ilbc"};

    private RtcAudioCodec() {
    }

    /**
     * @return the codec type of the name (any case), or -1 for an unknown name
     */
    public static int codecIndex(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            // A null name matches nothing and gives -1.
            if (NAMES[i] != null && NAMES[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}
