/*
 * Single-method callback that takes one untyped result.
 */
package app.http;

public abstract class ResultCallback {
    public abstract void onResult(Object obj);
}
