/*
 * Abstract Scheme base; UnionBase registers its tuple scheme factory under this class.
 */
package com.bramerel.in.photo.collage;

public abstract class SchemeBase<T extends Record> implements Scheme<T> {
}
