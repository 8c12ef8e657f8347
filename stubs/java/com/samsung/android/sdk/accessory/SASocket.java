package com.samsung.android.sdk.accessory;

import java.io.IOException;

/*
 * Stand-in for the Samsung Accessory SDK's SASocket: one connection between the phone's agent and a
 * watch app, carrying bytes both ways.
 */
public abstract class SASocket {
    public static final int CONNECTION_LOST_DEVICE_DETACHED = 521;

    SAPeerAgent peer;

    protected SASocket(String name) {
    }

    /** Sends data to the watch app; fails when the connection is gone. */
    public void send(int channelId, byte[] data) throws IOException {
        SAPeerAgent target = peer;
        if (target == null || target.socket != this) {
            throw new IOException("not connected");
        }
        target.receive(data);
    }

    public abstract void onError(int channelId, String errorMessage, int errorCode);

    public abstract void onReceive(int channelId, byte[] data);

    protected abstract void onServiceConnectionLost(int reason);
}
