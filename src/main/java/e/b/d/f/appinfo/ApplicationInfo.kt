/*
 * Immutable value of language, application id and version, with a toString listing all three.
 */
package e.b.d.f.appinfo

data class ApplicationInfo(
        val language: String,
        val applicationId: String,
        val version: String
) {
    override fun toString(): String {
        return "ApplicationInfo(language=$language, applicationId=$applicationId, version=$version)"
    }
}
