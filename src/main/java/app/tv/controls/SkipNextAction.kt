package app.tv.controls

import android.content.Context
import ua.utels.tv.tv.R

/**
 * App specific action for skip next with enable/disable bg.
 */
class SkipNextAction(context: Context)
    : ToggleAction(context, R.id.action_next, R.drawable.ic_skip_next)
