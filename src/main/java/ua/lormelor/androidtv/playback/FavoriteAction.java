package ua.lormelor.androidtv.playback;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.leanback.widget.b1_2;

import ua.utels.tv.tv.R;

public class FavoriteAction extends b1_2.a_2 {
    public FavoriteAction(Context context) {
        super(R.id.action_favorite);
        Drawable[] drawables = new Drawable[]{
                context.getDrawable(R.drawable.ic_star),
                context.getDrawable(R.drawable.ic_star_border)
        };
        k(drawables);
        String[] labels = new String[]{
                context.getString(R.string.action_video_scale_type_original),
                context.getString(R.string.action_video_scale_type_fill)
        };
        m(labels);
    }
}
