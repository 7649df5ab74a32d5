package app.attrs;

/**
 * Every array is in ascending id order, as obtainStyledAttributes requires. A value's position in
 * its array is the index used to read that attribute back.
 */
public abstract class AttrIds {
    public static final int[] buttonAttrs;
    public static final int[] listAttrs;
    public static final int[] seekBarAttrs;
    public static final int[] switchAttrs;
    public static final int[] textAttrs;

    static {
        switchAttrs = new int[]{16843173, 16843551, 16844359, 2130968627, 2130969192};
        seekBarAttrs = new int[]{2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098};
        listAttrs = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969090, 2130969099, 2130969100, 2130969101, 2130969805};
        textAttrs = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        buttonAttrs = new int[]{16843173, 16844052};
    }
}
