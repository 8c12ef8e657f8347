/*
 * Pairs a value array with a waiter array of the same length, both sized once at construction and
 * never resized.
 */
package app.coroutine;

import jobs.Waiter;

import coroutines.CoroutineContext;

public final class PendingArrays {
    public final Object[] values;
    public final Waiter[] waiters;

    public PendingArrays(CoroutineContext context, int size) {
        this.values = new Object[size];
        this.waiters = new Waiter[size];
    }
}
