package app.tv.cards;

import android.content.Context;

import androidx.leanback.widget.ImageCardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ua.utels.tv.tv.R;
import ua.lormelor.common.models.Channel;

/**
 * Shows a Channel as an ImageCardView with the channel's name and banner, themed by
 * ChannelCardTheme. A null item leaves the card as it was.
 */
public class ChannelCardPresenter extends ThemedCardPresenter {
    public ChannelCardPresenter(Context context) {
        super(context, R.style.ChannelCardTheme);
    }

    @Override
    public void onBindData(Object item, ImageCardView cardView) {
        Channel channel = (Channel) item;
        if (channel != null) {
            // The channel is stored as the view tag so code holding the card view can read it
            // back.
            cardView.setTag(channel);
            cardView.setTitleText(channel.getName());
            // Glide shows the placeholder while loading, the fallback when the banner is null and
            // the error image on failure, all the same drawable; DiskCacheStrategy.ALL caches both
            // the source and the resized image.
            Glide.with(getContext()).load(channel.getBanner()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.channel_placeholder).fallback(R.drawable.channel_placeholder).error(R.drawable.channel_placeholder).into(cardView.getMainImageView());
        }
    }
}
