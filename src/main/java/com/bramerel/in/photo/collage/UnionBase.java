/*
 * Thrift-style union base: an instance holds at most one field, as the pair setField and value.
 * Subclasses supply the id lookup, type check and per-field encoding. read and write pick a scheme
 * by asking the protocol for its scheme class and looking that up in the static schemes map, where
 * SchemeBase maps to the tuple scheme and StandardSchemeBase to the standard one. The standard
 * scheme prefixes the value with an i16 field id, while the tuple scheme wraps it in message and
 * struct begin calls. Copies go through deepCopyValue, which recurses into records, buffers and
 * collections.
 */
package com.bramerel.in.photo.collage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class UnionBase<T extends UnionBase<?, ?>, F extends FieldEnum> implements Record<T, F> {
  /**
   * A protocol whose scheme class matches neither key makes schemes.get return null, so read and
   * write then throw NullPointerException.
   */
  public static final Map<Class<? extends Scheme>, SchemeFactory> schemes = new HashMap<Class<? extends Scheme>, SchemeFactory>();
  public F setField;
  public Object value;

  static {
    schemes.put(SchemeBase.class, new UnionTupleSchemeFactory());
    schemes.put(StandardSchemeBase.class, new UnionStandardSchemeFactory());
  }

  public UnionBase() {
    this.setField = null;
    this.value = null;
  }

  public UnionBase(F field, Object value) {
    // Goes through checkType, so a subclass can reject a mismatched value with ClassCastException
    // before anything is stored.
    setFieldValue(field, value);
  }

  public UnionBase(UnionBase<T, F> other) {
    // Copying requires the exact same runtime class, not just a shared base; a sibling union
    // throws ClassCastException.
    if (other.getClass().equals(getClass())) {
      setField = other.setField;
      value = deepCopyValue(other.value);
    } else {
      throw new ClassCastException();
    }
  }

  /**
   * Records copy themselves, buffers go through BufferUtil, and lists, sets and maps are rebuilt
   * with each element copied recursively. Anything else, strings and boxed numbers included, is
   * shared as is.
   */
  public static Object deepCopyValue(Object o) {
    if (o instanceof Record) {
      return ((Record) o).deepCopy();
    } else if (o instanceof ByteBuffer) {
      return BufferUtil.copyBuffer((ByteBuffer) o);
    } else if (o instanceof List) {
      return copyList((List) o);
    } else if (o instanceof Set) {
      return copySet((Set) o);
    } else if (o instanceof Map) {
      return copyMap((Map) o);
    } else {
      return o;
    }
  }

  public static Map copyMap(Map<Object, Object> map) {
    // The copy is always a HashMap whatever the source type, so sorted or insertion order is not
    // kept; keys are deep-copied as well as values.
    Map<Object, Object> ret = new HashMap<Object, Object>();

    for (Map.Entry<Object, Object> entry : map.entrySet()) {
      ret.put(deepCopyValue(entry.getKey()), deepCopyValue(entry.getValue()));
    }

    return ret;
  }

  public static Set copySet(Set set) {
    Set<Object> ret = new HashSet<Object>();

    for (Object v : set) {
      ret.add(deepCopyValue(v));
    }

    return ret;
  }

  public static List copyList(List list) {
    List ret = new ArrayList(list.size());
    for (Object v : list) {
      ret.add(deepCopyValue(v));
    }
    return ret;
  }

  public F getSetField() {
    return setField;
  }

  public Object getFieldValue(F field) {
    // Compares by reference identity; asking for any field other than the set one throws
    // IllegalArgumentException.
    if (field == setField) {
      return getValue();
    } else {
      throw new IllegalArgumentException("Cannot get the value of field " + field + " because union's set field is " + setField);
    }
  }

  public Object getFieldValueById(int fieldId) {
    // The int id is narrowed to short before lookup, so ids outside the short range wrap; for
    // example, 65537 becomes 1.
    return getFieldValue(fieldForId((short) fieldId));
  }

  public Object getValue() {
    return value;
  }

  public boolean isSet() {
    return setField != null;
  }

  public boolean isFieldSet(F field) {
    return setField == field;
  }

  public boolean isFieldSetById(int fieldId) {
    return isFieldSet(fieldForId((short) fieldId));
  }

  public void setFieldValue(F field, Object value) {
    checkType(field, value);
    this.setField = field;
    this.value = value;
  }

  public void setFieldValueById(int fieldId, Object value) {
    setFieldValue(fieldForId((short) fieldId), value);
  }

  @Override
  public void read(Protocol iprot) throws ThriftException {
    schemes.get(iprot.getSchemeClass()).getScheme().read(iprot, this);
  }

  @Override
  public void write(Protocol oprot) throws ThriftException {
    schemes.get(oprot.getSchemeClass()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    StringBuilder sb = StringUtils.newBuilder("<");
    sb.append(UnionBase.class.getSimpleName());
    sb.append(" ");

    // Prints only the set field's name and value, as in <UnionBase name:value>, and an unset union
    // prints <UnionBase >. The label is always UnionBase, never the subclass name.
    if (getSetField() != null) {
      Object v = getValue();
      sb.append(getFieldDescriptor(getSetField()).name);
      sb.append(":");
      if (v instanceof ByteBuffer) {
        BufferUtil.appendBuffer(((ByteBuffer) v), sb);
      } else {
        sb.append(v.toString());
      }
    }
    sb.append(">");
    return sb.toString();
  }

  public abstract F fieldForId(short fieldId);

  public abstract void checkType(F setField, Object value) throws ClassCastException;

  public abstract Object readValue(Protocol iprot, FieldDescriptor field) throws ThriftException;

  public abstract void writeStandardValue(Protocol oprot) throws ThriftException;

  public abstract void writeTupleValue(Protocol oprot) throws ThriftException;

  public abstract TextValue getStructDescriptor();

  public abstract FieldDescriptor getFieldDescriptor(F field);

  @Override
  public final void clear() {
    this.setField = null;
    this.value = null;
  }

  public abstract Object readValueOfType(Protocol iprot, short fieldId) throws ThriftException;

  /**
   * Each getScheme call returns a new scheme object.
   */
  public static class UnionStandardSchemeFactory implements SchemeFactory {
    public UnionStandardScheme createScheme() {
      return new UnionStandardScheme();
    }

    @Override
    public Scheme getScheme() {
      return createScheme();
    }
  }

  public static class UnionStandardScheme extends StandardSchemeBase {

    @Override
    public void read(Protocol iprot, Record struct) throws ThriftException {
      readStandard(iprot, (UnionBase) struct);
    }

    @Override
    public void write(Protocol oprot, Record struct) throws ThriftException {
      writeStandard(oprot, (UnionBase) struct);
    }

    public void readStandard(Protocol iprot, UnionBase struct) throws ThriftException {
      // Clearing first means a read whose value comes back null leaves the union unset instead of
      // keeping the old field.
      struct.setField = null;
      struct.value = null;
      short fieldId = iprot.readI16();
      struct.value = struct.readValueOfType(iprot, fieldId);
      if (struct.value != null) {
        struct.setField = struct.fieldForId(fieldId);
      }
    }

    public void writeStandard(Protocol oprot, UnionBase struct) throws ThriftException {
      // Both the field and its value must be present; writing an empty union fails with
      // ProtocolException.
      if (struct.getSetField() == null || struct.getValue() == null) {
        throw new ProtocolException("Cannot write a TUnion with no set value!");
      }
      // The field id goes first so readStandard can pick the field before decoding the value.
      oprot.writeI16(struct.setField.getFieldId());
      struct.writeStandardValue(oprot);
    }
  }

  public static class UnionTupleSchemeFactory implements SchemeFactory {
    public UnionTupleScheme createScheme() {
      return new UnionTupleScheme();
    }

    @Override
    public Scheme getScheme() {
      return createScheme();
    }
  }

  public static class UnionTupleScheme extends SchemeBase {

    @Override
    public void read(Protocol iprot, Record struct) throws ThriftException {
      readTuple(iprot, (UnionBase) struct);
    }

    @Override
    public void write(Protocol oprot, Record struct) throws ThriftException {
      writeTuple(oprot, (UnionBase) struct);
    }

    public void readTuple(Protocol iprot, UnionBase struct) throws ThriftException {
      // Same reset as the standard read: the field is set only when readValue returns non-null,
      // using the descriptor's id.
      struct.setField = null;
      struct.value = null;
      iprot.readMessageBegin();
      FieldDescriptor field = iprot.readStructBegin();
      struct.value = struct.readValue(iprot, field);
      if (struct.value != null) {
        struct.setField = struct.fieldForId(field.id);
      }
      iprot.readFieldEnd();
      iprot.readStructBegin();
      iprot.readStructEnd();

    }

    public void writeTuple(Protocol oprot, UnionBase struct) throws ThriftException {
      if (struct.getSetField() == null || struct.getValue() == null) {
        throw new ProtocolException("Cannot write a TUnion with no set value!");
      }
      // The struct descriptor and the set field's descriptor are written ahead of the value from
      // writeTupleValue.
      oprot.writeMessageBegin(struct.getStructDescriptor());
      oprot.writeStructBegin(struct.getFieldDescriptor(struct.setField));
      struct.writeTupleValue(oprot);
      oprot.writeListEnd();
      oprot.writeSetEnd();
      oprot.writeMapEnd();
    }
  }
}
