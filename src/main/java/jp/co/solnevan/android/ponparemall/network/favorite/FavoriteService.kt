/*
 * Wraps the favorite item and favorite shop endpoints, enqueuing each request with the
 * authenticated common parameters and returning the call before any response arrives. Every
 * request carries the favorite key ID that AccountUtil holds for this context. The two add methods
 * ask the server to issue a key ID when the user is logged out and none is stored. After a
 * successful, error-free response they save the returned ID, so later list, delete and situation
 * calls send it. Sort-order enums pair the integer codes sent as query values with label string
 * resources.
 */
package jp.co.solnevan.android.ponparemall.network.favorite

import android.content.Context
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.ImageSize
import jp.co.solnevan.android.ponparemall.network.ApiServiceBase
import jp.co.solnevan.android.ponparemall.network.callback.core.AuthCoreApiCallback
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteAddResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteDeleteResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteItemListResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteShopAddResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteShopDeleteResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteShopListResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteSituationResponse
import jp.co.solnevan.android.ponparemall.network.interfaces.FavoriteApi
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import retrofit2.Call
import retrofit2.Response

class FavoriteService(context: Context) : ApiServiceBase<FavoriteApi>(context, FavoriteApi::class.java) {
    override val hostName: String = "mypage"


    /**
     * Nullable options pass through as null; imageSize and sortOrder send their value field, e.g.
     * ItemSortOrder.Low sends 2.
     */
    fun callList(limit: Int? = null, page: Int? = null, imageSize: ImageSize? = null, sortOrder: ItemSortOrder? = null, callback: AuthModelCallback<FavoriteItemListResponse>): Call<FavoriteItemListResponse> {
        val call = service.list(AccountUtil.getFavoriteKeyId(context), limit, page, imageSize?.value, sortOrder?.value, commonParameterWithAuth)
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

    /**
     * Removes one item, identified by shop URL plus item manage ID, under the stored key ID; the
     * default callback is used, so the stored key ID never changes here.
     */
    fun callDelete(shopUrl: String, itemManageId: String, callback: AuthModelCallback<FavoriteDeleteResponse>): Call<FavoriteDeleteResponse> {
        val call = service.delete(AccountUtil.getFavoriteKeyId(context), shopUrl, itemManageId, commonParameterWithAuth)
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

    fun callAdd(shopUrl: String, itemManageId: String, callback: AuthModelCallback<FavoriteAddResponse>): Call<FavoriteAddResponse> {
        // Read once so the same value decides both the key ID sent and whether issuance is
        // requested.
        val firstFavoriteKeyId = AccountUtil.getFavoriteKeyId(context)
        // Issue flag example: logged out with no stored key sends ApiFlag.On's value, while being
        // logged in or already holding a key sends null.
        val call = service.add(shopUrl, itemManageId, firstFavoriteKeyId, getFavoriteKeyIdIssueFlg(firstFavoriteKeyId)?.value, commonParameterWithAuth)
        // A custom callback replaces the default one so the response body can be inspected after
        // the usual handling.
        call.enqueue(object : AuthCoreApiCallback<FavoriteAddResponse>(context, callback) {
            override fun onResponse(call: Call<FavoriteAddResponse>, response: Response<FavoriteAddResponse>) {
                // Base handling runs first, so anything it triggers happens before the new key ID
                // is stored.
                super.onResponse(call, response)
                val resultFavoriteKeyId = response.body()?.favoriteKeyId
                // Saves only when HTTP succeeded, the body has hasError false (a null body makes
                // this comparison false) and a key ID came back; otherwise the stored ID is left
                // as it was.
                if (response.isSuccessful && response.body()?.hasError == false && resultFavoriteKeyId != null) {
                    AccountUtil.setFavoriteKeyId(context, resultFavoriteKeyId)
                }
            }
        })
        return call
    }

    /**
     * JvmOverloads lets Java callers omit the leading nullable shop URL and item ID, down to
     * passing only the callback; both then go to the request as null.
     */
    @JvmOverloads
    fun callSituation(shopUrl: String? = null, itemManageId: String? = null, callback: AuthModelCallback<FavoriteSituationResponse>): Call<FavoriteSituationResponse> {
        val call = service.situation(AccountUtil.getFavoriteKeyId(context), shopUrl, itemManageId, commonParameterWithAuth)
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

    fun callShopList(limit: Int? = null, page: Int? = null, shopLogoSize: ImageSize? = null, sortOrder: ShopSortOrder? = null, callback: AuthModelCallback<FavoriteShopListResponse>): Call<FavoriteShopListResponse> {
        // Here limit and page come before the key ID, unlike callList, following this endpoint's
        // parameter order in FavoriteApi.
        val call = service.shopList(limit, page, AccountUtil.getFavoriteKeyId(context), shopLogoSize?.value, sortOrder?.value, commonParameterWithAuth)
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

    /**
     * Deletes one favorite shop under the stored key ID; the default callback means no key ID is
     * saved.
     */
    fun callShopDelete(shopUrl: String, callback: AuthModelCallback<FavoriteShopDeleteResponse>): Call<FavoriteShopDeleteResponse> {
        val call = service.shopDelete(AccountUtil.getFavoriteKeyId(context), shopUrl, commonParameterWithAuth)
        call.enqueue(getDefaultAuthCoreCallback(callback))
        return call
    }

    /**
     * Same key-issuing and key-saving flow as callAdd, but for a shop and without an item ID.
     */
    fun callShopAdd(shopUrl: String, callback: AuthModelCallback<FavoriteShopAddResponse>): Call<FavoriteShopAddResponse> {
        val firstFavoriteKeyId = AccountUtil.getFavoriteKeyId(context)
        val call = service.shopAdd(shopUrl, firstFavoriteKeyId, getFavoriteKeyIdIssueFlg(firstFavoriteKeyId)?.value, commonParameterWithAuth)
        call.enqueue(object : AuthCoreApiCallback<FavoriteShopAddResponse>(context, callback) {
            override fun onResponse(call: Call<FavoriteShopAddResponse>, response: Response<FavoriteShopAddResponse>) {
                super.onResponse(call, response)
                val resultFavoriteKeyId = response.body()?.favoriteKeyId
                if (response.isSuccessful && response.body()?.hasError == false && resultFavoriteKeyId != null) {
                    AccountUtil.setFavoriteKeyId(context, resultFavoriteKeyId)
                }
            }
        })
        return call
    }

    // 未ログインかつお気に入りキーID未保持の場合のみ、お気に入りキーID発行フラグをON
    private fun getFavoriteKeyIdIssueFlg(favoriteKeyId: String?): ApiFlag? = if (!AccountUtil.isStatusLogin(context) && favoriteKeyId == null) ApiFlag.On else null

    /**
     * Item sort codes sent to the list endpoint, each paired with a string resource for its label.
     */
    enum class ItemSortOrder(val value: Int, val textId: Int) {
        Register(1, R.string.label_favorite_sort_register),
        Low(2, R.string.label_favorite_sort_cheap),
        High(3, R.string.label_favorite_sort_expensive),
        Recommend(4, R.string.label_favorite_sort_recomend);

        /**
         * Decimal text of value, e.g. High gives "3", computed once per constant.
         */
        val stringValue: String = value.toString()

        companion object {
            // Scans the constants in order; returns null for a null or unknown code, e.g. from(5)
            // or from(null).
            fun from(value: Int?): ItemSortOrder? {
                values().forEach {
                    if (value != null && it.value == value) return it
                }
                return null
            }

        }
    }

    /**
     * Shop sort codes; Standard reuses the item list's register label resource.
     */
    enum class ShopSortOrder(val value: Int, val textId: Int) {
        Standard(1, R.string.label_favorite_sort_register),
        Name(2, R.string.label_favorite_sort_name);

        val stringValue: String = value.toString()

        companion object {
            // Same lookup as ItemSortOrder.from: from(2) gives Name, from(3) gives null.
            fun from(value: Int?): ShopSortOrder? {
                values().forEach {
                    if (value != null && it.value == value) return it
                }
                return null
            }
        }
    }
}
