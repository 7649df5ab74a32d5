package app.speeddial;

/**
 * Told by LinearLayoutForAboutBlank when the device switches between the phone and the tablet
 * layout, so the speed-dial tiles can be laid out for the new column count.
 */
public interface TabletChangeListener {
    void onTabletChanged();
}
