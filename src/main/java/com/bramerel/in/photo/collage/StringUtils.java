/*
 * Thin wrappers over StringBuilder for joining pieces, and over List.get.
 */
package com.bramerel.in.photo.collage;

import java.util.List;

/**
 * String building helpers.
 */
public final class StringUtils {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /**
     * Returns a builder, so more can be appended, e.g. concat("done", "_").append(12).
     */
    public static StringBuilder concat(String first, String second) {
        return newBuilder(first).append(second);
    }

    /**
     * E.g. concat("id[", 3, "]") gives "id[3]".
     */
    public static String concat(String prefix, int index, String suffix) {
        return newBuilder(prefix).append(index).append(suffix).toString();
    }

    public static String build(StringBuilder builder, String first, String second) {
        // Appends to the builder it is given, so that builder is changed as well as read out.
        return builder.append(first).append(second).toString();
    }

    public static <T> T itemAt(int index, List<T> list) {
        // An index outside the list throws IndexOutOfBoundsException, as List.get does.
        return list.get(index);
    }
}
