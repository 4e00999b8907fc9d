/*
 * Adds nothing to RowHeaderPresenter, so header rows are built, bound and focused exactly as
 * leanback does.
 */
package cards;

import android.content.Context;

import androidx.leanback.widget.RowHeaderPresenter;

/**
 * Presents a side-menu header row (profile, search, a channel category) by its header item's name.
 * Its view holders are RowHeaderPresenter.ViewHolder, as the headers fragment expects.
 */
public class CardPresenter extends RowHeaderPresenter {

    public CardPresenter(Context context) {
    }
}
