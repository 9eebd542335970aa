/*
 * Shows the user's favorite shops inside a FavoriteShopFragment and opens a shop search when a
 * shop is picked. onCreate builds the fragment with an anonymous listener and places it in the
 * container. Choosing a shop logs the action and starts SearchResultActivity with a
 * SearchCondition holding the shop URL and name. Tapping sort only logs an action, and the
 * search-shop callback does nothing. onResume calls setView, which is empty, and then sends the
 * page state.
 */
package jp.co.solnevan.android.ponparemall.activity.favorite

import android.content.Intent
import android.os.Bundle

import java.io.Serializable

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.activity.app.fragment.FavoriteShopFragment
import jp.co.solnevan.android.ponparemall.activity.search.SearchResultActivity
import jp.co.solnevan.android.ponparemall.enums.SearchKind
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScFavoriteShop

class FavoriteShopActivity : AbstractDrawerActivity() {


    // 画面定義
    override val scPageName: String
        get() = ScFavoriteShop(applicationContext).PAGE_NAME
    override val headerTitleId: Int? = R.string.activity_favorite_shop

    // 一覧を表示するフラグメント
    private lateinit var favoriteShopFragment : FavoriteShopFragment



    // region Activity Flow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite_shop)

        // 一覧フラグメント作成
        favoriteShopFragment = FavoriteShopFragment.newInstance(object : FavoriteShopFragment.FavoriteShopFragmentListener{
            // Answers false when the fragment asks whether the favorite button is valid.
            override fun isValidFavoriteButton(): Boolean = false

            override fun onSearchShopClicked() {

            }

            /**
             * 店舗名を選択した場合のロジック
             *
             * @param shopUrl 店舗URL
             * @param shopName 店舗名
             */
            override fun onShopSelected(shopUrl: String, shopName: String) {
                // The action is logged before navigation, so it is recorded even if the search
                // screen fails to open.
                ScFavoriteShop(applicationContext).sendAction(ScFavoriteShop.Action.ShopList.name)
                transitionSearchResult(shopUrl, shopName)
            }

            override fun onSortClicked() {
                            // Only logs the sort tap. The sorting itself is not handled in this
                            // listener.
                            ScFavoriteShop(applicationContext).sendAction(ScFavoriteShop.Action.ShopSort.name)

 }

        })

        // フラグメント置き換え
        with (supportFragmentManager.beginTransaction()) {
            // Replaced, so after a re-creation this fragment, with its listener, takes the place of
            // the restored one.
            replace(R.id.favorite_container, this@FavoriteShopActivity.favoriteShopFragment)
            // commit schedules the transaction, so the fragment is not attached yet when this line
            // returns.
            commit()
        }


    }

    override fun onResume() {
        super.onResume()

        // setView runs on every resume but has no body, so nothing changes here.
        setView()

        ScFavoriteShop(this).sendState()
    }

    // endregion

    // region open activity

    /**
     * 検索結果画面へ遷移し、店舗条件で検索結果表示を行う.
     */
    private fun transitionSearchResult(shopUrl: String, shopName: String) {
        val intent = Intent(applicationContext, SearchResultActivity::class.java)
        val searchCondition =
            SearchCondition().apply {
                this.shopUrl = shopUrl
                this.shopName = shopName
            }
        // SearchResultActivity has to read the condition under the SearchCondition class name and
        // the kind under "searchKind".
        intent.putExtra(SearchCondition::class.java.name, searchCondition as Serializable)
        intent.putExtra("searchKind", SearchKind.Shop.value)
        // Started with request code 20.
        startActivityForResult(intent, 20)
    }

    // endregion

    // region original
    private fun setView() {
    }

    // endregion
}
