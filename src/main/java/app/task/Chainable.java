/*
 * Declares attaching a tab update task and returning a Chain for further attachments.
 */
package app.task;

import app.ui.TabUpdateTask;

public interface Chainable {
    Chain attach(TabUpdateTask task);
}
