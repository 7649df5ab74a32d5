package app.core;

/** The app's component singleton; callers touch INSTANCE to load the class. */
public final class AppComponents {
    public static final AppComponents INSTANCE = new AppComponents();

    private AppComponents() {
    }
}
