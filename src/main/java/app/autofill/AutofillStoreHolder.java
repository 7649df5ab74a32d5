package app.autofill;

/** The autofill store. */
public abstract class AutofillStoreHolder {
    public static final AutofillStore instance = new AutofillStore();
}
