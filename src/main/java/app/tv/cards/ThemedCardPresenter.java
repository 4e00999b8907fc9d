package app.tv.cards;

import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.leanback.widget.ImageCardView;

/**
 * Builds ImageCardView cards from a context wrapped in the given theme, so the theme's card style
 * applies to every card it creates.
 */
public abstract class ThemedCardPresenter extends BaseCardPresenter<ImageCardView> {
    public ThemedCardPresenter(Context context, int themeResId) {
        super(new ContextThemeWrapper(context, themeResId));
    }

    @Override
    protected ImageCardView createCardView() {
        return new ImageCardView(getContext());
    }
}
