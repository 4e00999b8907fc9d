/*
 * Defines a two-state favourite toggle for the leanback playback controls row, identified by
 * R.id.action_favorite.
 */
package ua.lormelor.androidtv.playback;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.leanback.widget.PlaybackControlsRow;

import ua.utels.tv.tv.R;

public class FavoriteAction extends PlaybackControlsRow.MultiAction {
    public FavoriteAction(Context context) {
        super(R.id.action_favorite);
        // Drawables and labels pair up by index. Index 0 is the filled star with the remove label,
        // and index 1 is the outlined star with the add label. The MultiAction index selects both
        // at once, so the two arrays must keep the same order.
        Drawable[] drawables = new Drawable[]{
                context.getDrawable(R.drawable.ic_star),
                context.getDrawable(R.drawable.ic_star_border)
        };
        setDrawables(drawables);
        String[] labels = new String[]{
                context.getString(R.string.action_favorite_remove),
                context.getString(R.string.action_favorite_add)
        };
        setLabels(labels);
    }
}
