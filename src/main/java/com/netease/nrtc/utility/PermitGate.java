package com.netease.nrtc.utility;

import java.util.concurrent.Semaphore;

/**
 * A fixed number of permits taken without waiting.
 */
public class PermitGate {

    private final Semaphore permits;

    public PermitGate(int count) {
        this.permits = new Semaphore(count);
    }

    /**
     * Returns false at once when no permit is left.
     */
    public boolean tryAcquire() {
        return permits.tryAcquire();
    }

    /**
     * Ownership is not checked: releasing more than was acquired raises the count above its start.
     */
    public void release() {
        permits.release();
    }
}
