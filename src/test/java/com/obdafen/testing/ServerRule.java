package com.obdafen.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obdafen.common.AppConfig;
import com.obdafen.stubserver.ApiServer;

import org.junit.rules.ExternalResource;

import java.time.Duration;

import java.util.function.BooleanSupplier;

/**
 * Starts the API stand-in server on a free loopback port for one test and points the app at it,
 * in an app as a new process has it (TestApp.newProcess).
 */
public class ServerRule extends ExternalResource {
    public ApiServer server;

    @Override
    protected void before() throws Throwable {
        TestApp.newProcess();
        server = new ApiServer();
        AppConfig.setBaseUrl(server.baseUrl());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper (where Volley answers) until done holds, its clock moving on; fails after 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
