/*
 * Sends a product search through the inherited ProductApi service, passing the JAN code, maker and
 * brand filters together with the shared common parameters.
 */
package jp.co.solnevan.android.ponparemall.network.product

import android.content.Context
import jp.co.solnevan.android.ponparemall.network.ApiServiceBase
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.interfaces.ProductApi
import jp.co.solnevan.android.ponparemall.network.product.response.ProductSearchResponse
import retrofit2.Call

class ProductService(context: Context) : ApiServiceBase<ProductApi>(context, ProductApi::class.java) {
    override val hostName = "product"

    /**
     * [ProductApi.search]
     */
    fun callSearch(janCode: String?, makerId: String?, brandId: String?, callback: ModelCallback<ProductSearchResponse>): Call<ProductSearchResponse> {
        val call = service.search(
                janCode = janCode,
                makerId = makerId,
                brandId = brandId,
                commonParameter = commonParameter
        ).apply {
            // Enqueuing here means the returned Call is already running, so callers may cancel it
            // but must not enqueue or execute it again.
            enqueue(getDefaultCoreCallback(callback))
        }
        return call
    }
}
