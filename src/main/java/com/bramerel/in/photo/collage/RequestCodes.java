/*
 * Holds int constants named as request codes. Each value equals the number in its name and all
 * values differ, so a result can be matched against them in a switch without clashes.
 */
package com.bramerel.in.photo.collage;

public final class RequestCodes {
    /**
     * Zero, distinct from every other code here.
     */
    public static final int NONE = 0;

    public static final int REQUEST_CODE_5657 = 5657;
    public static final int REQUEST_CODE_5658 = 5658;
    public static final int REQUEST_CODE_5659 = 5659;
    public static final int REQUEST_CODE_5660 = 5660;
    public static final int REQUEST_CODE_5661 = 5661;
    public static final int REQUEST_CODE_5670 = 5670;

    public static final int REQUEST_CODE_5662 = 5662;

    public static final int REQUEST_CODE_64206 = 64206;
    public static final int REQUEST_CODE_64207 = 64207;
    public static final int REQUEST_CODE_64208 = 64208;
    public static final int REQUEST_CODE_64209 = 64209;

    public static final int REQUEST_CODE_10085 = 10085;
    public static final int REQUEST_CODE_10086 = 10086;
    public static final int REQUEST_CODE_5650 = 5650;
    public static final int REQUEST_CODE_32973 = 32973;
    public static final int REQUEST_CODE_765 = 765;
    public static final int REQUEST_CODE_10103 = 10103;
    public static final int REQUEST_CODE_10104 = 10104;
    public static final int REQUEST_CODE_11101 = 11101;

}
