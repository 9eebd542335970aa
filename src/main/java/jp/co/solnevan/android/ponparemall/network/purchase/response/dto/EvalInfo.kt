package jp.co.solnevan.android.ponparemall.network.purchase.response.dto

/**
 * Json から Object にするためのクラス
 */
data class EvalInfo(var evalItemId: String? = null,
                    var evalItemName: String? = null,
                    var evaluateValue: String? = null) {
}
