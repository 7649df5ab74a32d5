/*
 * Immutable pair of float x and y coordinates.
 */
package app.http;

public final class Offset {
    public final float x;
    public final float y;

    public Offset(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
