package app.favicon;

/** Database holder. */
public abstract class DatabaseHolder {

    /** History database. */
    public static final HistoryDatabase database = new HistoryDatabase();

}
