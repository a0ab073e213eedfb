/*
 * Shows sample text in a settings row using the font stored under pref_font_path. Binding stores
 * the holder and queues a task on the launcher model's worker looper. That task loads the typeface
 * off the main thread, then posts the update of four sample TextViews back to the main looper. An
 * empty path shows the system default typeface in normal, italic, bold italic and bold styles.
 */
package projekt.launcher.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;

import androidx.preference.PreferenceViewHolder;

import com.android.launcher3.LauncherModel;
import com.android.launcher3.Utilities;
import com.android.launcher3.util.LooperExecutor;

import projekt.launcher.R;
import projekt.launcher.utils.TypefaceHelper;

public class FontViewPreference extends Preference {

    /**
     * Holder from the latest bind. The background task reads it when it runs, so it is assigned
     * before the task is queued.
     */
    public PreferenceViewHolder holder;

    public FontViewPreference(Context context) {
        super(context, null);
    }

    public FontViewPreference(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    public FontViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        this.holder = holder;

        // The font file is loaded on the worker looper; only the view updates return to the main
        // thread.
        new LooperExecutor(LauncherModel.sWorkerThread.getLooper())
                .execute(new FontBackgroundPreview());
    }

    public void applyPreviewTypeface(Context context) {
        String fontPath = Utilities.getPrefs(context).getString("pref_font_path", "");
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (!fontPath.isEmpty()) {
            final Typeface customFont = TypefaceHelper.loadTypeface(context, fontPath, true);
            // The same loaded typeface goes to all four samples, so any difference in style comes
            // from the font file itself.
            mainHandler.post(() -> {
                ((TextView) holder.findViewById(R.id.text_normal)).setTypeface(customFont);
                ((TextView) holder.findViewById(R.id.text_normal_italics)).setTypeface(customFont);
                ((TextView) holder.findViewById(R.id.text_normal_bold_italics)).setTypeface(customFont);
                ((TextView) holder.findViewById(R.id.text_bold)).setTypeface(customFont);
            });
        } else {
            mainHandler.post(() -> {
                ((TextView) holder.findViewById(R.id.text_normal)).setTypeface(
                        Typeface.DEFAULT);
                ((TextView) holder.findViewById(R.id.text_normal_italics)).setTypeface(
                        Typeface.defaultFromStyle(Typeface.ITALIC));
                ((TextView) holder.findViewById(R.id.text_normal_bold_italics)).setTypeface(
                        Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                ((TextView) holder.findViewById(R.id.text_bold)).setTypeface(
                        Typeface.defaultFromStyle(Typeface.BOLD));
            });
        }
    }

    private class FontBackgroundPreview implements Runnable {
        @Override
        public void run() {
            // Uses the bound view's context to read the preference and load the font.
            applyPreviewTypeface(holder.itemView.getContext());
        }
    }
}
