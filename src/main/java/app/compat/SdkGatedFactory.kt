@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.compat

import kotlin.internal.PlatformImplementations
import kotlin.random.jdk8.PlatformThreadLocalRandom
import kotlin.random.Random

open class SdkGatedFactory : PlatformImplementations() {

    /**
     * @return `true` if the current SDK version is unknown or at least
     * [apiLevel], `false` otherwise.
     */
    private fun isApiAtLeast(apiLevel: Int): Boolean {
        // An unknown SDK version is treated as new enough.
        val currentVersion: Int = SdkVersion.SDK_INT ?: return true
        return currentVersion >= apiLevel
    }

    override fun defaultPlatformRandom(): Random {
        return if (isApiAtLeast(34)) {
            PlatformThreadLocalRandom()
        } else {
            super.defaultPlatformRandom()
        }
    }

    /** Isolated access to the Android SDK version. */
    private object SdkVersion {
        val SDK_INT: Int? = try {
            // Reflection lets this run where android.os.Build is absent, which yields null.
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null) as? Int
        } catch (ignored: Throwable) {
            // Zero or negative versions also count as unknown.
            null
        }?.takeIf { it > 0 }
    }
}
