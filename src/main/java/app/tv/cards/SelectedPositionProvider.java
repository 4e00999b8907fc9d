package app.tv.cards;

/**
 * Supplies the item index SelectableGridPresenter selects when its row becomes selected.
 */
public interface SelectedPositionProvider {
    int getSelectedPosition();
}
