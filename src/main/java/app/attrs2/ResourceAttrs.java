package app.attrs2;

/**
 * The indices used with these arrays in a TypedArray follow the element order.
 */
public abstract class ResourceAttrs {
    public static final int[] colorAttrs = new int[]{2130969191, 2130969616};
    public static final int[] layoutAttrs = new int[]{16842931, 2130969203, 2130969204, 2130969205, 2130969253, 2130969263, 2130969264};
}
