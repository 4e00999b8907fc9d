/*
 * Extends leanback's transport row with key-driven seeking, height reports and time labels.
 * createRowViewHolder stores the row's progress bar, time views and docks in fields, so the
 * presenter tracks only the most recently created row. setProgress, reset and setProgressColor
 * then act on those views. Key presses on the progress bar and layout changes of the row go to one
 * ControlsListener, and focus moves to the controls dock once the secondary dock first lays out.
 */
package ua.lormelor.androidtv.playback;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.SeekBar;
import androidx.leanback.widget.PlaybackTransportRowPresenter;
import androidx.leanback.widget.RowPresenter;

import logging.Logger;
import ua.utels.tv.tv.R;

public class ControlsRowPresenter extends PlaybackTransportRowPresenter {

    /**
     * Zero until the first layout, so with a listener set the first non-zero height is always
     * reported.
     */
    private int lastHeight = 0;

    private ControlsListener listener;
    /**
     * Set by a seek key press and cleared by the next key release, which reports onSeekReleased. A
     * held key repeats the press callbacks through key repeat.
     */
    private boolean seeking = false;
    /**
     * Kept in fields so values given before the row exists are applied when createRowViewHolder
     * calls initSeekKeyListener.
     */
    private boolean focusable = false;
    private int progressColor = -1;

    private FrameLayout controlsDock;
    private FrameLayout secondaryControlsDock;
    private SeekBar progressBar;
    private TextView totalTimeView;
    private TextView separateTimeView;
    private TextView currentTimeView;

    /**
     * Does nothing until a row exists. createRowViewHolder and setProgressColor both call it, so
     * whichever runs last applies the stored focusability and colour.
     */
    @SuppressLint("RestrictedApi")
    private void initSeekKeyListener() {
        if (progressBar == null) {
            return;
        }
        progressBar.setFocusable(focusable);
        progressBar.setProgressColor(progressColor);
        progressBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int k, KeyEvent e) {
                if (e.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (k) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                        case KeyEvent.KEYCODE_MINUS:
                            seeking = true;
                            if (listener != null) {
                                listener.onRewindPressed();
                            }
                            // Returning true consumes the key, so the seek bar neither moves
                            // itself nor passes focus on. Other keys return false and keep their
                            // default handling, such as moving focus up or down.
                            return true;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        case KeyEvent.KEYCODE_PLUS:
                            seeking = true;
                            if (listener != null) {
                                listener.onFastForwardPressed();
                            }
                            return true;
                    }
                } else if (e.getAction() == KeyEvent.ACTION_UP) {
                    // Any key's release ends the seek, not only the key that began it.
                    if (seeking) {
                        if (listener != null) {
                            listener.onSeekReleased();
                        }
                        seeking = false;
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Needs the time views found by createRowViewHolder.
     */
    private void hideTimeViews() {
        totalTimeView.setVisibility(View.GONE);
        separateTimeView.setVisibility(View.GONE);
        currentTimeView.setVisibility(View.GONE);
    }

    private void showTimeViews() {
        totalTimeView.setVisibility(View.VISIBLE);
        separateTimeView.setVisibility(View.VISIBLE);
        currentTimeView.setVisibility(View.VISIBLE);
        totalTimeView.setAlpha(1f);
        currentTimeView.setAlpha(1f);
        separateTimeView.setAlpha(1f);
    }

    /**
     * Before the secondary dock's first layout, controlsDock is null and this does nothing.
     */
    void reset() {
        if (controlsDock != null) {
            controlsDock.requestFocus();
        }
    }

    void setControlsListener(final ControlsRowPresenter.ControlsListener listener) {
        this.listener = listener;
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        RowPresenter.ViewHolder vh = super.createRowViewHolder(parent);
        progressBar = vh.view.findViewById(R.id.playback_progress);
        totalTimeView = vh.view.findViewById(R.id.total_time);
        separateTimeView = vh.view.findViewById(R.id.separate_time);
        currentTimeView = vh.view.findViewById(R.id.current_time);
        initSeekKeyListener();

        // Fires on every layout, and the comparison with lastHeight reports only real height
        // changes. lastHeight is updated even with no listener, so a listener set later hears only
        // the next change.
        vh.view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = bottom - top;
                if (height != lastHeight) {
                    lastHeight = height;
                    if (listener != null) {
                        Logger.log("onHeightChanged %s", height);
                        listener.onHeightChanged(lastHeight);
                    }
                }
            }
        });

        FrameLayout primaryControlsDock = vh.view.findViewById(R.id.controls_dock);
        secondaryControlsDock = vh.view.findViewById(R.id.secondary_controls_dock);
        // A one-element array, because the anonymous listener cannot assign a captured local. It
        // limits the focus move to this dock's first layout.
        final boolean[] controlsSecondary = {false};

        // The focus target is only known once the secondary dock has been laid out
        secondaryControlsDock.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (!controlsSecondary[0]) {
                    controlsSecondary[0] = true;
                    // Expects the dock's first child to be a LinearLayout whose second child is a
                    // FrameLayout. Any other layout fails the casts.
                    LinearLayout l = (LinearLayout) secondaryControlsDock.getChildAt(0);
                    controlsDock = (FrameLayout) l.getChildAt(1);
                    reset();
                }
            }
        });
        return vh;
    }

    void setProgress(Long duration, Long position) {
        // A duration of zero or less hides all three labels.
        if (duration > 0) {
            showTimeViews();
            // Integer division drops the milliseconds: 3,725,000 ms gives 3725 s, shown as
            // 1:02:05. Hours are not capped at 24.
            int totalDurationS = (int) (duration / 1000);
            String total = String.format("%d:%02d:%02d",
                    totalDurationS / 3600,
                    (totalDurationS % 3600) / 60,
                    (totalDurationS % 60));
            totalTimeView.setText(total);

            int positionS = (int) (position / 1000);
            String current = String.format("%d:%02d:%02d",
                    positionS / 3600,
                    (positionS % 3600) / 60,
                    (positionS % 60));
            currentTimeView.setText(current);
        } else {
            hideTimeViews();
        }
    }

    public void setProgressColor(Boolean focusable, int progressColor) {
        this.focusable = focusable;
        this.progressColor = progressColor;
        initSeekKeyListener();
    }

    interface ControlsListener {
        void onFastForwardPressed();

        void onRewindPressed();

        void onSeekReleased();

        void onHeightChanged(int height);
    }
}
