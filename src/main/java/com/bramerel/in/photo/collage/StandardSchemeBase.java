package com.bramerel.in.photo.collage;

/**
 * UnionBase maps this class to its standard scheme factory, so protocols reporting it read and
 * write unions through UnionStandardScheme.
 */
public abstract class StandardSchemeBase<T extends Record> implements Scheme<T> {
}
