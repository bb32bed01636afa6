/*
 * Holds two fixed arrays of integer resource ids, filled once by the static initializer and
 * exposed as public static fields.
 */
package app.res;

public final class ResourceIds {

    public static final int[] attrIds;
    public static final int[] layoutIds;

    static {
        attrIds = new int[] {
                2130968775,
                2130968778,
                2130968781,
                2130968797,
                2130969582,
                2130969583
        };
        layoutIds = new int[] {
                2130968776,
                2130968779,
                2130968780,
                2130969428
        };
    }
}
