package app.task;

/**
 * Chainable whose attach returns another Chain, so attachments can be chained.
 */
public interface Chain extends Chainable {}
