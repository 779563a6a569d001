/*
 * Lets each field constant of a Record report its wire id as a short.
 */
package com.bramerel.in.photo.collage;

/**
 * The fields of a Record, each with the id it has on the wire.
 */
public interface FieldEnum {

    short getFieldId();
}
