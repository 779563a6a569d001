/*
 * Checks string keys and values against fixed limits: byte or character lengths, plus a rule that
 * every character code is at least 48 ('0'), which rules out spaces and most punctuation. The
 * shared instance is created when InstanceHolder is first loaded.
 */
package com.bramerel.in.photo.collage;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class InputValidator {

    public InputValidator() {
    }

    public static InputValidator getSharedInstance() {
        return InputValidator.InstanceHolder.getInstance();
    }

    public int getMinLength() {
        return 8;
    }

    public int getMaxLength() {
        return 128;
    }

    public boolean isValidValue(String value) {
        // The empty string is accepted before the null check and the character rule.
        if ("".equals(value)) {
            return true;
        }
        else if(value == null) {
            return false;
        }
        else {
            // getBytes uses the platform default charset, so a non-ASCII character can count as
            // several bytes toward the 160 limit.
            final int actualLength = value.getBytes().length;
            return actualLength < 160 && hasMinCharCode(value, 48);
        }
    }

    /**
     * Example: "key1" passes, while "my key" fails because the space is code 32.
     */
    public boolean isValidKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        else if (key.length() >= 16) {
            return false;
        }
        else {
            return !hasMinCharCode(key, 48) ? false : true;
        }
    }

     public  boolean areValidValues(List<String> values)
    {
        if (values == null) {
            return false;
        }
        else {
            if (values.size() > 1) {
                // The loop starts at index 1, so the first element is never checked, and a list of
                // zero or one elements is valid.
                for(int i = 1; i < values.size(); ++i) {
                    if (TextUtils.isEmpty(values.get(i))) {
                        return false;
                    }

                    if (!this.hasMinCharCode(values.get(i), 48)) {
                        return false;
                    }
                }
            }

            return true;
        }
    }

    public int getMaxTotalSize() {
        return 512;
    }

    /**
     * A null or empty list is rejected; otherwise the byte lengths must sum below 256, so three
     * 100-byte values (300) fail.
     */
    public boolean isTotalSizeValid(List<String> values) {
        if (values == null) {
            return false;
        } else if ( values.size() > 0 ) {
            int sizeInByte = 0;
            Iterator<String> iterator = values.iterator();

            while(iterator.hasNext()) {
                String value = iterator.next();
                sizeInByte += value.getBytes().length;
            }

            return sizeInByte < 256;
        } else {
            return false;
        }
    }

    // Returns false if any character is below the given character code.
    private boolean hasMinCharCode(String value, int minCharCode) {
        for(int i = 0; i < value.length(); ++i) {
            if (value.charAt(i) < minCharCode) {
                return false;
            }
        }
        return true;
    }

    public static class InstanceHolder {
        public static final InputValidator INSTANCE = new InputValidator();
          public static InputValidator getInstance() {
            return INSTANCE;
        }
    }
}
