/*
 * Answers peer searches and connection requests later, on the main looper. A search reports the
 * peers attached when it runs. A connection gives each peer one socket, and a peer that already
 * has one gets CONNECTION_ALREADY_EXIST.
 */
package com.samsung.android.sdk.accessory;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;

/*
 * Stand-in for the Samsung Accessory SDK's SAAgent (a device link library, not served): the phone
 * side of a watch link. It finds the watch apps paired through SAPeerAgent.attach, makes a socket of
 * the agent's socket class for each connection and reports everything on the main thread.
 */
public abstract class SAAgent extends Service {
    public static final int PEER_AGENT_FOUND = 0;
    public static final int FINDPEER_DEVICE_NOT_CONNECTED = 1;
    public static final int FINDPEER_SERVICE_NOT_FOUND = 2;
    public static final int CONNECTION_SUCCESS = 0;
    public static final int CONNECTION_ALREADY_EXIST = 1029;
    public static final int CONNECTION_FAILURE_PEER_AGENT_REJECTED = 1032;

    /** The one service channel of this stand-in's profile. */
    private static final int CHANNEL_ID = 104;

    private final Class<? extends SASocket> socketClass;
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected SAAgent(String name, Class<? extends SASocket> socketClass) {
        this.socketClass = socketClass;
    }

    protected void findPeerAgents() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SAPeerAgent[] peers;
                synchronized (SAPeerAgent.attached) {
                    peers = SAPeerAgent.attached.toArray(new SAPeerAgent[0]);
                }
                if (peers.length == 0) {
                    onFindPeerAgentsResponse(null, FINDPEER_DEVICE_NOT_CONNECTED);
                } else {
                    onFindPeerAgentsResponse(peers, PEER_AGENT_FOUND);
                }
            }
        });
    }

    protected void requestServiceConnection(SAPeerAgent peer) {
        connect(peer);
    }

    protected void acceptServiceConnectionRequest(SAPeerAgent peer) {
        connect(peer);
    }

    protected void rejectServiceConnectionRequest(SAPeerAgent peer) {
    }

    /**
     * The channel is fixed here; the real SDK takes channel ids from the app's registered service
     * profile.
     */
    public int getServiceChannelId(int index) {
        return CHANNEL_ID + index;
    }

    private void connect(final SAPeerAgent peer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (peer.socket != null) {
                    onServiceConnectionResponse(peer, null, CONNECTION_ALREADY_EXIST);
                    return;
                }
                SASocket socket = newSocket();
                socket.peer = peer;
                peer.socket = socket;
                onServiceConnectionResponse(peer, socket, CONNECTION_SUCCESS);
            }
        });
    }

    /** An instance of the agent's socket class, which may be an inner class of the agent. */
    private SASocket newSocket() {
        try {
            if (socketClass.getEnclosingClass() != null && socketClass.getEnclosingClass().isInstance(this)) {
                Constructor<? extends SASocket> inner = socketClass.getDeclaredConstructor(socketClass.getEnclosingClass());
                return inner.newInstance(this);
            }
            return socketClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("socket class " + socketClass, e);
        }
    }

    protected abstract void onFindPeerAgentsResponse(SAPeerAgent[] peers, int result);

    protected void onServiceConnectionRequested(SAPeerAgent peer) {
        acceptServiceConnectionRequest(peer);
    }

    protected abstract void onServiceConnectionResponse(SAPeerAgent peer, SASocket socket, int result);

    protected void onAuthenticationResponse(SAPeerAgent peer, SAAuthenticationToken token, int result) {
    }

    protected void onError(SAPeerAgent peer, String errorMessage, int errorCode) {
    }
}
