/*
 * Strips a trailing "-production" from the build's version name and leaves other names unchanged.
 */
package app.evrinor.incase.utilities.version

import app.evrinor.incase.BuildConfig

object VersionUtils {

    private const val PRODUCTION_SUFFIX = "-production"

    fun getVersionNameWithoutProductionSuffix(): String {
        var versionName = BuildConfig.VERSION_NAME
        if (versionName.endsWith(PRODUCTION_SUFFIX)) {
            // Drops the suffix's 11 characters from the end.
            versionName = versionName.substring(0, versionName.length - PRODUCTION_SUFFIX.length)
        }
        return versionName
    }
}
