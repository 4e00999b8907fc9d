package app.tv.cards;

import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import ua.lormelor.common.models.TopBanner;

/**
 * Creates a TopBannerCardView for each holder and binds TopBanner items to it. Unbinding passes
 * null, which only hides the card's time block and keeps its last banner.
 */
public class TopBannerPresenter extends Presenter {
    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ((TopBannerCardView) viewHolder.view).bindProgram((TopBanner) item);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new Presenter.ViewHolder(new TopBannerCardView(parent.getContext()));
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((TopBannerCardView) viewHolder.view).bindProgram(null);
    }
}
