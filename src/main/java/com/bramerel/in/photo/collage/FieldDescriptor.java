/*
 * A struct field's name paired with its short id.
 */
package com.bramerel.in.photo.collage;

/**
 * Names a struct field and carries its id.
 */
public class FieldDescriptor {
    public String name;
    public short id;
}
