package com.obdafen.mediaplayer.model;

/**
 * A file of one quality: a caption file's address, or a stream's in the list of qualities.
 */
public class CaptionItem {
    private final QualityLevel quality;
    private final String path;

    public CaptionItem(QualityLevel quality, String path) {
        this.quality = quality;
        this.path = path;
    }

    public QualityLevel getQuality() {
        return quality;
    }

    public String getPath() {
        return path;
    }
}
