/*
 * Reads a JSON array from the app's assets; getStickerConfigName gives the sticker list's path to
 * pass as fileName.
 */
package com.bramerel.in.photo.collage;

import android.content.res.AssetManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsUtil {

    public static String getStickerConfigName() {
        return "sticker/stickers.json";
    }

    /**
     * Returns null when the asset is missing or is not a JSON array.
     */
    public static JSONArray readJsonArray(AssetManager assets, String fileName) {
        try (InputStream in = assets.open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads 4 KB at a time until -1, so files of any size are copied whole before parsing.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The bytes are decoded as UTF-8 only after all are read, so a multi-byte character
            // split between reads stays intact.
            return new JSONArray(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
