/*
 * Wraps one single-thread executor, created on first start, whose daemon thread carries the given
 * name. post refuses tasks and returns false until start has run. quit shuts the executor down,
 * after which the executor rejects new work and post returns false. All three methods synchronize
 * on the instance, so they never race over the executor field.
 */
package com.netease.nrtc.video.channel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * One named worker thread running posted tasks in order. After quit, tasks already queued still
 * run and new posts are refused.
 */
public class NamedExecutor {

    private final String name;
    private ExecutorService executor;

    public NamedExecutor(String name) {
        this.name = name;
    }

    public synchronized void start() {
        // After quit, executor stays non-null, so start does nothing and the instance cannot be
        // restarted.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, name);
                // A daemon thread does not keep the process alive while it waits for tasks.
                thread.setDaemon(true);
                return thread;
            });
        }
    }

    public synchronized boolean post(Runnable task) {
        if (executor == null) {
            return false;
        }
        try {
            executor.execute(task);
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }

    public synchronized void quit() {
        if (executor != null) {
            executor.shutdown();
        }
    }
}
