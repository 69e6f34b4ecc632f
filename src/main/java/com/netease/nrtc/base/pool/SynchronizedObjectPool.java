package com.netease.nrtc.base.pool;

/**
 * Keeps up to maxSize idle objects for reuse; acquire hands out the last one released, or a new
 * one from create() when none is idle.
 */
public abstract class SynchronizedObjectPool {

    /**
     * Slots [0, idleCount) hold idle objects, and the rest are null.
     */
    private final Object[] idle;
    private int idleCount;

    /**
     * With maxSize 0, every acquire creates and every release drops.
     */
    protected SynchronizedObjectPool(int maxSize) {
        this.idle = new Object[maxSize];
    }

    public abstract Object create();

    public synchronized Object acquire() {
        if (idleCount == 0) {
            return create();
        }
        Object object = idle[--idleCount];
        // Clears the slot so the pool holds no reference to an object it handed out.
        idle[idleCount] = null;
        return object;
    }

    /**
     * An object released while the pool is full is dropped.
     */
    public synchronized void release(Object object) {
        if (idleCount < idle.length) {
            idle[idleCount++] = object;
        }
    }
}
