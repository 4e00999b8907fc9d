package app.tv.cards;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

/**
 * A ListRow built from a header item and an adapter, which passes its CardRow to setCardRow after
 * the superclass is set up.
 */
public class CardRowPresenter extends ListRow {
    public CardRowPresenter(HeaderItem headerItem, ObjectAdapter adapter, CardRow cardRow) {
        super(headerItem, adapter);
        setCardRow(cardRow);
    }

    public void setCardRow(CardRow cardRow) {
    }
}
