/*
 * Immutable holder for one object reference.
 */
package app.http;

public final class ValueHolder {
    public final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }
}
