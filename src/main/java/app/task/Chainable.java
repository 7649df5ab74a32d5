package app.task;

public interface Chainable {
    /**
     * Attaches the task and returns a Chain for further attachment.
     */
    Chain attach(TabUpdateTask task);
}
