package app.media;

public abstract class Constants {
    /**
     * One shared AppSettings instance is created when Constants loads.
     */
    public static final AppSettings defaultInstance = new AppSettings();
}
