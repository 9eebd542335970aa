/*
 * Issues the shop-related requests (category tree, reviews, shop search) through the Retrofit
 * StoreApi that ApiServiceBase builds, parsing the replies into the response classes in the
 * response package. Each call method shapes its arguments into query values, adds the base class's
 * commonParameter, and enqueues the request asynchronously with a callback from
 * getDefaultCoreCallback wrapping the caller's ModelCallback. The Call is returned so the caller
 * can cancel it or check its state.
 */
package jp.co.solnevan.android.ponparemall.network.store

import android.content.Context
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.ImageSize
import jp.co.solnevan.android.ponparemall.network.ApiServiceBase
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.interfaces.StoreApi
import jp.co.solnevan.android.ponparemall.network.store.response.ItemCategoryListResponse
import jp.co.solnevan.android.ponparemall.network.store.response.ShopReviewResponse
import jp.co.solnevan.android.ponparemall.network.store.response.ShopSearchResponse
import retrofit2.Call

class StoreService : ApiServiceBase<StoreApi> {
    /**
     * Overrides the abstract host name that ApiServiceBase declares for this service.
     */
    override val hostName = "store"
    constructor(context: Context) : super(context, StoreApi::class.java)

    fun callItemCategoryList(shopUrl: String,
                             categoryCode: String? = null,
                             getChild: Boolean = true,
                             getParent: Boolean = false,
                             getSibling: Boolean = false,
                             callback: ModelCallback<ItemCategoryListResponse>): Call<ItemCategoryListResponse> {
        // Each boolean is turned into the API's string flag form by ApiFlag. By default only child
        // categories are requested; a null categoryCode is passed through to the API unchanged.
        val call = service.categorySearch(
                shopUrl,
                categoryCode,
                ApiFlag.from(getChild).stringValue,
                ApiFlag.from(getParent).stringValue,
                ApiFlag.from(getSibling).stringValue,
                commonParameter)
        // enqueue runs the request off the calling thread, so the result only arrives later
        // through the callback.
        call.enqueue(getDefaultCoreCallback(callback))
        return call
    }

    fun callReview(shopUrl: String,
                   limit: Int? = null,
                   page: Int? = null,
                   callback: ModelCallback<ShopReviewResponse>): Call<ShopReviewResponse> {
        val call = service.review(
                shopUrl = shopUrl,
                limit = limit,
                page = page,
                commonParameter = commonParameter)
        call.enqueue(getDefaultCoreCallback(callback))
        return call
    }

    fun callSearch(shopUrlList: List<String>,
                   limit: Int? = null,
                   page: Int? = null,
                   shopLogoSize: ImageSize? = null,
                   callback: ModelCallback<ShopSearchResponse>): Call<ShopSearchResponse> {
        // Joins the URLs with commas, so ["a", "b"] becomes "a,b" and an empty list sends an empty
        // string. A comma is added only once the builder holds text, so an empty first URL leaves
        // no leading comma.
        val builder = StringBuilder()
        shopUrlList.forEach { url ->
            if (builder.isNotEmpty()) {
                builder.append(",")
            }
            builder.append(url)
        }
        val call = service.search(
                page = page,
                limit = limit,
                shopUrl = builder.toString(),
                shopLogoSize = shopLogoSize?.value,
                commonParameter = commonParameter
        )
        call.enqueue(getDefaultCoreCallback(callback))
        return call
    }
}
