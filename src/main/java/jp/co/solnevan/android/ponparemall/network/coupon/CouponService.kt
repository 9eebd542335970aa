/*
 * Wraps the coupon endpoints of the CouponApi Retrofit interface. Each public method builds a call
 * with the authenticated common parameters, starts it asynchronously and returns it so the caller
 * can cancel it. Results reach the caller's AuthModelCallback through the base class's
 * getDefaultAuthCoreCallback. SortType turns sort choices into the integers the list endpoint
 * expects.
 */
package jp.co.solnevan.android.ponparemall.network.coupon

import android.content.Context

import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.ImageSize
import jp.co.solnevan.android.ponparemall.network.ApiServiceBase
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.coupon.response.CouponAvailableResponse
import jp.co.solnevan.android.ponparemall.network.coupon.response.CouponDetailResponse
import jp.co.solnevan.android.ponparemall.network.coupon.response.CouponGetResponse
import jp.co.solnevan.android.ponparemall.network.coupon.response.CouponListResponse
import jp.co.solnevan.android.ponparemall.network.coupon.response.CouponRankingResponse
import jp.co.solnevan.android.ponparemall.network.interfaces.CouponApi

import retrofit2.Call

class CouponService(context: Context): ApiServiceBase<CouponApi>(context, CouponApi::class.java) {

    // ホスト名
    override val hostName: String = "coupon"

    /**
     * ソート指定
     */
    enum class SortType(val value : Int) {
        /**
         * Only the integer is sent to the server, as the list request's sortType, so these numbers
         * must stay in step with the API.
         */
        New(0),      // 新着順
        Expire(1),   // 期限が近い順
        Rate(2),     // 割引率順
        Amount(3);   // 割引額順

        /**
         * Computed once for each constant when the enum initialises; for example Rate gives "2".
         */
        val stringValue = value.toString()

        companion object {
            // Linear search over all constants: from(3) returns Amount, while from(7) or
            // from(null) return null, so callers must handle a missing sort.
            fun from(value: Int?): SortType? {
                for (type in SortType.values()) {
                    if (value != null && type.value == value) {
                        return type
                    }
                }
                return null
            }
        }
    }

    /**
     * クーポンランキング(デイリー)
     */
    fun callRankingDaily(limit: Int, page: Int, genreId: String? = null, callback: AuthModelCallback<CouponRankingResponse>): Call<CouponRankingResponse> {
        // Any non-null genreId selects the genre-specific daily ranking; otherwise the all-genre
        // daily ranking is used with the same paging.
        val call = if (genreId != null) {
            service.rankingGenreDaily(genreId, limit = limit, page = page, commonParameter = commonParameterWithAuth)
        } else {
            service.rankingDaily(limit = limit, page = page, commonParameter = commonParameterWithAuth)
        }
        // The call is returned already enqueued, so the caller may cancel it but must not enqueue
        // or execute it again, which Retrofit rejects for a call that has already run.
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

    /**
     * コーポンリスト(すべて)
     * @param limit 取得件数
     * @param page  ページ
     * @param imageSize  画像サイズ
     * @param sortType ソート指定
     */
    @JvmOverloads
    fun callList(limit: Int? = null, page: Int? = null, imageSize: ImageSize,
                 sortType: SortType? = null, callback: AuthModelCallback<CouponListResponse>): Call<CouponListResponse> {
        // Omitted limit, page or sortType go through as null, while imageSize is required and sent
        // as its value.
        val call = service.list(limit = limit, page = page, imgSize = imageSize.value,
                                sortType = sortType?.value, commonParameter = commonParameterWithAuth)
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

    /**
     * コーポン一覧
     * @param shopUrl ショップURL
     * @param itemManageId  商品管理コード
     * @param pcAvailableFlag  PC利用可能フラグ
     * @param spAvailableFlag  SP利用可能フラグ
     */
    @JvmOverloads
    fun callAvailable(shopUrl: String, itemManageId: String, pcAvailableFlag: Boolean? = null,
                      spAvailableFlag: Boolean? = null, appAvailableFlag: Boolean? = null, callback: AuthModelCallback<CouponAvailableResponse>): Call<CouponAvailableResponse> {
        // The result count is fixed at 100 and the image size at S500, whatever the caller needs.
        // Each flag is sent only when given, converted through ApiFlag to its numeric string.
        val call = service.available(shopUrl = shopUrl, itemManageId = itemManageId, imgSize = ImageSize.S500.value,
                                     limit = 100, pcAvailableFlg = pcAvailableFlag?.let { ApiFlag.from(it).stringValue },
                                     spAvailableFlg = spAvailableFlag?.let { ApiFlag.from(it).stringValue },
                                     appAvailableFlg = appAvailableFlag?.let { ApiFlag.from(it).stringValue },
                                     commonParameter = commonParameterWithAuth)
        // The response goes to the caller's callback through the same base-class wrapper as the
        // other methods.
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

    /**
     * クーポン明細
     * @param couponId クーポンID
     */
    fun callDetail(couponId: String, callback: AuthModelCallback<CouponDetailResponse>): Call<CouponDetailResponse> {
        // Asks for three image sizes in one request: S500 for the coupon and item images and S150
        // for the shop logo.
        val call = service.detail(couponId = couponId, couponImgSize = ImageSize.S500.value, shopLogoImgSize = ImageSize.S150.value,
                                  itemImgSize = ImageSize.S500.value, commonParameter = commonParameterWithAuth)
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

    /**
     * クーポンを取得します。
     * @param couponId クーポンID
     */
    fun callDirectGet(couponId: String, callback: AuthModelCallback<CouponGetResponse>): Call<CouponGetResponse> {
        // Only the coupon ID and the authenticated common parameters are sent; no image size or
        // paging applies to this request.
        val call = service.directGet(couponId = couponId, commonParameter = commonParameterWithAuth)
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

}
