package jp.co.solnevan.android.ponparemall.activity.favorite.dto

import java.io.Serializable

/**
 * フィルター対象店舗
 *
 */
data class FilterShopInfo(
        /** 店舗URL */
         var shopUrl: String,
        /** 店舗名 */
         var shopName: String
):Serializable
