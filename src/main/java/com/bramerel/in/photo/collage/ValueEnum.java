package com.bramerel.in.photo.collage;

/**
 * An enum whose constants stand for int values; EnumLookup finds one through the enum's static
 * findByValue(int).
 */
public interface ValueEnum {
}
