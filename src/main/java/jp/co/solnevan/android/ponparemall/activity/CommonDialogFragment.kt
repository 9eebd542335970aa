/*
 * Two-button confirmation dialog whose texts are string resource IDs stored in the arguments by
 * newInstance. onCreateDialog resolves them with getString and falls back to the platform OK and
 * Cancel labels for the buttons. Each button calls the matching OnClickListener method and then
 * dismisses. The listener is attached afterwards through setListener and is kept only in a field.
 */
package jp.co.solnevan.android.ponparemall.activity

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils

import jp.co.solnevan.android.ponparemall.activity.app.fragment.AbstractDialogFragment

/**
 * 共通ダイアログ.
 */
class CommonDialogFragment : AbstractDialogFragment() {

    /**
     * Not stored in the arguments, so after recreation it is null and the buttons only dismiss.
     */
    private var listener: OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments
        var title = ""
        val message: String
        val ok: String
        val ng: String
        if (args != null) {
            message = getString(args.getInt(KEY_MESSAGE))
            try {
                // When KEY_TITLE is absent, as with a null title in the four-argument overload,
                // getInt returns 0 and getString throws. The catch then leaves the title empty, so
                // no title is set.
                title = getString(args.getInt(KEY_TITLE))
            } catch (e: Exception) {
                // 未指定
            }

            // Only the four-argument newInstance stores KEY_OK and KEY_NG; otherwise the platform labels are used.
            ok = getString(args.getInt(KEY_OK, android.R.string.ok))
            ng = getString(args.getInt(KEY_NG, android.R.string.cancel))
        } else {
            // Without arguments every text is empty.
            message = ""
            ok = ""
            ng = ""
        }

        val dialog = with(AlertDialog.Builder(activity)) {
            setMessage(message)
            // The listener is notified before dismissal, in both button handlers.
            this.setPositiveButton(ok) { _, _ ->
                listener?.onClickPositive()
                dismiss()
            }
            this.setNegativeButton(ng) { _, _ ->
                listener?.onClickNegative()
                dismiss()
            }
            create()
        }

        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title)
        }

        return dialog
    }

    /**
     * クリックリスナーを設定する.
     * @param listener クリックリスナー
     */
    fun setListener(listener: OnClickListener) {
        this.listener = listener
    }

    /**
     * ボタンクリック時イベント.
     */
    interface OnClickListener {

        /**
         * Positiveボタンクリック時イベント.
         */
        fun onClickPositive()

        /**
         * Negativeボタンクリック時イベント.
         */
        fun onClickNegative()
    }

    companion object {

        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"
        private const val KEY_OK = "ok"
        private const val KEY_NG = "ng"

        /**
         * ダイアログを作成する.
         * @param title タイトル
         * @param message メッセージ
         * @return ダイアログフラグメント
         */
        fun newInstance(title: Int, message: Int): CommonDialogFragment {
            val fragment = CommonDialogFragment()
            val args = Bundle().apply {
                putInt(KEY_TITLE, title)
                putInt(KEY_MESSAGE, message)
            }
            fragment.arguments = args
            return fragment
        }

        /**
         * A null title omits KEY_TITLE entirely, which yields an untitled dialog through the catch
         * in onCreateDialog.
         */
        fun newInstance(title: Int?, message: Int, ok: Int, cancel: Int): CommonDialogFragment {
            val fragment = CommonDialogFragment()
            val args = Bundle().apply {
                title?.also {
                    putInt(KEY_TITLE, it)
                }
                putInt(KEY_MESSAGE, message)
                putInt(KEY_OK, ok)
                putInt(KEY_NG, cancel)
            }
            fragment.arguments = args
            return fragment
        }
    }

}
