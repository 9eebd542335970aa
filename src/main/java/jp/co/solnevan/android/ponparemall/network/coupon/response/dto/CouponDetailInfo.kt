/*
 * Holds the coupon detail response that Gson fills from JSON: one flat data class with nested
 * entry types for genres, shops and representative items, plus a shared timestamp pattern. Every
 * property carries @Expose, so all of them are read and written when Gson is built to require that
 * annotation. The class extends ResponseBase, and the coupon's discount, target conditions, issue
 * counts and product scope all live as mutable properties on this single object.
 */
package jp.co.solnevan.android.ponparemall.network.coupon.response.dto

import com.google.gson.annotations.Expose
import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor; Gson
 * can use it, and any key missing from the JSON keeps its default. Numeric fields typed Int or
 * Long default to 0, so a missing key reads the same as an explicit 0. For example, a missing sex
 * reads as no restriction, and a missing dscntKind reads as a price discount. A missing
 * couponCapitalKind reads as 0, which is outside its listed values of 1 to 3. The Long? fields,
 * such as dscntMaxPrice, remainingCnt and maxUseCnt, stay null instead, so callers can tell a
 * missing value from zero. The generated equals, hashCode and copy use only these constructor
 * properties, not any state inherited from ResponseBase. couponGotFlg is a String, so it must be
 * compared with "0" or "1" rather than with numbers. Which condition field applies depends on
 * condKind. With condKind 1, read condAmount (yen); with condKind 2, read condCnt (count). The
 * other field keeps its default of 0.
 */
data class CouponDetailInfo(
        /** クーポン名 */
        @Expose
        var couponName: String? = null,

        /** クーポン利用TOPリンク用URL */
        @Expose
        var couponTransitUrl: String? = null,

        /**
         * クーポンCD
         * <ul>
         * <li>クーポンCD：数字</li>
         * </ul>
         */
        @Expose
        var couponCd: String? = null,

        /** クーポン画像ＵＲＬ */
        @Expose
        var couponImgUrl: String? = null,

        /**
         * 割引区分
         * <ul>
         * <li>0:値引、1:ポイント</li>
         * </ul>
         */
        @Expose
        var dscntKind: Int = 0,

        /** 値引額ポイント(円) */
        @Expose
        var dscntPrice: Long = 0,

        /** 値引率ＰＴ  */
        @Expose
        var dscntRate: Int = 0,

        /** 発行開始日時 */
        @Expose
        var applyStartTs: String? = null,

        /** 発行終了日時 */
        @Expose
        var applyEndTs: String? = null,

        /** コンシェルラベル */
        @Expose
        var shopName: String? = null,

        /** 発行者トップＵＲＬ */
        @Expose
        var shopUrl: String? = null,

        /** 有効期限 */
        @Expose
        var issueTs: String? = null,

        /** クーポン説明 */
        @Expose
        var couponDescription: String? = null,

        /**
         * 性別条件
         * <ul>
         * <li>0：指定なし</li>
         * <li>1：男性のみ</li>
         * <li>2：女性のみ</li>
         * </ul>
         */
        @Expose
        var sex: Int = 0,

        /** 年代条件 */
        @Expose
        var ageList: List<CouponIssueAge>? = null,

        /** 誕生月条件 */
        @Expose
        var birthMonthList: List<CouponIssueBirth>? = null,

        /** 利用回数条件(店舗)（FROM） */
        @Expose
        var shopOrderCountFrom: Long = 0,

        /** 利用回数条件(店舗)（TO） */
        @Expose
        var shopOrderCountTo: Long = 0,

        /** 利用回数条件（PPM） */
        @Expose
        var ppmOrderCountFrom: Long = 0,

        /**
         * 限定メール送信可否
         * <ul>
         * <li>0:否、1:可</li>
         * </ul>
         */
        @Expose
        var cldmPermission: Int = 0,

        /** 端末自動判断対応リスト */
        @Expose
        var useDeviceList: List<CouponIssueUseDevice>? = null,

        /**
         * 対象条件種別
         * <p/>
         * 1:金額対象条件
         * 2:回数対象条件
         */
        @Expose
        var condKind: Int = 0,

        /**
         * 対象条件金額（単位：円）
         * ※条件種別が1の場合は設定される
         */
        @Expose
        var condAmount: Long = 0,

        /**
         * 対象条件回数（単位：回）
         * ※条件種別が2の場合は設定される
         */
        @Expose
        var condCnt: Long = 0,

        /**
         * 利用可能回数（何人用）
         * ※-1の場合は未指定
         */
        @Expose
        var useAvailableCount: Long = 0,

        /** 発行枚数 */
        @Expose
        var issueTotalCnt: Long = 0,

        /**
         * 商品種別
         * <ul>
         * <li>0：指定なし</li>
         * <li>1：包含商品種別</li>
         * <li>2：商品指定種別</li>
         * <li>3：除外商品種別</li>
         * </ul>
         */
        @Expose
        var targetType: Int = 0,

        /** 商品リスト */
        @Expose
        var couponItemList: List<CouponItem>? = null,

        /** 代表商品リスト */
        @Expose
        var couponRepresentItemList: List<CouponRepresentItem>? = null,

        /** 対象除外商品リスト */
        @Expose
        var couponExcludeItemList: List<CouponItem>? = null,

        /** 商品カテゴリリスト */
        @Expose
        var couponItemCategoryList: List<CouponItemCategory>? = null,

        /** 除外商品カテゴリリスト */
        @Expose
        var couponExcludeItemCategoryList: List<CouponItemCategory>? = null,

        /** クーポンID */
        @Expose
        var couponId: String? = null,

        /**
         * クーポン原資区分
         * <ul>
         * <li>1：ﾎﾟﾝﾊﾟﾚﾓｰﾙ</li>
         * <li>2：ﾌﾞﾗﾝﾄﾞ／店舗</li>
         * <li>3：協賛／その他</li>
         * </ul>
         */
        @Expose
        var couponCapitalKind: Int = 0,


        /** 値引限度額（単位：円） */
        @Expose
        var dscntMaxPrice: Long? = null,

        /**
         * 金額条件種別
         * <ul>
         * <li>1.通常金額</li>
         * <li>2.割引後金額</li>
         * </ul>
         */
        @Expose
        var priceCondKind: Int = 0,

        /** ジャンルリスト */
        @Expose
        var couponItemGenreList: List<CouponItemGenre>? = null,

        /** ショップリスト */
        @Expose
        var couponItemShopList: List<CouponItemShop>? = null,

        /**
         * クーポン所持フラグ
         * <ul>
         * <li>0：未所持</li>
         * <li>1：所持済</li>
         * </ul>
         */
        @Expose
        var couponGotFlg: String? = null,

        /** 累計発行枚数 */
        @Expose
        var totalNumAquired: Long? = null,

        /** 残り配布枚数 */
        @Expose
        var remainingCnt: Long? = null,

        /** 残枚数（発行残枚数） */
        @Expose
        var issueRemainingCnt: Long? = null,

        /** 最大利用枚数 */
        @Expose
        var maxUseCnt: Long? = null
): ResponseBase() {

    // This is a nested class, not an inner one, so it can be built and parsed without a
    // CouponDetailInfo instance. It is the element type of couponItemGenreList. All of its fields
    // are nullable strings that stay null when absent.
    data class CouponItemGenre(
            /** ジャンル(階層)表記名 */
            @Expose
            var itemHierarchyGenreName: String? = null,

            /** ジャンル表記名 */
            @Expose
            var itemGenreName: String? = null,

            /** ジャンルＩＤ */
            @Expose
            var genreId: String? = null
    )

    data class CouponItemShop(
            /** ショップ名 */
            @Expose
            var itemShopName: String? = null,

            /** ショップロゴＵＲＬ */
            @Expose
            var shopLogoUrl: String? = null,

            /** ショップレビュー得点 */
            @Expose
            var shopReviewScore: String? = null,

            /** 配信説明 */
            @Expose
            var notificationDescription: String? = null,

            /** ショップＵＲＬ */
            @Expose
            var shopUrl: String? = null
    )

    // This is the element type of couponRepresentItemList. pointRate is a non-null Short that
    // defaults to 0 when absent. itemPrice and pointCount are nullable and stay null when absent.
    data class CouponRepresentItem(
            /** 商品名 */
            @Expose
            var itemName: String? = null,

            /** 商品管理ID */
            @Expose
            var itemManageId: String? = null,

            /** 商品イメージURL */
            @Expose
            var itemImgUrl: String? = null,

            /** 商品価格(円) */
            @Expose
            var itemPrice: Long? = null,

            /** ポイント率 */
            @Expose
            var pointRate: Short = 0,

            /** ポイント */
            @Expose
            var pointCount: Long? = null,

            /** ショップ名 */
            @Expose
            var shopName: String? = null,

            /** ショップURL */
            @Expose
            var shopUrl: String? = null

    )

    // This companion object holds values shared by all instances. None of them is sent or read as
    // part of the JSON.
    companion object {
        /**
         * This is a date-time pattern with slash-separated dates and 24-hour times to the second,
         * written in the letter style of java.text.SimpleDateFormat. The timestamp fields above
         * are plain Strings, so any parsing with this pattern happens outside this class. Because
         * the value is not declared const, Java callers reach it through a getter on Companion.
         */
        val TS_FORMAT = "yyyy/MM/dd HH:mm:ss"
    }
}
