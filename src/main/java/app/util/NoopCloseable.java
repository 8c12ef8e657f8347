/*
 * Closeable whose close does nothing, shared through one INSTANCE.
 */
package app.util;

import java.io.Closeable;

public final class NoopCloseable implements Closeable {
    public static final NoopCloseable INSTANCE = new NoopCloseable();

    @Override
    public final void close() {
    }
}
