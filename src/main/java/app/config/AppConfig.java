package app.config;

/** Configuration state; callers read it to load the class. */
public final class AppConfig {
    public static int STATE;

    private AppConfig() {
    }
}
