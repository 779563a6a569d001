package com.bramerel.in.photo.collage;

import java.io.Serializable;

/**
 * A Serializable struct that reads and writes itself through a Protocol.
 */
public interface Record<T extends Record<?,?>, F extends FieldEnum> extends Serializable {

  public void read(Protocol ip) throws ThriftException;

  public void write(Protocol op) throws ThriftException;

  public void clear();

  public Record<T, F> deepCopy();

  /**
   * @return the field that corresponds to the given id
   */
   F fieldForId(int id);

}
