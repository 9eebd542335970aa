/*
 * Holds the genres and shops currently used to narrow the favorites list and answers lookups
 * against them. Every public method goes through findGenre or findShop, which return the first
 * entry whose ID or URL equals the argument. Because of that, duplicates resolve to the earliest
 * entry. A null genre ID matches an entry whose genreGroupId is null.
 */
package jp.co.solnevan.android.ponparemall.activity.favorite.dto

import java.io.Serializable

/**
 * お気に入りフィルター
 */
data class FavoriteItemFilterInfo(
        /** 絞り込みに使用中のgenregroup_idリスト */
        var filterGenreInfoList: List<FilterGenreInfo> = ArrayList(),
        /** 絞り込みに使用中のshop_urlリスト */
        var filterShopInfoList: List<FilterShopInfo> = ArrayList()
):Serializable{
    /**
     * 既にフィルタ済
     *
     * @param genreId
     * @return
     */
    private fun findGenre(genreId: String?): FilterGenreInfo? {
        // Kotlin == is null-safe equality, so findGenre(null) finds an entry whose genreGroupId is
        // null rather than failing.
        return filterGenreInfoList.firstOrNull { it.genreGroupId == genreId }
    }

    /**
     * 既にフィルタ済
     *
     * @param shopUrl
     * @return
     */
    private fun findShop(shopUrl: String?): FilterShopInfo? {
        return filterShopInfoList.firstOrNull { it.shopUrl == shopUrl }
    }

    /**
     * 既にフィルタ済
     *
     * @param genreId
     * @return
     */
    public fun containsGenre(genreId: String?): Boolean {
        // Same as findGenre(genreId) != null: true when at least one entry has this ID.
        return !(findGenre(genreId) == null)
    }

    /**
     * 既にフィルタ済
     *
     * @param shopUrl
     * @return
     */
    public fun containsShop(shopUrl: String?): Boolean {
        return !(findShop(shopUrl) == null)
    }

    /**
     * フィルタ済ジャンル名
     *
     * @param genreId
     * @return
     */
    fun getGenreName(genreId: String?): String? {
        // Returns null both when no entry matches and when the matching entry's name is null.
        return findGenre(genreId)?.genreGroupName
    }

    /**
     * フィルタ済店舗名
     *
     * @param shopUrl
     * @return
     */
    fun getShopName(shopUrl: String?): String? {
        return findShop(shopUrl)?.shopName
    }
}
