/*
 * Holds attribute id arrays set once in a static block. switchAttrs, seekBarAttrs and listAttrs
 * refer to androidx core styleable arrays, while textAttrs and buttonAttrs are literal id lists.
 */
package app.attrs;

public abstract class AttrIds {
    public static final int[] buttonAttrs;
    public static final int[] listAttrs;
    public static final int[] seekBarAttrs;
    public static final int[] switchAttrs;
    public static final int[] textAttrs;

    static {
        switchAttrs = androidx.core.R.styleable.ColorStateListItem;
        seekBarAttrs = androidx.core.R.styleable.FontFamily;
        listAttrs = androidx.core.R.styleable.FontFamilyFont;
        textAttrs = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        buttonAttrs = new int[]{16843173, 16844052};
    }
}
