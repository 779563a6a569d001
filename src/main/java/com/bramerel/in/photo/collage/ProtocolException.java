/*
 * A checked ThriftException, so callers of Protocol reads and writes must handle it too.
 */
package com.bramerel.in.photo.collage;

/**
 * Data that breaks the rules of the protocol, such as writing a union with no field set.
 */
public class ProtocolException extends ThriftException {

    public ProtocolException(String message) {
        super(message);
    }
}
