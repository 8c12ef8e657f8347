package org.videolan.libvlc;

/**
 * Stand-in for libvlc-android's VLCEvent (org.videolan.libvlc; see LibVLC): an event of a VLC
 * object, told apart by its type.
 */
public abstract class VLCEvent {
    public final int type;

    protected VLCEvent(int type) {
        this.type = type;
    }
}
