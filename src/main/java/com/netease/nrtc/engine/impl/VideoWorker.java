package com.netease.nrtc.engine.impl;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reference count of a pooled video object: the last release runs onLastRelease, and the object
 * may be retained again after that.
 */
public class VideoWorker {

    private final AtomicInteger refCount;
    private final Runnable onLastRelease;

    /**
     * @param retained true to start with one reference, false to start with none
     */
    public VideoWorker(Runnable onLastRelease, boolean retained) {
        this.onLastRelease = onLastRelease;
        // With retained false, a retain must come before the first release.
        this.refCount = new AtomicInteger(retained ? 1 : 0);
    }

    public void retain() {
        refCount.incrementAndGet();
    }

    public void release() {
        // Only the decrement that reaches exactly 0 runs onLastRelease.
        if (refCount.decrementAndGet() == 0) {
            onLastRelease.run();
        }
    }
}
