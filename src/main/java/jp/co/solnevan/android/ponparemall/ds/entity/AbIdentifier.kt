package jp.co.solnevan.android.ponparemall.ds.entity

import java.io.Serializable

/**
 * One row of the AB table (AbIdentifierColumns): which A/B test a screen or action reports, and
 * the eVars it is reported in.
 */
data class AbIdentifier(
    /** AB_IDENTIFIER: テストID */
    var identifier: String? = null,
    /** SC_CHANNEL */
    var channel: String? = null,
    /** SC_SCREEN_ID */
    var screenId: String? = null,
    /** SC_ACTION */
    var action: String? = null,
    /** AB_E_VAR_IDENTIFIER: テストIDを入れるeVar */
    var eVarIdentifier: String? = null,
    /** AB_E_VAR_CASE: テストケースを入れるeVar */
    var eVarCase: String? = null
) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
