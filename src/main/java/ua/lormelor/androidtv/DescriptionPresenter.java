/*
 * Leanback presenter that lays out a details title and subtitle. Subclasses supply the text in
 * onBindDescription; binding then sets visibility, line spacing and top margins from dimension
 * resources and measured font metrics. A pre-draw listener shrinks the title's maximum line count
 * until the subtitle fits inside the view. The listener is added on attach or when the title's
 * layout changes, removes itself once the layout fits, and is also removed on detach.
 */
package ua.lormelor.androidtv;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import ua.utels.tv.tv.R;

/**
 * A Presenter that renders a title and a subtitle
 */
public abstract class DescriptionPresenter extends Presenter {

    /**
     * The ViewHolder for the {@link DescriptionPresenter}.
     */
    public static class DescriptionViewHolder extends Presenter.ViewHolder {
        final TextView titleView;
        final TextView subtitleView;
        final ImageView alertIcon;

        /**
         * Adding the ascent, which is negative, turns the baseline dimension into a top margin.
         * Example: a baseline of 50 with ascent -30 gives a margin of 20.
         */
        final int titleBaseline;
        final int underTitleMargin;
        final int titleLineSpacing;
        final int maxTitleLines;
        final Paint.FontMetricsInt titleFontMetrics;
        final Paint.FontMetricsInt subtitleFontMetrics;

        private ViewTreeObserver.OnPreDrawListener preDrawListener;

        public DescriptionViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.details_description_title);
            subtitleView = view.findViewById(R.id.details_description_subtitle);
            alertIcon = view.findViewById(R.id.alert_icon);

            int titleAscent = measureFontMetrics(titleView).ascent;
            titleBaseline = view.getResources().getDimensionPixelSize(
                    R.dimen.lb_details_description_title_baseline) + titleAscent;
            underTitleMargin = view.getResources().getDimensionPixelSize(
                    R.dimen.lb_details_description_under_title_baseline_margin);
            view.getResources().getDimensionPixelSize(
                    R.dimen.lb_details_description_under_subtitle_baseline_margin);
            titleLineSpacing = view.getResources().getDimensionPixelSize(
                    R.dimen.lb_details_description_title_line_spacing);
            // Taken from the inflated layout so each bind can restore it, because the pre-draw
            // listener lowers maxLines.
            maxTitleLines = titleView.getMaxLines();

            titleFontMetrics = measureFontMetrics(titleView);
            subtitleFontMetrics = measureFontMetrics(subtitleView);

            // Any relayout of the title re-arms the fit check, since new text can change its line
            // count.
            titleView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    addPreDrawListener();
                }
            });
        }

        /**
         * Builds metrics from a fresh Paint that uses the view's current text size and typeface.
         */
        private Paint.FontMetricsInt measureFontMetrics(TextView view) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(view.getTextSize());
            paint.setTypeface(view.getTypeface());
            return paint.getFontMetricsInt();
        }

        void addPreDrawListener() {
            // Keeps at most one listener registered per holder.
            if (preDrawListener != null) {
                return;
            }
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // While the visible subtitle's top lies below the height of view, this drops one
                    // title line and cancels the draw, repeating until the subtitle fits or the
                    // title has one line.
                    if (subtitleView.getVisibility() == View.VISIBLE
                            && subtitleView.getTop() > view.getHeight()) {
                        if (titleView.getLineCount() > 1) {
                            // Example: a three-line title becomes capped at two lines. The draw is
                            // cancelled, and the next pre-draw checks again.
                            titleView.setMaxLines(titleView.getLineCount() - 1);
                            return false;
                        }
                    }
                    // Removed once the subtitle fits, so the check does not run on every frame.
                    removePreDrawListener();
                    return true;
                }
            };
            view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }

        void removePreDrawListener() {
            if (preDrawListener != null) {
                view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                preDrawListener = null;
            }
        }

        public TextView getSubtitleView() {
            return subtitleView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public void showAlertIcon() {
            if (alertIcon != null) {
                alertIcon.setVisibility(View.VISIBLE);
            }
        }

        public void hideAlertIcon() {
            if (alertIcon != null) {
                alertIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The cast requires the parent to use margin layout parameters. setLayoutParams then requests
     * a new layout.
     */
    private void setTopMargin(TextView textView, int topMargin) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        lp.topMargin = topMargin;
        textView.setLayoutParams(lp);
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, Object item) {
        DescriptionViewHolder vh = (DescriptionViewHolder) viewHolder;
        // Subclass text is applied first so the emptiness checks below see it.
        onBindDescription(vh, item);
        boolean hasTitle = true;
        if (TextUtils.isEmpty(vh.titleView.getText())) {
            vh.titleView.setVisibility(View.GONE);
            hasTitle = false;
        } else {
            vh.titleView.setVisibility(View.VISIBLE);
            // getLineHeight already includes the current extra spacing, so the result is a net
            // line height equal to titleLineSpacing. Example: a height of 40 that includes 4
            // extra, with a target of 44, gives 44 - 40 + 4 = 8.
            vh.titleView.setLineSpacing(vh.titleLineSpacing - vh.titleView.getLineHeight()
                            + vh.titleView.getLineSpacingExtra(),
                    vh.titleView.getLineSpacingMultiplier());
            vh.titleView.setMaxLines(vh.maxTitleLines);
        }
        // The title margin is applied even when the title is hidden.
        setTopMargin(vh.titleView, vh.titleBaseline);

        if (TextUtils.isEmpty(vh.subtitleView.getText())) {
            vh.subtitleView.setVisibility(View.GONE);
        } else {
            vh.subtitleView.setVisibility(View.VISIBLE);
            if (hasTitle) {
                // Places the subtitle baseline underTitleMargin below the title baseline. Example:
                // 30 + (-20) - 6 = 4.
                setTopMargin(vh.subtitleView, vh.underTitleMargin
                        + vh.subtitleFontMetrics.ascent - vh.titleFontMetrics.descent);
            } else {
                // With no title, the subtitle sits at the top.
                setTopMargin(vh.subtitleView, 0);
            }
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder viewHolder) {
        DescriptionViewHolder vh = (DescriptionViewHolder) viewHolder;
        vh.addPreDrawListener();
        super.onViewAttachedToWindow(viewHolder);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder viewHolder) {
        DescriptionViewHolder vh = (DescriptionViewHolder) viewHolder;
        // Stops the listener from running on a view tree that is no longer attached.
        vh.removePreDrawListener();
        super.onViewDetachedFromWindow(viewHolder);
    }

    @Override
    public final DescriptionViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.channel_details_description, parent, false);
        return new DescriptionViewHolder(view);
    }

    /**
     * Implementations fill the holder's title and subtitle views. Empty text hides the matching
     * view.
     */
    protected abstract void onBindDescription(DescriptionViewHolder vh, Object item);
}
