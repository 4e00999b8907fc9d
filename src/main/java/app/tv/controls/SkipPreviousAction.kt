package app.tv.controls

import android.content.Context
import ua.utels.tv.tv.R

/**
 * App specific action for skip previous with enable/disable bg.
 */
class SkipPreviousAction(context: Context)
    : ToggleAction(context, R.id.action_skip_previous, R.drawable.ic_skip_previous)
