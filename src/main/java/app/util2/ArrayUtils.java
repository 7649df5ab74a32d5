/*
 * Copies the elements from startIndex up to, but not including, endIndex of one array into another
 * at destinationOffset, after null checks on both arrays.
 */
package app.util2;

import app.checks.NullChecks;

public abstract class ArrayUtils
{
    public static final void copyRange(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex)
    {
        NullChecks.checkParameter(source, "<this>");
        NullChecks.checkParameter(destination, "destination");
        // System.arraycopy throws if endIndex is below startIndex or if either range leaves its
        // array.
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }
}
