/*
 * Abstract serializer that subclasses implement to write and read messages, structs, fields, maps,
 * lists, sets and primitive values through the Transport they hold. The write and read sides
 * declare matching begin/end pairs for each framed structure, and each read begin returns the
 * header type that the matching write begin takes. The base class holds only the transport and
 * supplies a default scheme class and an empty reset.
 */
package com.bramerel.in.photo.collage;

import java.nio.ByteBuffer;

public abstract class Protocol {

    /**
     * Stays null when the no-argument constructor is used; only the Transport constructor sets it,
     * and subclasses reach it directly or through getTransport.
     */
    public Transport transport;

    public abstract void writeMessageBegin(TextValue message) throws ThriftException;
    public abstract void writeMessageEnd() throws ThriftException;
    public abstract void writeStructBegin(FieldDescriptor struct) throws ThriftException;
    public abstract void writeStructEnd() throws ThriftException;
    public abstract void writeFieldBegin(FieldHeader field) throws ThriftException;
    public abstract void writeFieldStop() throws ThriftException;
    public abstract void writeMapBegin(MapHeader map) throws ThriftException;
    public abstract void writeMapEnd() throws ThriftException;
    public abstract void writeListBegin(ListHeader list) throws ThriftException;
    public abstract void writeListEnd() throws ThriftException;
    public abstract void writeSetBegin(SetHeader set) throws ThriftException;
    public abstract void writeSetEnd() throws ThriftException;
    public abstract void writeBool(boolean b) throws ThriftException;

    public abstract void writeBoolField() throws ThriftException;

    public abstract void writeByte(byte b) throws ThriftException;
    public abstract void writeI16(short i16) throws ThriftException;
    public abstract void writeI32(int i32) throws ThriftException;
    public abstract void writeI64(long i64) throws ThriftException;
    public abstract void writeDouble(double dub) throws ThriftException;
    public abstract void writeString(String str) throws ThriftException;
    public abstract void writeBinary(ByteBuffer buf) throws ThriftException;

    /**
     * Reading methods.
     */

    abstract public TextValue readMessageBegin() throws ThriftException;
    public abstract void readMessageEnd() throws ThriftException;
    public abstract FieldDescriptor readStructBegin() throws ThriftException;
    public abstract void readStructEnd() throws ThriftException;
    public abstract FieldHeader readFieldBegin() throws ThriftException;
    public abstract void readFieldEnd() throws ThriftException;
    public abstract MapHeader readMapBegin() throws ThriftException;
    public abstract void readMapEnd() throws ThriftException;
    public abstract ListHeader readListBegin() throws ThriftException;
    public abstract void readListEnd() throws ThriftException;
    public abstract SetHeader readSetBegin() throws ThriftException;
    public abstract void readSetEnd() throws ThriftException;
    public abstract boolean readBool() throws ThriftException;
    public abstract byte readByte() throws ThriftException;
    public abstract short readI16() throws ThriftException;
    public abstract int readI32() throws ThriftException;
    public abstract long readI64() throws ThriftException;
    public abstract double readDouble() throws ThriftException;
    public abstract String readString() throws ThriftException;
    public abstract ByteBuffer readBinary() throws ThriftException;

    public Protocol() {
    }

    public Transport getTransport() {
        return transport;
    }

    /**
     * Does nothing in the base class; subclasses that keep per-message state can override it.
     */
    public void reset() {
    }

    /**
     * Returns SchemeBase.class unless a subclass overrides it.
     */
    public Class<? extends Scheme> getSchemeClass() {
        return SchemeBase.class;
    }
    public Protocol(Transport transport) {
        this.transport = transport;
    }
}
