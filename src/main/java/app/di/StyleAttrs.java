/*
 * Two public int tables holding the same two values in the same order.
 */
package app.di;

public abstract class StyleAttrs {
    public static final int[] ATTRS_FIRST = { 2130904104, 2130904244 };
    public static final int[] ATTRS_SECOND = { 2130904104, 2130904244 };
}
