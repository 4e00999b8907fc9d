/*
 * Requests a set of runtime permissions and reports each permission's grant state as a map keyed
 * by permission name. The caller first tries getSynchronousResult. If every permission is already
 * granted, that answers without an intent. Otherwise createIntent builds the request intent
 * carrying the permission array, and parseResult later turns the returned permission and
 * grant-result arrays into the map.
 */
package app.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.contract.ActivityResultContract.SynchronousResult

/**
 * An [ActivityResultContract] to request
 * multiple permissions, and retrieve the result of whether the permissions
 * were granted or not as a map.
 */
class RequestMultiplePermissions :
    ActivityResultContract<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>() {

    companion object {
        /**
         * The action and extra keys are plain strings, so parseResult must read the permission
         * array back under the same extra key written here.
         */
        fun createIntent(input: Array<String>) =
            Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
    }

    override fun createIntent(context: Context, input: Array<String>): Intent {
        return Companion.createIntent(input)
    }

    override fun getSynchronousResult(
        context: Context,
        input: Array<String>
    ): SynchronousResult<Map<String, Boolean>>? {
        // An empty request needs no round trip and yields an empty map.
        if (input.isEmpty()) {
            return SynchronousResult(emptyMap())
        }
        var allPermissionsGranted = true
        // Stops at the first permission not yet granted; returning null then tells the caller to
        // launch the intent, since no partial answer is built here.
        for (permission in input) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                allPermissionsGranted = false
                break
            }
        }
        if (allPermissionsGranted) {
            // Short circuit if all permissions are already granted
            // by returning a map of permissions to granted
            val result = input.associate { it to true }
            return SynchronousResult(result)
        }
        return null
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
        // A non-OK result code or a missing intent gives an empty map, not a map of denials.
        if (resultCode != Activity.RESULT_OK) {
            return emptyMap()
        }
        if (intent == null) {
            return emptyMap()
        }
        val permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
        // zip pairs entries by position and stops at the shorter array, so 3 permissions with 2
        // grant results give a 2-entry map; a repeated permission keeps its last value in toMap.
        return if (grantResults == null || permissions == null) {
            emptyMap()
        } else permissions.filterNotNull().zip(
            grantResults.map {
                it == PackageManager.PERMISSION_GRANTED
            }
        ).toMap()
    }
}
