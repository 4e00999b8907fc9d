package app.tv.cards;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ListRowView;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;

import connection.Utils;

/**
 * Lays out a padded horizontal row with small focus zoom and no shadow. Whenever the row becomes
 * selected it moves the selection to the index the SelectedPositionProvider returns, so that item
 * is the one highlighted when focus enters the row. Without a provider the grid keeps its own
 * selection.
 */
public class SelectableGridPresenter extends ListRowPresenter {
    private OnItemViewClickedListener itemClickListener;
    private Context context;
    private SelectedPositionProvider selectionProvider;

    @Override
    public boolean isUsingDefaultShadow() {
        return false;
    }

    public SelectableGridPresenter(SelectedPositionProvider selectedPositionProvider, Context context) {
        super(FocusHighlight.ZOOM_FACTOR_SMALL);
        this.selectionProvider = selectedPositionProvider;
        this.context = context;
        setShadowEnabled(false);
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup viewGroup) {
        RowPresenter.ViewHolder viewHolder = super.createRowViewHolder(viewGroup);
        viewHolder.setOnItemViewClickedListener(this.itemClickListener);
        ListRowView rowView = (ListRowView) viewHolder.view;
        BaseGridView gridView = rowView.getGridView();
        // Left padding of 56 and a negative top padding of -36, both passed through Utils.dpToPx,
        // shift the row right and pull it upward.
        rowView.setPadding(Utils.dpToPx(this.context, 56), Utils.dpToPx(this.context, -36), 0, 0);
        gridView.setHorizontalSpacing(Utils.dpToPx(this.context, 12));
        // WINDOW_ALIGN_BOTH_EDGE keeps the first and last items flush with the row's edges instead
        // of scrolling them to the centre.
        gridView.setWindowAlignment(BaseGridView.WINDOW_ALIGN_BOTH_EDGE);
        return viewHolder;
    }

    @Override
    protected void onRowViewAttachedToWindow(RowPresenter.ViewHolder viewHolder) {
        super.onRowViewAttachedToWindow(viewHolder);
    }

    @Override
    protected void onRowViewSelected(RowPresenter.ViewHolder viewHolder, boolean selected) {
        super.onRowViewSelected(viewHolder, selected);
        // Only gaining selection restores the position; losing it leaves the grid as it is.
        if (selected && this.selectionProvider != null) {
            // The position is read at each selection, so the provider can return a different index
            // each time the row is entered.
            int selectedPosition = this.selectionProvider.getSelectedPosition();
            ((ListRowPresenter.ViewHolder) viewHolder).getGridView().setSelectedPosition(selectedPosition);
        }
    }
}
