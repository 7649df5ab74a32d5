package app.util;

/** A value that has been produced; the value itself may be null. */
public final class CachedValue {
    public final Object value;

    public CachedValue(Object value) {
        this.value = value;
    }
}
