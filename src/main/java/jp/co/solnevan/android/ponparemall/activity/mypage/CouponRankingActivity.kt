/*
 * Hosts a CouponRankingFragment in a drawer activity and narrows the ranking to an optional genre.
 * The genre comes from the launch intent built by getIntent or from a SearchCondition returned to
 * onActivityResult. Either source sets shouldRefreshRanking, and the next onResume hands genreId
 * and genreName to the fragment once and then clears the flag. Each onResume also reports the page
 * state through ScCouponRanking.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage

import android.content.Context
import android.content.Intent
import android.os.Bundle

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.activity.app.fragment.CouponRankingFragment
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScCouponRanking

/**
 * クーポンランキング画面のActivty
 */
class CouponRankingActivity : AbstractDrawerActivity() {

    private var rankingFragment: CouponRankingFragment? = null

    private var genreId: String? = null
    private var genreName: String? = null

    /**
     * Set when a new genre is waiting to be pushed into the fragment, and consumed by onResume.
     */
    private var shouldRefreshRanking: Boolean = false

    override val headerTitleId: Int? = R.string.activity_coupon_ranking

    /**
     * Builds a new ScCouponRanking on every read just to get the page name.
     */
    override val scPageName: String get() = ScCouponRanking(applicationContext).PAGE_NAME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_list)
        // A re-created screen keeps the fragment restored with it, and the genre that fragment saved.
        if (savedInstanceState == null) {
            addCouponFragment()
        } else {
            // The as? cast yields null if the container holds some other fragment, and later
            // refreshes then do nothing.
            rankingFragment = supportFragmentManager.findFragmentById(R.id.coupon_fragment) as? CouponRankingFragment
        }
        intent?.extras?.let {
            genreId = it.getString(PARAM_KEY_ID)
            genreName = it.getString(PARAM_KEY_NAME)
        }
        // Example: a first launch with genreId "10" gives true, so the first onResume filters the
        // list. After re-creation the flag stays false, and the restored fragment keeps the genre
        // it saved. A genreName without a genreId never triggers a refresh.
        shouldRefreshRanking = genreId != null && savedInstanceState == null
    }

    override fun onResume() {
        super.onResume()
        if (shouldRefreshRanking) {
            // onResume comes after onStart, which runs pending fragment transactions, so the
            // fragment added by addCouponFragment is attached before refreshData is called.
            refreshRankingFragment()
            shouldRefreshRanking = false
        }
        ScCouponRanking(applicationContext).sendState()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode and resultCode are ignored, and any returned intent whose extra under the
        // SearchCondition class name holds a SearchCondition switches the genre. The refresh runs
        // in the onResume that follows this callback.
        data?.getSerializableExtra(SearchCondition::class.java.name)?.let {
            if (it is SearchCondition) {
                genreId = it.genreId
                // genreId may be null here, so refreshData can receive a null genre.
                genreName = it.genreName
                shouldRefreshRanking = true
            }
        }
    }

    private fun addCouponFragment() {
        // Called only when there is no saved state. commit() is asynchronous, so the fragment is
        // attached only once the transaction executes.
        rankingFragment = CouponRankingFragment.newInstance()
        rankingFragment?.let {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.coupon_fragment, it)
                .commit()
        }
    }

    private fun refreshRankingFragment() {
        // With no fragment, because the cast failed or the fragment was never added, the new genre
        // is silently not applied.
        rankingFragment?.refreshData(genreId, genreName)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {

        private const val PARAM_KEY_ID = "genreId"
        private const val PARAM_KEY_NAME = "genreName"

        /**
         * 生成
         *
         * @param context Context
         * @param genreId String
         * @param genreName String
         * @return Intent
         */
        fun getIntent(context: Context,
                      genreId: String? = null, genreName: String? = null): Intent {
            // Both extras are always put, even when they are null, so onCreate reads null for a
            // missing genre.
            return Intent(context, CouponRankingActivity::class.java).apply {
                putExtra(PARAM_KEY_ID, genreId)
                putExtra(PARAM_KEY_NAME, genreName)
            }
        }
    }
}
