package app.cache;

/**
 * Produces a value on demand (SoftStringCache reloads through it).
 */
public interface ValueSource {
    Object load() throws Exception;
}
