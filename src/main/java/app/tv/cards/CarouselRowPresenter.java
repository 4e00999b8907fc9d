/*
 * Presents a horizontal row that advances its selection every 7 seconds and jumps back to the
 * first item after the last. Any selection change, whether from the user or from the timer itself,
 * cancels the pending step and schedules a new one. So once started, the timer keeps running until
 * stopAutoScroll. It has no default shadow and uses the smallest focus zoom.
 */
package app.tv.cards;

import android.os.Handler;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ListRowView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.RowPresenter;
import androidx.recyclerview.widget.RecyclerView;

public class CarouselRowPresenter extends ListRowPresenter {
    /**
     * new Handler() binds to the looper of the thread that builds the presenter, so it must be
     * constructed on a thread with a looper, such as the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Only the grid of the most recently created row is kept, so with several rows the timer
     * drives only the last one.
     */
    private HorizontalGridView gridView;
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            CarouselRowPresenter.this.advanceSelection();
        }
    };

    @Override
    public boolean isUsingDefaultShadow() {
        return false;
    }

    public CarouselRowPresenter() {
        super(FocusHighlight.ZOOM_FACTOR_XSMALL);
        setShadowEnabled(false);
    }

    // Moves to the next item, wrapping around to the first one at the end
    private void advanceSelection() {
        BaseGridView grid = this.gridView;
        if (grid != null) {
            int selectedPosition = grid.getSelectedPosition();
            RecyclerView.Adapter adapter = this.gridView.getAdapter();
            if (adapter != null) {
                int itemCount = adapter.getItemCount();
                // With 3 items and item 2 selected, nextPosition is 3, which is not less than 3,
                // so the selection jumps to 0 without smooth scrolling.
                int nextPosition = selectedPosition + 1;
                if (nextPosition >= itemCount) {
                    this.gridView.setSelectedPosition(0);
                } else {
                    this.gridView.setSelectedPositionSmooth(nextPosition);
                }
            }
        }
    }

    public void stopAutoScroll() {
        this.handler.removeCallbacks(this.autoScrollRunnable);
    }

    public void startAutoScroll() {
        // Does not remove a pending step, so two calls in a row queue two advances; the selection
        // listener calls stopAutoScroll first to avoid that.
        this.handler.postDelayed(this.autoScrollRunnable, 7000L);
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup viewGroup) {
        RowPresenter.ViewHolder viewHolder = super.createRowViewHolder(viewGroup);
        ListRowView rowView = (ListRowView) viewHolder.view;
        // 50 pixels of bottom padding, not dp.
        rowView.setPadding(0, 0, 0, 50);
        this.gridView = rowView.getGridView();
        this.gridView.setWindowAlignment(BaseGridView.WINDOW_ALIGN_NO_EDGE);
        this.gridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView recyclerView, RecyclerView.ViewHolder child, int position, int subposition) {
                // Runs on every selection change, including those made by advanceSelection, and
                // that reschedules the next step.
                super.onChildViewHolderSelected(recyclerView, child, position, subposition);
                CarouselRowPresenter.this.stopAutoScroll();
                CarouselRowPresenter.this.startAutoScroll();
            }

            @Override
            public void onChildViewHolderSelectedAndPositioned(RecyclerView recyclerView, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelectedAndPositioned(recyclerView, child, position, subposition);
            }
        });
        return viewHolder;
    }

    @Override
    protected void onRowViewAttachedToWindow(RowPresenter.ViewHolder viewHolder) {
        super.onRowViewAttachedToWindow(viewHolder);
    }

    @Override
    protected void onRowViewSelected(RowPresenter.ViewHolder viewHolder, boolean selected) {
        super.onRowViewSelected(viewHolder, selected);
    }
}
