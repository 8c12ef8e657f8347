package org.videolan.libvlc;

import java.util.ArrayList;

/**
 * Stand-in for libvlc-android's LibVLC (org.videolan.libvlc, the VLC player engine, whose native
 * code can't load here), with the members the player calls. The stand-in plays HTTP Live
 * Streaming playlists: see Media and MediaPlayer. This object keeps the HTTP user agent, which
 * Media sends with its requests; the engine options are taken and not used.
 */
public class LibVLC {
    private String httpUserAgent = "LibVLC";

    public LibVLC(ArrayList<String> options) {
    }

    /** name: the application's name; http: the User-Agent of HTTP requests. */
    public void setUserAgent(String name, String http) {
        httpUserAgent = http;
    }

    String getHttpUserAgent() {
        return httpUserAgent;
    }

    /** Nothing to free: the stand-in holds no native engine. */
    public void release() {
    }
}
