/*
 * Thread factory that numbers its threads from 1 per factory instance. The AtomicInteger keeps the
 * numbers unique when threads are created concurrently. New threads take their priority and daemon
 * status from the thread that creates them.
 */
package com.valdarix.common;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names its threads namePrefix-1, namePrefix-2, ...
 */
public class DBTThreadFactory implements ThreadFactory {
    private final String namePrefix;
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    public DBTThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, namePrefix + "-" + threadNumber.getAndIncrement());
    }
}
