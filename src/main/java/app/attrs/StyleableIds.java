/*
 * Groups five public static int tables of fixed values under an abstract class with no methods, so
 * callers only read them by index as constants.
 */
package app.attrs;

public abstract class StyleableIds {
    public static final int[] textAppearanceIds = {
        16843173, 16843551, 16844359, 2130903086, 2130903676
    };
    public static final int[] dialogIds = {
        2130903559, 2130903560, 2130903561, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566
    };
    public static final int[] listIds = {
        16844082, 16844083, 16844095, 16844143, 16844144, 2130903557, 2130903567, 2130903568, 2130903569, 2130904295
    };
    public static final int[] colorIds = {
        16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051
    };
    /**
     * Its first value equals the first in textAppearanceIds, but the arrays are separate objects,
     * so editing one does not change the other.
     */
    public static final int[] dividerIds = {16843173, 16844052};
}
