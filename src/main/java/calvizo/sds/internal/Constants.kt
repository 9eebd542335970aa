/*
 * Holds the API version, log tag, fallback server URL and manifest meta-data key shared across the
 * SDK.
 */
package calvizo.sds.internal

internal object Constants {
    const val API_VERSION = "1.0"
    const val TAG = "R2Sds"
    internal const val DEFAULT_SERVER_URL = "https://dev.sds.example/sds-api/"
    internal const val META_SDS_SERVER_URL_KEY = "R2_SDS_SERVER_URL"
}
