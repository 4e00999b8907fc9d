package app.tv.controls

import android.content.Context
import ua.utels.tv.tv.R

/**
 * App specific action for video scale with enable/disable bg.
 */
class ScaleAction(context: Context)
    : ToggleAction(context, R.id.action_video_scale, R.drawable.ic_scale)
