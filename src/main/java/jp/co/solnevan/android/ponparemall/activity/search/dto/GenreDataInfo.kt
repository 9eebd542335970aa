/*
 * Models one genre as a tree node whose childList nests further genres. Every field defaults, and
 * each node also carries display state for expanding and collapsing.
 */
package jp.co.solnevan.android.ponparemall.activity.search.dto

import jp.co.solnevan.android.ponparemall.enums.AccordionType
import jp.co.solnevan.android.ponparemall.enums.ExpandableStatus

data class GenreDataInfo(
        var id: Long? = 0,
        var genreId: String? = "",
        var genreName: String? = "",
        var genreUrl: String? = "",
        var genreLevel: String? = "",
        var genreOrder: String? = "",
        var parentId: String? = "",
        var isKangensai: String? = "",
        var updated: Long? = 0,

        var childList: List<GenreDataInfo>? = mutableListOf()
) {
    /**
     * These sit outside the constructor, so equals, hashCode, toString and copy ignore them, and a
     * copied node starts COLLAPSED as a GROUP_ITEM again.
     */
    var status: ExpandableStatus? = ExpandableStatus.COLLAPSED
    var genreAccordionType: AccordionType? = AccordionType.GROUP_ITEM
}
