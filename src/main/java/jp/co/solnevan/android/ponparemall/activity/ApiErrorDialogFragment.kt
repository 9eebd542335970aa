/*
 * Shows an alert dialog for an error and reports an integer kind back when the user dismisses it.
 * newInstance stores the kind, message, title and button label in arguments and keeps the listener
 * in a field; onCreateDialog reads them back and falls back to default texts. Both the positive
 * button and cancellation call invokeOnClick with that kind. invokeOnClick prefers the stored
 * listener and otherwise uses the host activity if it implements OnClickApiErrorDialog. The
 * listener is not in the arguments, so a fragment recreated by the system falls back to the
 * activity.
 */
package jp.co.solnevan.android.ponparemall.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils

import androidx.fragment.app.DialogFragment

import jp.co.solnevan.android.ponparemall.R

/**
 * 通信エラーダイアログ.
 */
class ApiErrorDialogFragment : DialogFragment() {

    /**
     * Set only by newInstance; it is not saved in the arguments.
     */
    private var listener: OnClickApiErrorDialog? = null

    /**
     * クリックイベントリスナ.
     */
    interface OnClickApiErrorDialog {
        /**
         * ダイアログPositiveボタン押下時のイベント.
         * @param kind kind
         */
        fun onClickApiErrorDialog(kind: Int)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments
        var callbackType = 0
        var errorMessage = ""
        var title: String?
        val positiveLabel: String
        // Without arguments the kind stays 0 and all texts are empty. With arguments, a null
        // message becomes R.string.msg_connection_error, a null label becomes R.string.label_ok,
        // and a null title leaves the dialog untitled.
        if (args != null) {
            callbackType = args.getInt(KEY_KIND)
            errorMessage = args.getString(KEY_MESSAGE) ?: getString(R.string.msg_connection_error)
            title = args.getString(KEY_TITLE)
            positiveLabel = args.getString(KEY_POSITIVE) ?: getString(R.string.label_ok)
        } else {
            title = ""
            positiveLabel = ""
        }

        // The builder's create() result is the dialog itself; the title is applied afterwards only
        // if it is non-empty.
        val dialogBuilder = with(AlertDialog.Builder(activity)) {
            setMessage(errorMessage)
            this.setPositiveButton(positiveLabel) { _, _ ->
                dismiss()
                // The fragment is dismissed before the callback runs, so the receiver can safely
                // show another dialog.
                invokeOnClick(callbackType)
            }
            create()
        }

        if (!TextUtils.isEmpty(title)) {
            dialogBuilder.setTitle(title)
        }

        return dialogBuilder
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Back or an outside touch reports the same kind as the positive button, so receivers
        // cannot tell the two apart; missing arguments report 0.
        val kind = arguments?.getInt(KEY_KIND) ?: 0
        invokeOnClick(kind)
    }

    private fun invokeOnClick(kind: Int) {
        // onClickApiErrorDialog returns Unit, so the elvis branch runs only when listener is null.
        listener?.onClickApiErrorDialog(kind)
            ?: ((activity as? OnClickApiErrorDialog)?.onClickApiErrorDialog(kind))
    }

    companion object {

        /**
         * Kind values for callers to pass; this class only hands them back through the callback.
         */
        const val KIND_FORCE_FINISH = 1
        const val KIND_FORCE_CONTINUE = 2

        private const val KEY_KIND = "kind"
        private const val KEY_MESSAGE = "message"
        private const val KEY_TITLE = "title"
        private const val KEY_POSITIVE = "positive_label"

        /**
         * インスタンスを作成する.
         */
        fun newInstance(kind: Int,
                        message: String?,
                        title: String? = null,
                        positiveLabel: String? = null,
                        listener: OnClickApiErrorDialog? = null): ApiErrorDialogFragment {
            val fragment = ApiErrorDialogFragment()
            val bundle = Bundle().apply {
                putInt(KEY_KIND, kind)
                putString(KEY_MESSAGE, message)
                putString(KEY_TITLE, title)
                putString(KEY_POSITIVE, positiveLabel)
            }
            with(fragment) {
                arguments = bundle
                this.listener = listener
            }
            return fragment
        }
    }
}
