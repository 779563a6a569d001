package com.bramerel.in.photo.collage;

/**
 * Type of the editor's exporter field, which nothing reads yet.
 */
public class CollageExporter {
}
