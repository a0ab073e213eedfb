/*
 * Builds the typography screen: a font preview and a picker row that opens the system content
 * chooser. In onActivityResult the picked file's path and name are stored first, then the summary
 * is redrawn from them and the preview re-applies the typeface. Results with other request codes
 * only reach super.
 */
package projekt.launcher.fragments.theming;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.Preference;

import java.io.File;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.fragments.base.BasePreferenceFragmentCompat;
import projekt.launcher.utils.FileUtils;
import projekt.launcher.utils.TypefaceHelper;
import projekt.launcher.views.FontViewPreference;

/**
 * The typography screen. TypefaceHelper loads the custom font from the file path stored in
 * pref_font_path, so a picked font file is stored by its path, with its file name in
 * pref_font_name for the summary. The text style is a ListPreference, kept as a string.
 */
public class TypographyFragment extends BasePreferenceFragmentCompat {

    /** Request code of the font file chooser. */
    public static final int PICK_FONT_REQUEST = 15726;

    /**
     * Both are looked up in onCreatePreferences; updateFontSummary and onActivityResult use them,
     * so they need it to have run.
     */
    public Preference fontPicker;
    public FontViewPreference fontPreview;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.typography_preferences);

        fontPreview = (FontViewPreference) findPreference("pref_font_preview");
        fontPicker = findPreference("pref_font_path");
        // Shows what is already stored before any pick.
        updateFontSummary();
        fontPicker.setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(intent, PICK_FONT_REQUEST);
            return true;
        });
    }

    /**
     * Names the chosen font, or the system default when none is stored. Loading it first lets
     * TypefaceHelper forget a font file that has gone.
     */
    public void updateFontSummary() {
        // An empty stored path means no custom font, so nothing is loaded.
        String path = App.getPrefs().getString("pref_font_path", "");
        if (!path.isEmpty()) TypefaceHelper.loadTypeface(getContext(), path, true);
        fontPicker.setSummary(App.getPrefs().getString("pref_font_name",
                getString(R.string.typography_font_default)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other requests and results without a URI change nothing.
        if (requestCode != PICK_FONT_REQUEST || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // As for picked backups: the file path behind the URI, else the URI's own path.
        String path = FileUtils.getPathFromUri(getContext(), uri);
        if (TextUtils.isEmpty(path)) {
            path = uri.getPath();
        }
        // With neither a file path nor a URI path, nothing is stored.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Path and name go in one edit; the name is the path's last part, so
        // /sdcard/Fonts/Lato.ttf stores Lato.ttf.
        App.getPrefs().edit()
                .putString("pref_font_path", path)
                .putString("pref_font_name", new File(path).getName())
                .apply();
        // Called after the edit, because apply() updates the in-memory preferences at once and the
        // summary reads the new name.
        updateFontSummary();
        fontPreview.applyPreviewTypeface(getContext());
    }
}
