package app.tv.controls

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.leanback.widget.PlaybackControlsRow.MultiAction
import ua.utels.tv.tv.R

/**
 * App specific action for On Air indicator. Has two different drawable state: Connection good and
 * Connection bad.
 */
class ActionOnAirControl(context: Context)
    : MultiAction(R.id.action_on_air) {

    /**
     * Index 0 is the good-connection drawable, so on means good.
     */
    val isOn: Boolean
        get() = getIndex() == 0

    init {
        // The array order fixes the index meaning that isOn and setOn rely on: 0 is good and 1 is
        // bad.
        val drawables = arrayOfNulls<Drawable>(2)
        drawables[0] = ContextCompat.getDrawable(context, R.drawable.ic_connection_good)
        drawables[1] = ContextCompat.getDrawable(context, R.drawable.ic_connection_bad)
        setDrawables(drawables)
    }

    fun setOn(isOn: Boolean) {
        setIndex(if (isOn) 0 else 1)
    }

    private companion object
}
