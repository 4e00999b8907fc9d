/*
 * Holds the list of cards for one row; getCards returns the live list, so callers fill it
 * directly.
 */
package app.tv.cards;

import java.util.ArrayList;
import java.util.List;

public class CardRow {
    private List<CardData> cards = new ArrayList();

    public void setTitle(String title) {
    }

    public void setSelectable(boolean selectable) {
    }

    public void setHeaderVisible(boolean headerVisible) {
    }

    public List<CardData> getCards() {
        return this.cards;
    }
}
