/*
 * Play/pause control with four icon slots: pause at 0, play at 1, and copies of pause and play at
 * alpha 50 of 255 at 2 and 3. showPlay, showPause and dim each set the index and the playing flag
 * together, so isPlaying follows the last call.
 */
package app.tv.controls

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.leanback.widget.PlaybackControlsRow.MultiAction
import ua.utels.tv.tv.R

/**
 * App specific action for playback play/pause which supports four drawable states: pause, play
 * and a dimmed version of each.
 */
class PlayPauseAction(context: Context) : MultiAction(R.id.action_play_pause) {

    private var playing = true

    init {
        val drawables = arrayOfNulls<Drawable>(4)
        drawables[1] = ContextCompat.getDrawable(context, R.drawable.ic_play)
        drawables[0] = ContextCompat.getDrawable(context, R.drawable.ic_pause)
        // The copies are mutated so lowering their alpha does not fade the original play and pause
        // drawables.
        drawables[3] = drawables[1]?.constantState?.newDrawable()?.mutate()
        drawables[3]?.alpha = 50
        drawables[2] = drawables[0]?.constantState?.newDrawable()?.mutate()
        drawables[2]?.alpha = 50
        setDrawables(drawables)

        index = 0
    }

    fun isPlaying(): Boolean {
        return playing
    }

    fun showPlay() {
        setIndex(1)
        playing = false
    }

    fun showPause() {
        setIndex(0)
        playing = true
    }

    /**
     * Shows the faded pause icon and counts as not playing.
     */
    fun dim() {
        setIndex(2)
        playing = false
    }

    private companion object
}
