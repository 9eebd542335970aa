package jp.co.solnevan.android.ponparemall.activity.app.adapter

/**
 * お気に入り商品のフィルター用データクラス
 */
data class FavoriteItemFilter(var recyclerType : Int , var filterType: Int, var id: String?, var name: String?)
