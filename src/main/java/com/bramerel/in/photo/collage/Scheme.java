/*
 * read fills the given struct from iprot and write sends it out through oprot; both may throw
 * ThriftException.
 */
package com.bramerel.in.photo.collage;

/**
 * Reads and writes one kind of Record through a Protocol.
 */
public interface Scheme<T extends Record> {

    void read(Protocol iprot, T struct) throws ThriftException;

    void write(Protocol oprot, T struct) throws ThriftException;
}
