package app.compat

import factory.RandomFactory
import random.ThreadLocalRandomSource
import generator.RandomGenerator

open class SdkGatedFactory : RandomFactory() {

    /**
     * @return `true` if the current SDK version is unknown or at least
     * [apiLevel], `false` otherwise.
     */
    private fun isApiAtLeast(apiLevel: Int): Boolean {
        // An unknown SDK version is treated as new enough.
        val currentVersion: Int = SdkVersion.SDK_INT ?: return true
        return currentVersion >= apiLevel
    }

    override fun createSource(): RandomGenerator {
        return if (isApiAtLeast(34)) {
            ThreadLocalRandomSource()
        } else {
            super.createSource()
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
