package com.samsung.android.sdk.accessory;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the Samsung Accessory SDK's SAPeerAgent: an app on a paired watch. The watch side is
 * played through attach/detach (pairing), requestConnection (the watch asks an agent to connect),
 * send (the watch sends on its connection) and received (what the phone sent it).
 */
public class SAPeerAgent {
    static final List<SAPeerAgent> attached = new ArrayList<SAPeerAgent>();

    private final String appName;
    private final List<String> received = new ArrayList<String>();
    SASocket socket;

    public SAPeerAgent(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    /** Pairs this watch app with the phone, so an agent's peer search finds it. */
    public void attach() {
        synchronized (attached) {
            attached.add(this);
        }
    }

    public void detach() {
        synchronized (attached) {
            attached.remove(this);
        }
        if (socket != null) {
            final SASocket lost = socket;
            socket = null;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    lost.onServiceConnectionLost(SASocket.CONNECTION_LOST_DEVICE_DETACHED);
                }
            });
        }
    }

    /** The watch app asks the phone's agent for a connection. */
    public void requestConnection(final SAAgent agent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                agent.onServiceConnectionRequested(SAPeerAgent.this);
            }
        });
    }

    /** The watch app sends a message on its connection; false when it has none. */
    public boolean send(final int channelId, String message) {
        final SASocket target = socket;
        if (target == null) {
            return false;
        }
        final byte[] data = message.getBytes(StandardCharsets.UTF_8);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onReceive(channelId, data);
            }
        });
        return true;
    }

    void receive(byte[] data) {
        synchronized (received) {
            received.add(new String(data, StandardCharsets.UTF_8));
        }
    }

    /** What the phone has sent this watch app, oldest first. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }
}
