/*
 * A plain holder of one sticker group's id, name, asset folder, thumbnail, path and colour.
 */
package com.bramerel.in.photo.collage;

/**
 * One sticker group of the catalogue that AssetsUtil names. The name is the asset file of the
 * group's thumbnail and path the asset folder of its stickers. The third and sixth arguments
 * carry nothing at the one call site.
 */
public class StickerInfo {
    public String id;
    public String name;
    public String folder;
    public String thumbnail;
    public String path;
    public int color;

    /**
     * The third and sixth arguments are dropped rather than stored, so the later arguments no
     * longer line up one to one with the fields.
     */
    public StickerInfo(String id, String name, String unused, String folder, String thumbnail,
            String unused2, String path, int color) {
        this.id = id;
        this.name = name;
        this.folder = folder;
        this.thumbnail = thumbnail;
        this.path = path;
        this.color = color;
    }
}
