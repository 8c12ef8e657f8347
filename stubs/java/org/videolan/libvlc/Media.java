package org.videolan.libvlc;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Stand-in for libvlc-android's Media (see LibVLC). What it chose: a media is an HTTP Live
 * Streaming media playlist, at an http or https address, a file: address or a local path.
 * parse(flags) reads it (flag 1, ParseNetwork, lets it go over HTTP; 0, ParseLocal, reads local
 * files only): each #EXTINF gives a segment and its length. With #EXT-X-ENDLIST the media is on
 * demand and its duration is the sum of the segments; without it the media is live and its
 * duration unknown (-1). A playlist that can't be read (an unreachable or missing address, another
 * scheme, no segment) leaves the media unparsed, and a MediaPlayer then fails to play it. The
 * player reads each segment as playback reaches it, and reloads a live playlist at its end.
 */
public class Media {
    private static final int TIMEOUT_MS = 5000;

    private final LibVLC libVLC;
    private final String location;
    private final ArrayList<String> segments = new ArrayList<String>();
    private final ArrayList<Long> segmentLengths = new ArrayList<Long>();
    private boolean parsed;
    private boolean live;

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.location = uri.toString();
    }

    /** A local file. */
    public Media(LibVLC libVLC, String path) {
        this.libVLC = libVLC;
        this.location = new File(path).toURI().toString();
    }

    /** Reads the playlist; true when it gave at least one segment. */
    public synchronized boolean parse(int flags) {
        segments.clear();
        segmentLengths.clear();
        parsed = ((flags & 1) != 0 || location.startsWith("file:")) && readPlaylist();
        return parsed;
    }

    public synchronized boolean isParsed() {
        return parsed;
    }

    /** The length in milliseconds of parsed on-demand media; -1 for live or unparsed media. */
    public synchronized long getDuration() {
        if (!parsed || live) return -1;
        long sum = 0;
        for (long length : segmentLengths) sum += length;
        return sum;
    }

    /** Nothing to free: a MediaPlayer that was given this media keeps it. */
    public void release() {
    }

    synchronized boolean isLive() {
        return live;
    }

    synchronized int getSegmentCount() {
        return segments.size();
    }

    synchronized long getSegmentLength(int index) {
        return segmentLengths.get(index);
    }

    /** Reads a segment whole, as a player does; false when it can't be had. */
    synchronized boolean readSegment(int index) {
        try (InputStream in = open(segments.get(index))) {
            byte[] buffer = new byte[8192];
            while (in.read(buffer) > 0) {
                // the stand-in decodes nothing
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Reads a live playlist again and adds its segments after the ones known; false when it fails. */
    synchronized boolean reload() {
        return readPlaylist();
    }

    private boolean readPlaylist() {
        ArrayList<String> found = new ArrayList<String>();
        ArrayList<Long> lengths = new ArrayList<Long>();
        boolean ended = false;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(open(location), StandardCharsets.UTF_8))) {
            Long length = null;
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    String value = line.substring(8);
                    length = Math.round(Double.parseDouble(value.contains(",") ? value.substring(0, value.indexOf(',')) : value) * 1000);
                } else if (line.equals("#EXT-X-ENDLIST")) {
                    ended = true;
                } else if (!line.isEmpty() && !line.startsWith("#") && length != null) {
                    found.add(URI.create(location).resolve(line).toString());
                    lengths.add(length);
                    length = null;
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
        if (found.isEmpty()) return false;
        segments.addAll(found);
        segmentLengths.addAll(lengths);
        live = !ended;
        return true;
    }

    private InputStream open(String address) throws IOException {
        URLConnection connection = new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("User-Agent", libVLC.getHttpUserAgent());
        if (connection instanceof HttpURLConnection
                && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode() + " " + address);
        }
        return connection.getInputStream();
    }
}
