package app.tv.cards;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

/**
 * Adapts Leanback's Presenter to a card view type T. View holders wrap the card from
 * createCardView, and binding and unbinding cast the holder's view back to T before calling the
 * subclass hooks. Because the three callbacks are final, subclasses can only customise the card
 * through those hooks.
 */
public abstract class BaseCardPresenter<T extends BaseCardView> extends Presenter {
    private final Context context;

    public BaseCardPresenter(Context context) {
        this.context = context;
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object data) {
        // The cast is unchecked; it holds because every holder comes from onCreateViewHolder.
        onBindData(data, (T) viewHolder.view);
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        T card = createCardView();
        return new Presenter.ViewHolder(card);
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        onUnbindData((T) viewHolder.view);
    }

    public Context getContext() {
        return context;
    }

    public abstract void onBindData(Object data, T card);

    protected abstract T createCardView();

    /**
     * Does nothing by default; override it to release what onBindData set up.
     */
    public void onUnbindData(T card) {
    }
}
