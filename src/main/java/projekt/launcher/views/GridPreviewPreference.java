/*
 * Displays a text preview of a rows × columns grid in a settings row. Each cell is the same
 * three-character string, cells in a row are joined without a separator, and rows are separated by
 * newlines. setGridSize stores the size and redraws if the row is already bound; every bind draws
 * it again.
 */
package projekt.launcher.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import projekt.launcher.R;

public class GridPreviewPreference extends Preference {

    public PreferenceViewHolder holder;

    /**
     * Both start at 0, which shows an empty preview until setGridSize is called.
     */
    public int rows, columns;

    public GridPreviewPreference(Context context) {
        super(context, null);
    }

    public GridPreviewPreference(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    public GridPreviewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final String buildGridText(int rows, int columns) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < rows; i++) {
            StringBuilder rowStr = new StringBuilder();
            for (int j = 0; j < columns; j++) {
                rowStr.append("\uffed\ufe0f\ufe0f");
            }
            result.append(rowStr);
            // No newline follows the last row. For example, 2 rows and 3 columns give two lines of
            // three cells joined by one newline, and 0 rows give an empty string.
            if (i + 1 != rows) {
                result.append("\n");
            }
        }
        return result.toString();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        this.holder = holder;

        ((TextView) holder.findViewById(R.id.grid_preview))
                .setText(buildGridText(rows, columns));
    }

    /**
     * The size is kept for the next bind. Once a holder exists, the shown text changes too.
     */
    public void setGridSize(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        if (holder != null) {
            ((TextView) holder.findViewById(R.id.grid_preview))
                    .setText(buildGridText(rows, columns));
        }
    }
}
