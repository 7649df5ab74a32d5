/*
 * Declares a host that exposes a chainable and accepts an arbitrary value.
 */
package app.task;

public interface TaskHost {
    Chainable getChainable();
    void accept(Object value);
}
