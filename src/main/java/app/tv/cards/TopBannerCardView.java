package app.tv.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.data.ChannelProvider;
import logging.Logger;
import ua.utels.tv.tv.R;
import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.TopBanner;

/**
 * Shows one TopBanner as a card that is fully transparent until it gains focus. bindProgram fills
 * in the title, the channel icon and, for type 2 banners, a start-to-stop time range with either a
 * countdown or an on-air marker. Binding the same banner instance again, or null, only recomputes
 * the time text. So repeated binds refresh the countdown without reloading images.
 */
public class TopBannerCardView extends FrameLayout {
    /**
     * The last banner fully bound; compared by reference to decide whether bindProgram does a full
     * bind or only a time refresh.
     */
    private TopBanner program;

    public TopBannerCardView(Context context) {
        super(context, null);
        // The factory is created but never attached to a switcher
        ViewSwitcher.ViewFactory viewFactory = new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return LayoutInflater.from(TopBannerCardView.this.getContext()).inflate(R.layout.top_program_time_textview, null);
            }
        };
        LayoutInflater.from(getContext()).inflate(R.layout.top_program_card, this);
        // Fully transparent until focused, so only the focused banner is visible.
        setAlpha(0.0f);
        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                TopBannerCardView.this.onFocusChanged(view, hasFocus);
            }
        });
        // Needed so the view can receive focus and become visible.
        setFocusable(true);
    }

    private void onFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            setAlpha(1.0f);
        } else {
            setAlpha(0.0f);
        }
    }

    private void bindTimeText(TopBanner topBanner, boolean refresh) {
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(getContext());
        LinearLayout timeContainer = findViewById(R.id.time_container);
        TextView timeView = findViewById(R.id.time);
        TextView startEndView = findViewById(R.id.program_start_end);
        LinearLayout onAirView = findViewById(R.id.on_air);
        // Anything other than a non-null type 2 banner hides the whole time block, which is how a
        // null bind clears it.
        if (topBanner == null || timeView == null || topBanner.getType() != 2) {
            timeContainer.setVisibility(View.GONE);
            return;
        }
        timeContainer.setVisibility(View.VISIBLE);
        // Uses the device's time format, so the range follows its 12- or 24-hour setting.
        startEndView.setText(String.format("%s - %s", dateFormat.format(topBanner.getStart()), dateFormat.format(topBanner.getStop())));
        long currentTimeMillis = System.currentTimeMillis();
        String timeText = "";
        if (currentTimeMillis < topBanner.getStart().getTime()) {
            onAirView.setVisibility(View.GONE);
            timeView.setVisibility(View.VISIBLE);
            // With the start 7,500 seconds away, hours is 2 and minutes is 5; hours win, so the
            // text uses the in_hours plural with 2.
            long secondsLeft = (topBanner.getStart().getTime() - currentTimeMillis) / 1000;
            long hours = secondsLeft / 3600;
            long minutes = (secondsLeft % 3600) / 60;
            Logger.log("hours %s, minutes %s", hours, minutes);
            if (hours > 0) {
                timeText = getContext().getResources().getQuantityString(R.plurals.in_hours, (int) hours, (int) hours);
            } else if (minutes > 0) {
                timeText = getContext().getResources().getQuantityString(R.plurals.in_minutes, (int) minutes, (int) minutes);
            }
        } else {
            // Once the start time has passed the on-air marker replaces the countdown; the stop
            // time is not checked here.
            onAirView.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.GONE);
        }
        Logger.log("timeText %s", timeText);
        timeView.setText(timeText);
    }

    public void bindProgram(TopBanner topBanner) {
        // A new non-null banner gets a full bind; the same instance or null falls through to a
        // time refresh only.
        if (topBanner != null && topBanner != this.program) {
            this.program = topBanner;
            ImageView mainImageView = findViewById(R.id.main_image);
            ImageView imageView = findViewById(R.id.channel_icon);
            ((TextView) findViewById(R.id.title)).setText(topBanner.getTitle());
            // Banners that are not type 2 and have no positive channel id get no channel icon and
            // skip the time binding.
            if (this.program.getType() != 2 && this.program.getChannelId() <= 0) {
                imageView.setVisibility(View.GONE);
                return;
            }
            bindTimeText(topBanner, false);
            imageView.setVisibility(View.VISIBLE);
            Channel channelById = ChannelProvider.getChannelById(topBanner.getChannelId());
            // If the channel lookup returns null the icon stays visible but no image is loaded
            // into it.
            if (channelById != null) {
                Glide.with(getContext()).load(channelById.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).centerInside().into(imageView);
            }
            return;
        }
        bindTimeText(topBanner, true);
    }

    public TopBanner getProgram() {
        return this.program;
    }
}
