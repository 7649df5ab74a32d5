/*
 * Single-method interface for code that maps one string to another.
 */
package app.http;

public interface StringTransform {
    String transform(String s);
}
