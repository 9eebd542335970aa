/*
 * Checks WebViewUtil's URL predicates against sample addresses: each predicate is paired with URLs
 * and the answer it must give, and one test walks every pair.
 */
package jp.co.solnevan.android.ponparemall.util

import org.junit.Assert.assertEquals
import org.junit.Test

/** The page patterns the in-app browser hands to native screens, on the domains the app's own URLs use (WebUrl). */
class WebViewUtilTest {

    @Test
    fun pagePatternsMatchTheMallsOwnPagesOnly() {
        // The false cases are near misses: a storefront URL inside another host's query string,
        // the storefront host under a longer suffix (.example.net), a review page below an item, a
        // purchase page other than done, and the OIDC path on the storefront's mypage host instead
        // of the mall's.
        val cases = listOf<Pair<(String) -> Boolean, List<Pair<String, Boolean>>>>(
            WebViewUtil::isMallDomainUrl to listOf("https://mypage.stg1.mall.example/x" to true, "https://www.storefront.example" to true,
                "https://evil.example/?u=https://www.storefront.example/" to false, "https://www.storefront.example.net/" to false),
            WebViewUtil::isStoreUrl to listOf("https://store.storefront.example/shop-a/goods/item-1/?x=1" to true,
                "https://store.storefront.example/shop-a/goods/item-1/review/" to false),
            WebViewUtil::isPurchaseDoneUrl to listOf("https://purchase.stg1.storefront.example/purchase/done/?orderNo=1" to true,
                "https://purchase.storefront.example/purchase/order/" to false),
            WebViewUtil::isPurchaseLoginUrl to listOf("https://mypage.mall.example/member/distributionOidc/?code=c" to true,
                "https://mypage.storefront.example/member/distributionOidc/" to false),
            WebViewUtil::isSearchUrl to listOf("https://www.storefront.example/search?q=a" to true, "https://www.storefront.example/feature/f001/" to false),
            WebViewUtil::isTopUrl to listOf("https://www.storefront.example/?vos=1" to true, "https://www.storefront.example/terms/" to false),
        )
        // The URL is the assertion message, so a failure names the address that got the wrong
        // answer; the first failing pair ends the test.
        for ((check, urls) in cases) for ((url, expected) in urls) assertEquals(url, expected, check(url))
    }
}
