/*
 * Holds nullable item and shop strings and an integer position defaulting to zero.
 */
package jp.co.solnevan.android.ponparemall.ui.holder

class DataHolder {
    var itemManageId: String? = null
    var shopUrl: String? = null
    var shopId: String? = null
    var itemId: String? = null
    var iUrl: String? = null
    var position : Int = 0

}
