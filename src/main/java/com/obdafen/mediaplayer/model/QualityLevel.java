package com.obdafen.mediaplayer.model;

/**
 * The video qualities a lecture can have, each with the code the server's logs take.
 */
public enum QualityLevel {
    QUALITY_LOW("L"),
    QUALITY_NORMAL("M"),
    QUALITY_HIGH("H"),
    QUALITY_ULTRA_HIGH("U");

    private final String code;

    QualityLevel(String code) {
        this.code = code;
    }

    /** The server code of a quality (vodType, ecdFileClsCd); "" for none. */
    public static String getCode(QualityLevel quality) {
        return quality == null ? "" : quality.code;
    }
}
