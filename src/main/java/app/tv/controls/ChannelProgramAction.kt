package app.tv.controls

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.leanback.widget.PlaybackControlsRow.MultiAction
import ua.utels.tv.tv.R

/**
 * App specific action for two step channel/program actions. Has three different drawable state:
 * Channel, Program and Channel without archive
 */
class ChannelProgramAction(context: Context)
    : MultiAction(R.id.action_on_air) {

    init {
        // The array order fixes the index meaning: 0 is channel, 1 is program and 2 is channel
        // without archive.
        val drawables = arrayOfNulls<Drawable>(3)
        drawables[0] = ContextCompat.getDrawable(context, R.drawable.ic_is_chanel)
        drawables[1] = ContextCompat.getDrawable(context, R.drawable.ic_is_program)
        drawables[2] = ContextCompat.getDrawable(context, R.drawable.ic_is_chanel_no_archive)
        setDrawables(drawables)
    }

    /**
     * Index 0 is the channel drawable.
     */
    fun selectChannel() {
        setIndex(0)
    }

    fun selectProgram() {
        setIndex(1)
    }

    private companion object
}
