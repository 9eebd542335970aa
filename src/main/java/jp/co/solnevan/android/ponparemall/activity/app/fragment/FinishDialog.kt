/*
 * Asks the user to confirm finishing, and the finish button calls the ButtonCallBack set through
 * setCallbacks, while cancel only dismisses. The context is captured in onAttach because
 * onCreateDialog builds the dialog with it.
 */
package jp.co.solnevan.android.ponparemall.activity.app.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import jp.co.solnevan.android.ponparemall.R

class FinishDialog : AbstractDialogFragment() {

    private var mContext: Context? = null
    /**
     * Kept only in a field, so a dialog the system recreates has no callback until setCallbacks is
     * called again; until then the finish button just closes the dialog.
     */
    private var callback: ButtonCallBack? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(mContext)
            .setMessage(R.string.label_finish_confirm)
            .setPositiveButton(R.string.label_finish, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    callback?.positive()
                }
            })
            .setNegativeButton(R.string.label_cancel, null)
            .create()

        return dialog
    }

    fun setCallbacks(buttonCallBack: ButtonCallBack) {
        this.callback = buttonCallBack
    }

    interface ButtonCallBack {
        fun positive()
    }

    companion object {
        fun newInstance(): FinishDialog {
            return FinishDialog()
        }
    }
}
