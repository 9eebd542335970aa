/*
 * Turns a review score string into a star drawable resource id, and says whether a score counts as
 * rated or is high enough to show. Each public entry point parses the text with getEvaluateValue,
 * which maps null or unparsable text to 0. getStarResource then rounds the number down to a
 * half-star ScoreLevel and picks one of that level's six drawables by StarImageSize and
 * ReviewType. The object holds no mutable state, so its functions can be called in any order.
 */
package jp.co.solnevan.android.ponparemall.util

import jp.co.solnevan.android.ponparemall.R

object ReviewUtil {

    // この値以上のスコアのときにレビュースコアを表示する
    private const val BORDER_ENABLE_SHOW_REVIEW_SCORE = 3.0f

    /**
     * Each level holds the drawable ids for one half-star step, with item and shop variants in
     * three sizes. The constructor argument order must match the branches in getImageId; swapping
     * two arguments would silently show the wrong image.
     */
    private enum class ScoreLevel(
        val itemSImageId: Int,
        val itemMImageId: Int,
        val itemLImageId: Int,
        val shopSImageId: Int,
        val shopMImageId: Int,
        val shopLImageId: Int) {

        L00(
            R.drawable.ic_review_star_small_00,
            R.drawable.ic_review_star_midium_00,
            R.drawable.ic_review_star_large_00,
            R.drawable.ic_review_star_shop_small_00,
            R.drawable.ic_review_star_shop_midium_00,
            R.drawable.ic_review_star_shop_large_00
        ),

        L05(
            R.drawable.ic_review_star_small_05,
            R.drawable.ic_review_star_midium_05,
            R.drawable.ic_review_star_large_05,
            R.drawable.ic_review_star_shop_small_05,
            R.drawable.ic_review_star_shop_midium_05,
            R.drawable.ic_review_star_shop_large_05
        ),

        L10(
            R.drawable.ic_review_star_small_10,
            R.drawable.ic_review_star_midium_10,
            R.drawable.ic_review_star_large_10,
            R.drawable.ic_review_star_shop_small_10,
            R.drawable.ic_review_star_shop_midium_10,
            R.drawable.ic_review_star_shop_large_10
        ),

        L15(
            R.drawable.ic_review_star_small_15,
            R.drawable.ic_review_star_midium_15,
            R.drawable.ic_review_star_large_15,
            R.drawable.ic_review_star_shop_small_15,
            R.drawable.ic_review_star_shop_midium_15,
            R.drawable.ic_review_star_shop_large_15
        ),

        L20(
            R.drawable.ic_review_star_small_20,
            R.drawable.ic_review_star_midium_20,
            R.drawable.ic_review_star_large_20,
            R.drawable.ic_review_star_shop_small_20,
            R.drawable.ic_review_star_shop_midium_20,
            R.drawable.ic_review_star_shop_large_20
        ),

        L25(
            R.drawable.ic_review_star_small_25,
            R.drawable.ic_review_star_midium_25,
            R.drawable.ic_review_star_large_25,
            R.drawable.ic_review_star_shop_small_25,
            R.drawable.ic_review_star_shop_midium_25,
            R.drawable.ic_review_star_shop_large_25
        ),

        L30(
            R.drawable.ic_review_star_small_30,
            R.drawable.ic_review_star_midium_30,
            R.drawable.ic_review_star_large_30,
            R.drawable.ic_review_star_shop_small_30,
            R.drawable.ic_review_star_shop_midium_30,
            R.drawable.ic_review_star_shop_large_30
        ),

        L35(
            R.drawable.ic_review_star_small_35,
            R.drawable.ic_review_star_midium_35,
            R.drawable.ic_review_star_large_35,
            R.drawable.ic_review_star_shop_small_35,
            R.drawable.ic_review_star_shop_midium_35,
            R.drawable.ic_review_star_shop_large_35
        ),

        L40(
            R.drawable.ic_review_star_small_40,
            R.drawable.ic_review_star_midium_40,
            R.drawable.ic_review_star_large_40,
            R.drawable.ic_review_star_shop_small_40,
            R.drawable.ic_review_star_shop_midium_40,
            R.drawable.ic_review_star_shop_large_40
        ),

        L45(
            R.drawable.ic_review_star_small_45,
            R.drawable.ic_review_star_midium_45,
            R.drawable.ic_review_star_large_45,
            R.drawable.ic_review_star_shop_small_45,
            R.drawable.ic_review_star_shop_midium_45,
            R.drawable.ic_review_star_shop_large_45
        ),

        L50(
            R.drawable.ic_review_star_small_50,
            R.drawable.ic_review_star_midium_50,
            R.drawable.ic_review_star_large_50,
            R.drawable.ic_review_star_shop_small_50,
            R.drawable.ic_review_star_shop_midium_50,
            R.drawable.ic_review_star_shop_large_50
        );

        companion object {
            /**
             * Checks the thresholds from the top, so each score falls to the highest half step not
             * above it: 3.7 fails 5, 4.5 and 4, then stops at 3.5 and gives L35. Anything below
             * 0.5, negatives included, ends at L00, as does NaN, which fails every comparison.
             * Scores above 5 still give L50.
             */
            fun from(score: Float): ScoreLevel {
                return when {
                    score >= 5 -> L50
                    score >= 4.5 -> L45
                    score >= 4 -> L40
                    score >= 3.5 -> L35
                    score >= 3 -> L30
                    score >= 2.5 -> L25
                    score >= 2 -> L20
                    score >= 1.5 -> L15
                    score >= 1 -> L10
                    score >= 0.5 -> L05
                    else -> L00
                }
            }
        }

        /**
         * Both when blocks are expressions that must cover every enum constant, so adding a size
         * or review type will not compile until it is mapped to a drawable.
         */
        fun getImageId(size: StarImageSize, type: ReviewType): Int {
            return when (type) {
                ReviewType.Item -> {
                    when (size) {
                        StarImageSize.Small -> itemSImageId
                        StarImageSize.Medium -> itemMImageId
                        StarImageSize.Large -> itemLImageId
                    }
                }
                ReviewType.Shop -> {
                    when (size) {
                        StarImageSize.Small -> shopSImageId
                        StarImageSize.Medium -> shopMImageId
                        StarImageSize.Large -> shopLImageId
                    }
                }
            }
        }
    }

    enum class StarImageSize {
        Small,
        Medium,
        Large
    }

    enum class ReviewType {

        // 商品
        Item,

        // 店舗
        Shop
    }

    /**
     * The default size is Medium. Passing the type explicitly resolves to the private
     * three-argument overload, not back to this function.
     */
    fun getStarResource(scoreText: String?, size: StarImageSize = StarImageSize.Medium): Int {
        return getStarResource(scoreText, size, ReviewType.Item)
    }

    /**
     * Same as getStarResource but selects the shop drawables; for example "2.5" with Small gives
     * ic_review_star_shop_small_25.
     */
    fun getShopStarResource(scoreText: String?, size: StarImageSize = StarImageSize.Medium): Int {
        return getStarResource(scoreText, size, ReviewType.Shop)
    }

    /**
     * Parsing and level choice happen here for both review types, so item and shop stars always
     * use the same rounding.
     */
    private fun getStarResource(scoreText: String?, size: StarImageSize, type: ReviewType): Int {
        val score = getEvaluateValue(scoreText)
        return ScoreLevel.from(score).getImageId(size, type)
    }

    /**
     * Null, empty text and the literal "null" become "0". Any other text, numeric or not, is
     * returned unchanged, so the result is never null despite the nullable type.
     */
    fun getEvaluateText(evaluate: String?): String? {
        return if (evaluate == null || evaluate.isEmpty() || evaluate == "null") {
            "0"
        } else {
            evaluate
        }
    }

    /**
     * Unlike getEvaluateText, this treats the literal "null" like any other non-numeric text:
     * toFloatOrNull fails and the result is 0. Callers therefore cannot tell a missing score from
     * a real zero.
     */
    private fun getEvaluateValue(evaluate: String?): Float {
        return if(evaluate == null) 0.0f else (evaluate.toFloatOrNull() ?: 0.0f)
    }

    /**
     * True for any parsed nonzero value, including negatives; "0.0", "abc" and null all return
     * false.
     */
    fun isEvaluate(evaluate: String?): Boolean {
        return getEvaluateValue(evaluate) != 0.0f
    }

    /**
     * The comparison with BORDER_ENABLE_SHOW_REVIEW_SCORE is inclusive: "3" and "3.0" pass, while
     * "2.9" and unparsable text fail.
     */
    fun enableShowReviewScore(reviewScore: String): Boolean {
        return getEvaluateValue(reviewScore) >= BORDER_ENABLE_SHOW_REVIEW_SCORE
    }
}
