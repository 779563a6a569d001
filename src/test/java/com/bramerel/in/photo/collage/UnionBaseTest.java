/*
 * Tests a union base type through Sample, a minimal two-field subclass. The union holds one field
 * at a time and checks each value's type for its field. It gives copies their own byte buffers,
 * prints a buffer field as hex in toString, and refuses to write itself once no field is set.
 * Field ids are the enum ordinal plus one, and Sample maps ids back the same way. Its protocol
 * hooks return null or do nothing, since no test reads or writes a payload.
 */
package com.bramerel.in.photo.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;

import org.junit.Test;

public class UnionBaseTest {

    enum Field implements FieldEnum {
        TEXT, DATA;

        @Override
        public short getFieldId() {
            // TEXT gets id 1 and DATA id 2; ids start at 1, not 0.
            return (short) (ordinal() + 1);
        }
    }

    static class Sample extends UnionBase<Sample, Field> {
        Sample() {
        }

        Sample(Sample other) {
            super(other);
        }

        @Override
        public Field fieldForId(short fieldId) {
            // Inverse of getFieldId: id 2 gives values()[1], which is DATA; an id outside 1 to 2
            // throws ArrayIndexOutOfBoundsException.
            return Field.values()[fieldId - 1];
        }

        @Override
        public Field fieldForId(int id) {
            // The int overload narrows to short and reuses that mapping, so setFieldValueById(2,
            // ...) resolves to DATA.
            return fieldForId((short) id);
        }

        @Override
        public void checkType(Field field, Object value) {
            // TEXT accepts only a String and DATA only a ByteBuffer; anything else, such as the
            // Integer 5 tried below, throws ClassCastException.
            if (!(field == Field.TEXT ? value instanceof String : value instanceof ByteBuffer)) {
                throw new ClassCastException();
            }
        }

        @Override
        public FieldDescriptor getFieldDescriptor(Field field) {
            FieldDescriptor descriptor = new FieldDescriptor();
            // Only the name is filled, lowercased from the constant, which is why the buffer field
            // prints as data.
            descriptor.name = field.name().toLowerCase();
            return descriptor;
        }

        @Override public Object readValue(Protocol iprot, FieldDescriptor field) { return null; }
        @Override public void writeStandardValue(Protocol oprot) { }
        @Override public void writeTupleValue(Protocol oprot) { }
        @Override public TextValue getStructDescriptor() { return null; }
        @Override public Object readValueOfType(Protocol iprot, short fieldId) { return null; }
        @Override public Record<Sample, Field> deepCopy() { return null; }
    }

    @Test
    public void unionHoldsOneFieldAtATimeAndCopiesAndPrintsItsBuffer() throws Exception {
        Sample union = new Sample();
        union.setFieldValue(Field.TEXT, "a");
        ByteBuffer data = ByteBuffer.wrap(new byte[]{10, -1});
        // Setting DATA by id replaces the TEXT value, so TEXT then counts as unset and reading it
        // throws IllegalArgumentException.
        union.setFieldValueById(2, data);
        assertFalse(union.isFieldSet(Field.TEXT));
        try {
            union.getFieldValue(Field.TEXT);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            union.setFieldValue(Field.TEXT, 5);
            fail();
        } catch (ClassCastException expected) {
        }
        assertEquals(data, union.getFieldValueById(2));
        // The buffer's bytes 10 and -1 print as two-digit hex, 0a and ff, after the lowercased
        // field name.
        assertEquals("<UnionBase data:0a ff>", union.toString());

        // deepCopyValue gives the copy its own bytes: zeroing the first byte of data afterwards
        // leaves the copy at 10.
        ByteBuffer copy = (ByteBuffer) UnionBase.deepCopyValue(data);
        data.put(0, (byte) 0);
        assertNotSame(data, copy);
        assertEquals(10, copy.get(0));

        // With no field set after clear, the standard scheme throws ProtocolException rather than
        // go on to the null protocol.
        union.clear();
        try {
            new UnionBase.UnionStandardScheme().writeStandard(null, union);
            fail();
        } catch (ProtocolException expected) {
        }
    }

    @Test
    public void aCopyOfAUnionHoldsTheSameFieldAndItsOwnBuffer() {
        Sample union = new Sample();
        ByteBuffer data = ByteBuffer.wrap(new byte[]{10, -1});
        union.setFieldValue(Field.DATA, data);
        // The copy constructor keeps the set field and value content but gives the copy its own
        // buffer, equal in bytes yet a different object.
        Sample copy = new Sample(union);
        assertEquals(Field.DATA, copy.setField);
        assertEquals(data, copy.value);
        assertNotSame(data, copy.value);
    }
}
