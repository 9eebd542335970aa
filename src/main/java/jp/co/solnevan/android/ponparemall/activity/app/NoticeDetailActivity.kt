/*
 * Shows one in-app notice on a detail screen. The notice comes either from an AppNotificationDto
 * passed in the intent or, when the screen is opened by an ACTION_VIEW intent, from a lookup of
 * the number query parameter in a notice list stored as JSON in default shared preferences.
 * onCreate picks the source, changeVisibility decides whether the plain-text or the HTML view
 * shows the body, and clearContent blanks the text fields when a lookup fails.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.preference.PreferenceManager

import java.io.Serializable

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.common.gson.GsonWrapper
import jp.co.solnevan.android.ponparemall.ds.dao.NotificationDao
import jp.co.solnevan.android.ponparemall.ds.entity.Notification
import jp.co.solnevan.android.ponparemall.dto.AppNotificationDto
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScInformationDetail
import jp.co.solnevan.android.ponparemall.ui.view.IosLikeWebTextView
import jp.co.solnevan.android.ponparemall.util.LogUtil
import jp.co.solnevan.android.ponparemall.util.PonpareMallDateUtil

class NoticeDetailActivity : AbstractDrawerActivity() {

    /**
     * カスタムスキーム経由で通知を表示したかどうか
     */
    private var callCustomScheme = false

    @get:StringRes
    override val headerTitleId: Int? get() {
        return R.string.activity_notification_detail
    }

    /*--------------------------
     * LifeCycle
     *-------------------------- */
    override val scPageName: String get() {
        return ScInformationDetail(applicationContext).PAGE_NAME
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice_detail)

        val intentFromList: Serializable? =
            getIntent().getSerializableExtra("fromlist")
        // An extra that is missing or is not an AppNotificationDto yields null, which skips the
        // list path.
        val dtoFromList: AppNotificationDto? = if (intentFromList is AppNotificationDto) {
            intentFromList as AppNotificationDto?
        } else {
            null
        }

        val intent = getIntent()
        val action = getIntent().getAction()
        // A VIEW action wins over the list extra, so the extra is ignored whenever the custom
        // scheme opened the activity; with neither source the layout stays empty.
        val isCalledWithCustomScheme = (Intent.ACTION_VIEW == action)
        if (isCalledWithCustomScheme) {
            this.calledCustomScheme(intent.data)
        } else if (dtoFromList != null) {
            // Visibility is set first; both body views still receive their text, but only one is
            // shown.
            changeVisibility(dtoFromList.contentHTML)

            (findViewById<View?>(R.id.notice_content) as TextView).setText(dtoFromList.content)
            (findViewById<View?>(R.id.notice_content_html) as IosLikeWebTextView).setText(
                dtoFromList.contentHTML
            )
            (findViewById<View?>(R.id.notice_title) as TextView).setText(dtoFromList.title)
            (findViewById<TextView?>(R.id.notice_time) as TextView).setText(
                PonpareMallDateUtil.getTimeStrByFormat(
                    dtoFromList.termFrom,
                    "yyyy/MM/dd"
                )
            )
        }
    }

    override fun onResume() {
        super.onResume()

        // Sends the page state on every resume, not only on first creation.
        ScInformationDetail(applicationContext).sendState()
    }

    /**
     * カスタムスキームで呼び出されたときの処理
     */
    private fun calledCustomScheme(uri: Uri?) {
        if (uri == null) {
            return
        }

        // A number parameter of 12 gives the string "12"; an absent parameter gives null.
        val strId = uri.getQueryParameter("number")

        if (strId == null || strId.length <= 0) {
            // 通知IDがない場合は何もしない
            return
        }

        try {
            // "12" parses to 12 and is looked up; "abc" throws NumberFormatException, so the text
            // fields are blanked and the error is logged.
            val id = Integer.parseInt(strId)
            callNoticeInfo(id)
        } catch (e: NumberFormatException) {
            clearContent()
            LogUtil.e(e)
        }
    }

    /**
     * AP内通知の取得処理
     *
     * @param id 通知ID
     */
    private fun callNoticeInfo(id: Int) {
        // 通知を保存
        NotificationDao(applicationContext).save(Notification(id))

        // プリファレンスからリスト取得
        val pref = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        // Notices are read from the "fab" preference as JSON and decoded into a list of
        // AppNotificationDto.
        val noticeList: List<AppNotificationDto>? =
            GsonWrapper().fromJson(
                pref.getString("fab", null),
                NoticeDetailActivityAppNotificationListType().type
            )
        // With no stored list the views are left as they are, although the notification has
        // already been saved above.
        if (noticeList == null || noticeList.isEmpty()) {
            // データが無い
            return
        }

        // リストからnumberが一致するものを捜す
        for (notice in noticeList) {
            // Each non-matching entry before the match blanks the text. With numbers [3, 7] and id
            // 7, entry 3 clears, then entry 7 fills the views, sets the flag and returns; with id
            // 9 both entries clear, so the screen ends blank.
            if (notice.number == id) {
                // ID一致
                changeVisibility(notice.contentHTML)

                // 画面パーツセット
                (findViewById<View?>(R.id.notice_content) as TextView).setText(notice.content)
                (findViewById<View?>(R.id.notice_title) as TextView).setText(notice.title)
                (findViewById<View?>(R.id.notice_content_html) as IosLikeWebTextView).setText(
                    notice.contentHTML
                )
                (findViewById<View?>(R.id.notice_time) as TextView).setText(
                    PonpareMallDateUtil.getTimeStrByFormat(
                        notice.termFrom,
                        "yyyy/MM/dd"
                    )
                )

                // フラグを立てる
                callCustomScheme = true
                return
            } else {
                // 一致しない場合はテキスト部分の表示を消す
                this.clearContent()
            }
        }
    }

    /**
     * 表示内容の切り替え
     *
     * @param contentHTML テキスト表示/webView表示
     */
    private fun changeVisibility(contentHTML: String?) {
        // Non-empty HTML selects the HTML view: "<p>x</p>" gives HTML VISIBLE and text GONE, while
        // null or "" gives the reverse, so exactly one body view is shown.
        val htmlVisibility = if (contentHTML != null && contentHTML.length > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }

        val contentVisibility = if (htmlVisibility == View.VISIBLE) {
            View.GONE
        } else {
            View.VISIBLE
        }

        (findViewById<View?>(R.id.notice_content) as TextView).setVisibility(contentVisibility)
        (findViewById<View?>(R.id.notice_content_html) as IosLikeWebTextView).setVisibility(
            htmlVisibility
        )
    }

    /**
     * Blanks the body text, title and date only; the HTML view's text and both visibilities are
     * left unchanged.
     */
    private fun clearContent() {
        (findViewById<View?>(R.id.notice_content) as TextView).setText("")
        (findViewById<View?>(R.id.notice_title) as TextView).setText("")
        (findViewById<TextView?>(R.id.notice_time) as TextView).setText("")
    }
}
