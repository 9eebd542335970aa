/*
 * Shows an alert dialog whose title and message travel in the fragment arguments, while button
 * labels, click handlers and lifecycle listeners live in plain fields. Callers build it through
 * newInstance and then call the setters before the fragment creates its dialog, because
 * onCreateDialog reads those fields once when it builds the AlertDialog. Cancel and dismiss events
 * reported to the fragment are passed on to the stored listeners.
 */
package calvizo.sds.notification

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.DialogFragment

class SDSDialogFragment : DialogFragment() {

    var mPositiveButtonLabel = ""
    var mNegativeButtonLabel = ""
    var mPositiveClickListener: DialogInterface.OnClickListener? = null
    var mNegativeClickListener: DialogInterface.OnClickListener? = null
    var mOnCreateDialogListener: OnCreateDialogListener? = null
    var mOnDismissListener: DialogInterface.OnDismissListener? = null
    var mOnCancelListener: DialogInterface.OnCancelListener? = null

    companion object {
        const val ARG_TITLE: String = "title"
        const val ARG_MESSAGE: String = "message"

        @JvmStatic
        fun newInstance(title: String, message: String): SDSDialogFragment {
            val fragment = SDSDialogFragment()
            val args = Bundle()
            args.putString(ARG_TITLE, title)
            args.putString(ARG_MESSAGE, message)
            fragment.arguments = args
            return fragment
        }
    }



    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        // Either value may be absent, and the dialog then simply has no title or no message.
        val title = arguments?.getString(ARG_TITLE)
        if (title != null) {
            builder.setTitle(title)
        }
        val message = arguments?.getString(ARG_MESSAGE)
        if (message != null) {
            builder.setMessage(message)
        }

        val positiveListener = mPositiveClickListener
        // A button is added only when its listener is set, so setting a label alone shows nothing.
        if (positiveListener != null) {
            builder.setPositiveButton(mPositiveButtonLabel, positiveListener)
        }
        val negativeListener = mNegativeClickListener
        if (negativeListener != null) {
            builder.setNegativeButton(mNegativeButtonLabel, negativeListener)
        }
        val cancelListener = mOnCancelListener
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener)
        }

        val dialog = builder.create()
        // The hook sees the built dialog before the dismiss and key listeners are attached, so the
        // later lines win over any listener it sets for the same events.
        mOnCreateDialogListener?.onCreatedDialog(dialog)

        val onDismissListener = mOnDismissListener
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener)
        }
        // Cancel on back key release only when the fragment is cancelable
        dialog.setOnKeyListener { di, keyCode, event ->
            if (isCancelable && keyCode == KeyEvent.KEYCODE_BACK) {
                // Acting on ACTION_UP makes one press cancel only once; the down event and every
                // other key return false and fall through to default handling.
                if (event.action == KeyEvent.ACTION_UP) {
                    di.cancel()
                    return@setOnKeyListener true
                }
            }
            return@setOnKeyListener false
        }
        // Touches outside never cancel, even when the fragment is cancelable.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCancel(dialog: DialogInterface) {
        // Forwards cancels reported to the fragment, in addition to the listener already set on
        // the builder.
        mOnCancelListener?.onCancel(dialog)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Dismisses reported to the fragment go to the caller's dismiss listener.
        mOnDismissListener?.onDismiss(dialog)
    }

    /**
     * Must be called before the dialog is created to have any effect.
     */
    fun setPositiveButton(label: String, listener: DialogInterface.OnClickListener) {
        mPositiveButtonLabel = label
        mPositiveClickListener = listener
    }

    fun setNegativeButton(label: String, listener: DialogInterface.OnClickListener) {
        mNegativeButtonLabel = label
        mNegativeClickListener = listener
    }

    fun setOnCreateDialogListener(listener: OnCreateDialogListener) {
        mOnCreateDialogListener = listener
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        mOnDismissListener = listener
    }

    fun setOnCancelListener(listener: DialogInterface.OnCancelListener) {
        mOnCancelListener = listener
    }

    interface OnCreateDialogListener {
        fun onCreatedDialog(dialog: AlertDialog)
    }

}
