package app.tv.controls

import android.content.Context
import ua.utels.tv.tv.R

/**
 * App specific action for rewind with enable/disable bg.
 */
class RewindAction(context: Context)
    : ToggleAction(context, R.id.action_rewind, R.drawable.ic_fast_rewind)
