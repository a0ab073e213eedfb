/*
 * Change listener that passes each preference change to the static Dock.updateDockStyleDependents,
 * together with a Dock instance, two preferences, two switches, a seekbar and a blur flag captured
 * at construction. Unlike the other dock listeners, it returns that method's result, so whether
 * the new value is kept is decided there rather than in this class.
 */
package app.layout.pages;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import projekt.launcher.fragments.layout.pages.Dock;
import projekt.launcher.views.SeekbarExpandedPreference;

/**
 * Keeps the dock page, its dependent preferences, the switches, the seekbar and the
 * blur-unsupported flag fixed at construction, so a style change can update them.
 */
public final class DockChangeListener implements Preference.OnPreferenceChangeListener {
    /**
     * The Dock instance is passed in explicitly as the first argument, because the method it is
     * given to is static.
     */
    private final Dock dock;
    private final Preference firstPreference;
    private final Preference secondPreference;
    private final SwitchPreference switchPreference;
    /**
     * This flag is copied once at construction. A later change in blur support is not seen until a
     * new listener is built.
     */
    private final boolean blurUnsupported;
    private final SwitchPreference secondSwitch;
    private final SeekbarExpandedPreference seekbar;

    public DockChangeListener(Dock dock, Preference firstPreference, Preference secondPreference,
                              SwitchPreference switchPreference, boolean blurUnsupported,
                              SwitchPreference secondSwitch, SeekbarExpandedPreference seekbar) {
        this.dock = dock;
        this.firstPreference = firstPreference;
        this.secondPreference = secondPreference;
        this.switchPreference = switchPreference;
        this.blurUnsupported = blurUnsupported;
        this.secondSwitch = secondSwitch;
        this.seekbar = seekbar;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning the result makes the called method the judge of the change: true lets the
        // preference store newValue, and false rejects it.
        return Dock.updateDockStyleDependents(dock, firstPreference, secondPreference, switchPreference,
                blurUnsupported, secondSwitch, seekbar, preference, newValue);
    }
}
