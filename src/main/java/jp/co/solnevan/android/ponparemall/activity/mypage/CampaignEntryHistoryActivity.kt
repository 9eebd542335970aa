/*
 * Shows the signed-in user's campaign entry history as a list. onCreate builds the RecyclerView
 * and adapter first, then either sends the user to login or requests the entry list.
 * onResumeAtLoginStateChanged repeats that check and closes the screen if the user is still logged
 * out. The request callback hides the progress indicator, then either fills the adapter and count
 * label or hides the list group and shows the empty label. The pending call is kept in a field so
 * that onPause can cancel it.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.mypage.adapter.CampaignEntryHistoryAdapter
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScEntryHistory
import jp.co.solnevan.android.ponparemall.network.advertise.AdvertiseService
import jp.co.solnevan.android.ponparemall.network.advertise.response.CampaignEntryListResponse
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.addComma

import retrofit2.Call

class CampaignEntryHistoryActivity : AbstractDrawerActivity() {
    override val scPageName: String
        get() = ScEntryHistory(applicationContext).PAGE_NAME
    override val headerTitleId: Int?
        get() = R.string.activity_campaign_entry_history
    override val isRootPage: Boolean
        get() = true
    override val currentPageMenu: DrawerMenu
        get() = DrawerMenu.Entry
    /**
     * Created in setView, which must run before any callback, because onResponse calls refresh on
     * it.
     */
    private lateinit var adapter: CampaignEntryHistoryAdapter
    /**
     * Reassigned on every request, so only the latest call can be cancelled.
     */
    private lateinit var campaignEntryHistoryCall: Call<CampaignEntryListResponse>

    /**
     * {@inheritDoc}
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_campaign_entry_history)
        // The adapter is set up before the login check, so it exists whichever branch runs.
        setView()

        if (!AccountUtil.isStatusLogin(this)) {
            transitionLogin(this)
        } else {
            callCampaignEntryList()
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun onResumeAtLoginStateChanged() {
        // After a login change, a user who is still logged out leaves the screen, and a user who
        // is logged in gets a fresh list.
        super.onResumeAtLoginStateChanged()
        if (!AccountUtil.isStatusLogin(applicationContext)) {
            finish()
        } else {
            callCampaignEntryList()
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun onResume() {
        super.onResume()
        // Sends the page state on every resume, not only the first.
        ScEntryHistory(applicationContext).sendState()
    }

    /**
     * {@inheritDoc}
     */
    override fun onPause() {
        super.onPause()
        // Without this check, a pause before any request was made, as on the not-logged-in path,
        // would throw on the uninitialized lateinit.
        if (::campaignEntryHistoryCall.isInitialized) {
            campaignEntryHistoryCall.cancel()
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Only a non-OK result for request code 4 closes the screen; other results are ignored.
        if (requestCode == 4 && resultCode != Activity.RESULT_OK) finish()
    }

    /**
     * 初期Viewの表示設定.
     */
    fun setView() {
        adapter = CampaignEntryHistoryAdapter(this)
        val listView = findViewById<RecyclerView>(R.id.list_campaign_entry_history)
        listView.adapter = adapter
    }

    /**
     * エントリー履歴APIレスポンス処理.
     */
    private fun callCampaignEntryList() {
        showProgress()
        // The returned call is stored so that onPause can cancel it while it is in flight.
        campaignEntryHistoryCall = AdvertiseService(applicationContext).callCampaignEntryList(30, object : AuthModelCallback<CampaignEntryListResponse>() {
            override fun onResponse(response: CampaignEntryListResponse) {
                dismissProgress()

                val campaignEntryList = response.campaignEntryList
                // isNullOrEmpty smart-casts the list to non-null in the else branch.
                if (campaignEntryList.isNullOrEmpty()) {
                    // The error dialog appears only when errors are present; a plain empty result
                    // just shows the empty label.
                    if (response.errors != null) {
                        showApiErrorDialog(2)
                    }
                    findViewById<Group>(R.id.group_campaign_entry_history)?.visibility = View.GONE
                    findViewById<TextView>(R.id.label_campaign_entry_history_empty)?.visibility = View.VISIBLE
                } else {
                    // refresh receives the whole list as a mutable list.
                    adapter.refresh(campaignEntryList as MutableList<CampaignEntryListResponse.CampaignEntryInfo>)

                    findViewById<TextView>(R.id.label_campaign_entry_count)?.run {
                        // The list size is turned into text and passed through addComma to fill
                        // the count format string.
                        val campaignEntryCount = String.format(
                                resources.getString(R.string.label_campaign_entry_history_count),
                                campaignEntryList.size.toString().addComma())
                        this.text = campaignEntryCount
                    }

                    findViewById<Group>(R.id.group_campaign_entry_history)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.label_campaign_entry_history_empty)?.visibility = View.GONE
                }
            }

            override fun onInvalidToken(response: CampaignEntryListResponse) {
                dismissProgress()
                // An invalid token sends the user to login instead of showing an error.
                transitionLogin(applicationContext)
            }

            override fun onFailure(t: Throwable?) {
                dismissProgress()
                // A failure shows the error dialog and the same empty-state layout as an empty
                // response.
                showApiErrorDialog(2)
                findViewById<Group>(R.id.group_campaign_entry_history)?.visibility = View.GONE
                findViewById<TextView>(R.id.label_campaign_entry_history_empty)?.visibility = View.VISIBLE
            }
        })
    }
}
