package com.obdafen.android.push;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A new id for each notification the app posts, so none replaces another.
 */
public class NotificationIds {
    private static final AtomicInteger last = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 100000));

    public static int nextId() {
        return last.incrementAndGet();
    }
}
