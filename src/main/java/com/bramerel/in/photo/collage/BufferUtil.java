/*
 * Byte-buffer helpers that copy or print a buffer's remaining bytes without moving its position.
 */
package com.bramerel.in.photo.collage;

import java.nio.ByteBuffer;

public final class BufferUtil {

    /**
     * Copies the remaining bytes into a buffer of their own, so later writes to either buffer
     * leave the other alone. Null stays null.
     */
    public static ByteBuffer copyBuffer(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        // duplicate() shares the bytes but has its own position, so put leaves the source
        // unchanged; flip then makes the copy readable from 0.
        ByteBuffer copy = ByteBuffer.allocate(buffer.remaining());
        copy.put(buffer.duplicate());
        copy.flip();
        return copy;
    }

    /**
     * Appends the remaining bytes as hex pairs split by spaces, e.g. "0a ff".
     */
    public static void appendBuffer(ByteBuffer buffer, StringBuilder sb) {
        // Absolute get(i) reads without moving the position, so the buffer is left as it was.
        for (int i = buffer.position(); i < buffer.limit(); i++) {
            if (i > buffer.position()) {
                sb.append(' ');
            }
            // High nibble then low nibble; >> sign-extends a negative byte, but & 0xf keeps only
            // four bits, so -1 gives "ff".
            sb.append(Character.forDigit((buffer.get(i) >> 4) & 0xf, 16));
            sb.append(Character.forDigit(buffer.get(i) & 0xf, 16));
        }
    }
}
