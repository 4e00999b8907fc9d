package app.tv.controls

import android.content.Context
import ua.utels.tv.tv.R

/**
 * App specific action for settings with enable/disable bg.
 */
class SettingsAction(context: Context)
    : ToggleAction(context, R.id.action_video_settings, R.drawable.ic_settings)
