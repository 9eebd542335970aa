/*
 * Delete-confirmation dialog built from string arguments. The message and both button labels fall
 * back to resources when the stored string is null or empty: R.string.msg_delete_footprint,
 * android.R.string.ok and R.string.label_cancel. The title is shown only when non-empty. The
 * positive button only notifies the OnClickPositiveListener given through setListener, while the
 * negative button dismisses. All three newInstance overloads write the same argument keys.
 */
package jp.co.solnevan.android.ponparemall.activity

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.app.fragment.AbstractDialogFragment

/**
 * 削除確認ダイアログ.
 */
class DeleteDialogFragment : AbstractDialogFragment() {

    /**
     * Not kept in the arguments, so after recreation the positive button notifies no one.
     */
    private var listener: OnClickPositiveListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = activity
        val args = arguments
        val message: String
        var title = ""
        val ok: String
        val ng: String
        if (args != null) {
            // The !! is reached only after isEmpty has ruled out null; for example newInstance("")
            // shows msg_delete_footprint.
            message = if (TextUtils.isEmpty(args.getString(KEY_MESSAGE))) getString(R.string.msg_delete_footprint) else args.getString(KEY_MESSAGE)!!

            if (!TextUtils.isEmpty(args.getString(KEY_TITLE))) {
                title = args.getString(KEY_TITLE)!!
            }

            // Only the four-argument overload stores KEY_OK and KEY_NG. For the others, and for
            // empty strings, the fallback labels are used.
            ok = if (TextUtils.isEmpty(args.getString(KEY_OK))) getString(android.R.string.ok) else args.getString(KEY_OK)!!
            ng = if (TextUtils.isEmpty(args.getString(KEY_NG))) getString(R.string.label_cancel) else args.getString(KEY_NG)!!
        } else {
            message = ""
            ok = ""
            ng = ""
        }

        // The positive handler only calls the listener; only the negative handler dismisses the
        // fragment explicitly.
        val dialog = AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(ok) { _, _ -> listener?.onClickPositive() }
                .setNegativeButton(ng) { _, _ -> dismiss() }
                .create()

        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title)
        }

        return dialog
    }

    /**
     * クリックリスナーを設定する.
     * @param listener クリックリスナー
     */
    fun setListener(listener: OnClickPositiveListener) {
        this.listener = listener
    }

    /**
     * ボタンクリック時イベント.
     */
    interface OnClickPositiveListener {

        /**
         * OKボタンクリック時イベント.
         */
        fun onClickPositive()
    }

    companion object {

        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"
        private const val KEY_OK = "ok"
        private const val KEY_NG = "ng"

        /**
         * タイトルなしのダイアログを作成する.
         */
        fun newInstance(message: String): DeleteDialogFragment {
            // Delegates with a null title, so KEY_TITLE maps to null and no title is shown.
            return newInstance(null, message)
        }

        /**
         * ダイアログを作成する.
         */
        fun newInstance(title: String?, message: String): DeleteDialogFragment {
            val fragment = DeleteDialogFragment()
            val args = Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_MESSAGE, message)
            }
            fragment.arguments = args
            return fragment
        }

        /**
         * ダイアログを作成する.
         */
        fun newInstance(title: String, message: String, ok: String, cancel: String): DeleteDialogFragment {
            // Empty strings passed here still fall back to the default texts in onCreateDialog.
            val fragment = DeleteDialogFragment()
            val args = Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_MESSAGE, message)
                putString(KEY_OK, ok)
                putString(KEY_NG, cancel)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
