package app.tv.controls

import android.content.Context
import ua.utels.tv.tv.R

/**
 * App specific action for fast forward with enable/disable bg.
 */
class FastForwardAction(context: Context)
    : ToggleAction(context, R.id.action_forward, R.drawable.ic_fast_forward)
