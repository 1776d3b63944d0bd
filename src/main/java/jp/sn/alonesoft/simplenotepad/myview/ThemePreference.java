/*
 * Saves a theme as soon as its row is tapped, with no confirm step, and then closes the dialog.
 * The tapped row's position picks the colour at the same index.
 */
package jp.sn.alonesoft.simplenotepad.myview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import jp.sn.alonesoft.simplenotepad.R;

/**
 * The theme setting: a dialog lists the themes (R.array.theme_entries), and the chosen one's
 * primary colour (R.array.theme_colors) is saved as an int, which SharedPreferenceUtil.getTheme
 * reads.
 */
public class ThemePreference extends DialogPreference {

    public ThemePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(android.app.AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // With the positive button removed, the only way to choose a theme is to tap a row.
        builder.setPositiveButton(null, null);
        builder.setItems(R.array.theme_entries, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // theme_entries and theme_colors are read by the same index, so both arrays must
                // list the themes in the same order.
                TypedArray colors = getContext().getResources().obtainTypedArray(R.array.theme_colors);
                int color = ContextCompat.getColor(getContext(), colors.getResourceId(which, 0));
                // The TypedArray is recycled right after its one read.
                colors.recycle();
                // callChangeListener lets a registered listener veto the choice. The colour is
                // saved only when it returns true, and the dialog closes either way.
                if (callChangeListener(color)) {
                    persistInt(color);
                }
                dialog.dismiss();
            }
        });
    }
}
