/*
 * Builds a focusable card from the channel_card layout that shows a channel's banner and a
 * selector overlay. setChannel stores the channel and loads its banner through Glide.
 * setIsSelected shows or hides the overlay.
 */
package ua.lormelor.androidtv.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import ua.utels.tv.tv.R
import ua.lormelor.common.models.Channel

class ChannelCard(context: Context) : FrameLayout(context) {

    private val imageView: ImageView
    private val selectorView: View
    private var channel: Channel? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.channel_card, this, true)

        imageView = findViewById(R.id.image)
        selectorView = findViewById(R.id.selector)

        // Focusable in touch mode too, so the card can take focus from touch as well as from the
        // D-pad.
        isFocusable = true
        isFocusableInTouchMode = true
    }

    private fun loadBanner() {
        // Nothing is loaded until setChannel has stored a channel.
        val c = channel ?: return
        // channel_placeholder is passed to placeholder, fallback and error alike.
        Glide.with(context).load(c.banner)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.channel_placeholder)
                .fallback(R.drawable.channel_placeholder)
                .error(R.drawable.channel_placeholder)
                .into(imageView)
    }

    fun setChannel(channel: Channel) {
        this.channel = channel
        loadBanner()
    }

    fun setIsSelected(isSelected: Boolean) {
        if (isSelected) {
            selectorView.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so the hidden selector takes no layout space.
            selectorView.visibility = View.GONE
        }
    }

}
