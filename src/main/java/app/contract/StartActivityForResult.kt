package app.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult

/**
 * An [ActivityResultContract] that takes an [Intent] as input and returns an [ActivityResult]
 * containing the resulting [resultCode][androidx.activity.result.ActivityResult.resultCode] and
 * [resulting data][androidx.activity.result.ActivityResult.data] [Intent].
 */
class StartActivityForResult : ActivityResultContract<Intent, ActivityResult>() {

    /**
     * The result code and data are passed through without parsing.
     */
    override fun parseResult(resultCode: Int, intent: Intent?) =
        ActivityResult(resultCode, intent)

    /**
     * The caller's intent is launched unchanged.
     */
    override fun createIntent(context: Context, input: Intent) =
        input

    companion object
}
