/*
 * Holds a single fixed table of twelve int values, listed in ascending order, in a public static
 * array that callers read by position.
 */
package app.attrs2;

public abstract class AttrIds {
    public static final int[] ATTRS = new int[]{
            16842948,
            16842987,
            16842993,
            2130903517,
            2130903518,
            2130903519,
            2130903520,
            2130903521,
            2130903686,
            2130904005,
            2130904063,
            2130904074
    };
}
