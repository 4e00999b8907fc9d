package app.tv.controls

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.leanback.widget.PlaybackControlsRow.MultiAction

/**
 * App specific action for options that supports two states, enabled/disabled.
 * Will render the icon as is when enabled and with 50% opacity when disabled.
 */
open class ToggleAction(
    context: Context,
    id: Int,
    iconRes: Int
) : MultiAction(id) {

    private var on = true

    val isOn: Boolean
        get() = on

    init {

        val drawables = arrayOfNulls<Drawable>(2)
        drawables[0] = ContextCompat.getDrawable(context, iconRes)
        // The copy is mutated so that its alpha change does not reach other drawables made from
        // the same resource.
        drawables[1] = drawables[0]?.constantState?.newDrawable()?.mutate()
        // Alpha 50 of 255 gives about 20% opacity.
        drawables[1]?.alpha = 50
        setDrawables(drawables)
        index = 0
    }

    /**
     * The on field is set together with the index, because isOn reads the field, not the index.
     */
    fun setOn(on: Boolean) {
        this.on = on
        setIndex(if (on) 0 else 1)
    }

    private companion object
}
