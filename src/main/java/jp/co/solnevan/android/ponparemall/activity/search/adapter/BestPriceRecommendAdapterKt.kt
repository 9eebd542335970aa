/*
 * Declares an empty class that holds no members or behavior.
 */
package jp.co.solnevan.android.ponparemall.activity.search.adapter

public final class BestPriceRecommendAdapterKt {
}
