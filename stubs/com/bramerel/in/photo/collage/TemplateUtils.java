/*
 * Stand-in. The layout templates (assets txt_verson3/<id>_temp.txt_cipher) are ciphered, and by
 * the project's rule they are neither decoded nor shipped in plain text: decode decodes nothing
 * and returns null, so a template load ends where the loader ends for a template it can't read.
 */
package com.bramerel.in.photo.collage;

public final class TemplateUtils {

    public static String decode(String key, String text) {
        return null;
    }
}
