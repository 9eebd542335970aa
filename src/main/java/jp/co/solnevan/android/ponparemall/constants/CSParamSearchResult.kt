package jp.co.solnevan.android.ponparemall.constants

/**
 * 検索結果画面のカスタムスキームURLのパラメータ名
 *
 * Where the web search pages already name a parameter (AppParameter), the same name is used, so a
 * web search query can be passed on to the custom scheme unchanged.
 */
enum class CSParamSearchResult(val paramName: String) {
    ShopUrl(AppParameter.SHOP_URL),
    ShopName(AppParameter.SHOP_NAME),
    ShopCategoryId(AppParameter.SHOP_CATEGORY_ID),
    ShopCategoryName("shopCtgryName"),
    KeywordAnd(AppParameter.KEYWORD_AND),
    GenreId(AppParameter.GENRE_ID),
    GenreName("genreName"),
    NgWord("ngword"),
    SearchByItemName(AppParameter.NAME_SEARCH),
    MinPrice(AppParameter.MIN_AMOUNT),
    MaxPrice(AppParameter.MAX_AMOUNT),
    ShippingFree(AppParameter.INCLUDE_SHIPPING_FLG),
    InStock(AppParameter.STOCK_FLG),
    PointRate(AppParameter.POINT_RATE)
}
