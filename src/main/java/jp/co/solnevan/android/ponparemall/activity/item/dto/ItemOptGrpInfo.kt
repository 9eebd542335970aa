/*
 * Serializable DTO holding a product option's group ID and group counter; both fields are nullable
 * and start as null.
 */
package jp.co.solnevan.android.ponparemall.activity.item.dto

import java.io.Serializable

/**
 * <pre>
 * 商品のオプション情報DTO.
 * </pre>
 */
class ItemOptGrpInfo : Serializable {
    /**
     * オプショングループID
     */
    var itemOptGrpId: String? = null
    /**
     * オプショングループカウンター
     */
    var itemOptSubNo: String? = null

    companion object {
        /**
         * A fixed version ID keeps serialized instances compatible while the field set is
         * unchanged.
         */
        private const val serialVersionUID = 1L
    }
}
