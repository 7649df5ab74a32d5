/*
 * Exposes the CoordinatorLayout and CoordinatorLayout_Layout styleable attribute arrays from the
 * androidx library as shared constants.
 */
package app.attrs2;

public abstract class ResourceAttrs {
    public static final int[] colorAttrs = androidx.coordinatorlayout.R.styleable.CoordinatorLayout;
    public static final int[] layoutAttrs = androidx.coordinatorlayout.R.styleable.CoordinatorLayout_Layout;
}
