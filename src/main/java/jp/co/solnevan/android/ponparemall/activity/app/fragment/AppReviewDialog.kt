/*
 * Shows an app-review prompt and stores the user's answer in preferences so the prompt can be
 * retired. Each time the dialog is created, it sends a ReviewDialog action through ScReview, which
 * is built from the context stored in onAttach. Accepting opens the store page in a new task and
 * saves REVIEW_ALERT_FINISH_FLG as Complete. Refusing increments
 * REVIEW_ALERT_REFUSE_BTN_CLICK_CNT, and on reaching two it saves the same finish flag and resets
 * the count.
 */
package jp.co.solnevan.android.ponparemall.activity.app.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScReview
import jp.co.solnevan.android.ponparemall.util.ApplicationUtils
import jp.co.solnevan.android.ponparemall.util.preferences.PreferencesUtil

/**
 * アプリレビューダイアログ
 */

class AppReviewDialog : AbstractDialogFragment() {

    private var mContext: Context? = null

    /**
     * Each read builds a new ScReview from mContext and yields null before onAttach, so the
     * sendAction calls are skipped then.
     */
    private val siteCatalyst: ScReview?
        get() = mContext?.let { ScReview(it) }

    companion object {
        fun newInstance(): AppReviewDialog {
            return AppReviewDialog()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        siteCatalyst?.sendAction(ScReview.Action.ReviewDialog.name)

        return AlertDialog.Builder(context)
                .setMessage(R.string.msg_review_dialog)
                .setPositiveButton(R.string.label_review_positive, DialogInterface.OnClickListener { _, _ ->
                    dismiss()
                    siteCatalyst?.sendAction(ScReview.Action.ReviewDialogYes.name)
                    mContext?.let {
                        // The store URL goes through the same parameter-appending step as the base
                        // class helpers before the Intent is built.
                        val url = ApplicationUtils.getScParamAppendedUrl(it,
                                "https://play.google.com/store/apps/details?id=jp.co.solnevan.android.ponparemall&hl=ja")
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                        // The finish flag is saved only after startActivity returns, so it is not
                        // written if launching the store page throws.
                        PreferencesUtil.save(it, "REVIEW_ALERT_FINISH_FLG", PreferencesUtil.Status.Complete.value)
                    }
                })
                .setNegativeButton(R.string.label_review_negative, DialogInterface.OnClickListener { _, _ ->
                    dismiss()
                    siteCatalyst?.sendAction(ScReview.Action.ReviewDialogNo.name)
                    // MARK: レビューダイアログのキャンセル回数カウント
                    val cnt = PreferencesUtil.load(
                            mContext!!,
                            "REVIEW_ALERT_REFUSE_BTN_CLICK_CNT",
                            0
                    )
                    PreferencesUtil.save(
                            mContext!!,
                            "REVIEW_ALERT_REFUSE_BTN_CLICK_CNT",
                            cnt + 1
                    )
                    // Example: the first refusal loads 0 and saves 1, below the limit. The second
                    // loads 1 and saves 2, then marks the prompt finished and resets the count.
                    if (cnt + 1 >= 2) {
                        // レビューダイアログの表示完了
                        PreferencesUtil.save(
                                mContext!!,
                                "REVIEW_ALERT_FINISH_FLG",
                                PreferencesUtil.Status.Complete.value
                        )
                        // The counter goes back to 0 after the finish flag is set, so a later
                        // refusal would start counting from 1 again.
                        PreferencesUtil.save(
                                mContext!!,
                                "REVIEW_ALERT_REFUSE_BTN_CLICK_CNT",
                                0
                        )
                    }
                })
                .create()
    }
}
