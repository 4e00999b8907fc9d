/*
 * Delegates every step to leanback's primary control-button presenter, so the playback actions
 * look and behave like the built-in transport buttons.
 */
package ua.lormelor.androidtv.playback;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.ControlButtonPresenterSelector;
import androidx.leanback.widget.Presenter;

/**
 * Presents the playback actions as leanback's primary control buttons: the icon, or the first
 * label when the action has no icon.
 */
public class ActionPresenter extends Presenter {

    /**
     * One delegate per instance. Holders it creates must be bound, unbound and wired by that same
     * delegate, which every override below does.
     */
    private final Presenter buttonPresenter = new ControlButtonPresenterSelector().getPrimaryPresenter();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return buttonPresenter.onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        buttonPresenter.onBindViewHolder(viewHolder, item);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        buttonPresenter.onUnbindViewHolder(viewHolder);
    }

    @Override
    public void setOnClickListener(ViewHolder viewHolder, View.OnClickListener listener) {
        // The click goes to the focusable button inside the view, not to the view itself.
        buttonPresenter.setOnClickListener(viewHolder, listener);
    }
}
