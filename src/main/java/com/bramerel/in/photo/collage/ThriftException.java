/*
 * Checked, so each Protocol read or write must declare or catch it.
 */
package com.bramerel.in.photo.collage;

/**
 * A failure while reading or writing through a Protocol.
 */
public class ThriftException extends Exception {

    public ThriftException(String message) {
        super(message);
    }
}
