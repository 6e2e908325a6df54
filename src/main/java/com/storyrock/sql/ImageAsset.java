package com.storyrock.sql;

/**
 * An image asset, of one of the kinds of image the content library holds.
 */
public class ImageAsset extends Asset {

    private static final long serialVersionUID = 1L;

    /**
     * Constant names are what the TYPE column holds, so a rename changes stored values.
     */
    public enum Type {
        PHOTO, CLIP_ART, BORDER, BACKGROUND
    }

    private final Type type;

    public ImageAsset(int id, String name, String path, Type type) {
        super(id, name, path);
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
