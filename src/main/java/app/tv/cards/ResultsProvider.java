/*
 * Leanback presenter that shows Channel items as ChannelCard views. It marks a card selected while
 * the card holds focus and fills the card with its channel on each bind.
 */
package app.tv.cards;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import ua.lormelor.androidtv.widget.ChannelCard;
import ua.lormelor.common.models.Channel;

/**
 * Presents channels as ChannelCard views; the card's selector shows while it has focus.
 */
public class ResultsProvider extends Presenter {
    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        ChannelCard card = new ChannelCard(parent.getContext());
        // The listener is set once per created card, so recycled cards keep the focus-driven
        // selection without it being set again on bind.
        card.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                ((ChannelCard) view).setIsSelected(hasFocus);
            }
        });
        return new Presenter.ViewHolder(card);
    }

    /**
     * Items must be Channel instances; any other type throws ClassCastException here.
     */
    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ((ChannelCard) viewHolder.view).setChannel((Channel) item);
    }

    /**
     * Nothing is cleared on unbind, so a recycled card keeps its previous channel until the next
     * onBindViewHolder.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
}
