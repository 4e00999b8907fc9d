package app.tv.cards;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ListRowView;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.u0_2;

import connection.Utils;

/**
 * A list row whose grid jumps back to a provided position whenever the row becomes selected.
 */
public class SelectableGridPresenter extends ListRowPresenter {
    private u0_2 adapter;
    private Context context;
    private SelectedPositionProvider selectionProvider;

    @Override
    public boolean T() {
        return false;
    }

    public SelectableGridPresenter(SelectedPositionProvider selectedPositionProvider, Context context) {
        super(1);
        this.selectionProvider = selectedPositionProvider;
        this.context = context;
        b0(false);
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup viewGroup) {
        RowPresenter.ViewHolder viewHolder = super.createRowViewHolder(viewGroup);
        viewHolder.k(this.adapter);
        ListRowView rowView = (ListRowView) viewHolder.view;
        BaseGridView gridView = rowView.getGridView();
        // Values are converted from dp. The negative top padding pulls the grid up by 36dp.
        rowView.setPadding(Utils.dpToPx(this.context, 56), Utils.dpToPx(this.context, -36), 0, 0);
        gridView.setHorizontalSpacing(Utils.dpToPx(this.context, 12));
        gridView.setWindowAlignment(3);
        return viewHolder;
    }

    @Override
    protected void w(RowPresenter.ViewHolder viewHolder) {
        super.w(viewHolder);
    }

    /**
     * With no provider, the grid keeps its own selection. The restore runs only after the
     * superclass has handled the selection change.
     */
    @Override
    protected void z(RowPresenter.ViewHolder viewHolder, boolean selected) {
        super.z(viewHolder, selected);
        if (selected && this.selectionProvider != null) {
            int selectedPosition = this.selectionProvider.getSelectedPosition();
            ((ListRowPresenter.ViewHolder) viewHolder).o().setSelectedPosition(selectedPosition);
        }
    }
}
