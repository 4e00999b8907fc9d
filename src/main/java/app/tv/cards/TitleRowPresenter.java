package app.tv.cards;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

/**
 * A ListRow with no header item that passes its CardRow to setCardRow after the superclass is set
 * up.
 */
public class TitleRowPresenter extends ListRow {
    public TitleRowPresenter(ObjectAdapter adapter, CardRow cardRow) {
        super(null, adapter);
        setCardRow(cardRow);
    }

    public void setCardRow(CardRow cardRow) {
    }
}
