/*
 * Supplies a leanback presenter whose only view is a single-line text field, and passes each edit
 * on as a plain string. The view holder carries no item data, so binding and unbinding do nothing.
 * All behaviour is wired once, when the field is created. The watcher reads the listener field at
 * every edit, so a listener set after the view exists still receives later edits.
 */
package app.tv.cards;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.leanback.widget.Presenter;

import ua.utels.tv.tv.R;

/**
 * Presents the search input; every text change goes to the OnQueryChangeListener.
 */
public class SearchQueryProvider extends Presenter {
    /**
     * Null until set. Edits made while it is null are not queued and are lost.
     */
    private OnQueryChangeListener listener;

    public interface OnQueryChangeListener {
        void onQueryChanged(String text);
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        EditText input = new EditText(parent.getContext());
        input.setHint(R.string.search);
        input.setSingleLine(true);
        input.setMinEms(20);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // Sends the full current text, not the change, so clearing the field sends an
                    // empty string.
                    listener.onQueryChanged(s.toString());
                }
            }
        });
        return new Presenter.ViewHolder(input);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
}
