/*
 * Finds an enum constant by its int value by calling the class's public static findByValue(int)
 * through reflection.
 */
package com.bramerel.in.photo.collage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EnumLookup {
    public static ValueEnum findEnumByValue(Class<? extends ValueEnum> enumClass, int value) {
        try {
            Method method = enumClass.getMethod("findByValue", new Class[]{Integer.TYPE});
            Object[] args = new Object[1];
            args[0] = Integer.valueOf(value);
            // The receiver is null because the method is static; a missing method, an access
            // failure or an exception thrown inside it all give null.
            return (ValueEnum) method.invoke(null, args);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalAccessException e2) {
            return null;
        } catch (InvocationTargetException e3) {
            return null;
        }
    }
}
