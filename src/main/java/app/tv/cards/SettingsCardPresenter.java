package app.tv.cards;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.leanback.widget.ImageCardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import ua.utels.tv.tv.R;

/**
 * Shows CardData as circular icon cards themed by SettingsCardTheme, with title and subtitle text.
 * Each card's image view gets a focus background that starts invisible and fades in over 200 ms
 * when the card gains focus and out when it loses it.
 */
public class SettingsCardPresenter extends ThemedCardPresenter {
    public SettingsCardPresenter(Context context) {
        super(context, R.style.SettingsCardTheme);
    }

    // Fades the focus highlight in or out unless it is already at the target alpha
    private void animateAlpha(final Drawable drawable, boolean visible) {
        if (visible) {
            if (drawable.getAlpha() != 255) {
                // The animation always starts from 0 or 255, so losing focus halfway through a
                // fade-in at alpha 120 jumps the background to 255 before fading it out.
                ObjectAnimator.ofInt(drawable, "alpha", 0, 255).setDuration(200L).start();
            }
        } else if (drawable.getAlpha() != 0) {
            ObjectAnimator.ofInt(drawable, "alpha", 255, 0).setDuration(200L).start();
        }
    }

    @Override
    protected ImageCardView createCardView() {
        final ImageCardView cardView = super.createCardView();
        final ImageView mainImageView = cardView.getMainImageView();
        mainImageView.setBackgroundResource(R.drawable.icon_focused);
        // Hidden until the first focus change so unfocused cards show no highlight.
        mainImageView.getBackground().setAlpha(0);
        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                SettingsCardPresenter.this.animateAlpha(mainImageView.getBackground(), hasFocus);
            }
        });
        return cardView;
    }

    @Override
    public void onBindData(Object item, ImageCardView cardView) {
        CardData cardData = (CardData) item;
        if (cardData != null) {
            // The CardData is stored as the view tag so code holding the card view can read it
            // back.
            cardView.setTag(cardData);
            cardView.setTitleText(cardData.getTitle());
            cardView.setContentText(cardData.getSubtitle());
            if (cardData.getPlaceholderResId() > 0) {
                // circleCrop crops the loaded image or the error drawable into a circle.
                Glide.with(getContext()).load(cardData.getImageUrl()).error(cardData.getPlaceholderResId()).apply(new RequestOptions().circleCrop()).into(cardView.getMainImageView());
            }
        }
    }
}
