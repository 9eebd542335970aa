/*
 * Asks the user to confirm logging out. On OK it logs out through AccountUtil using the attached
 * context, then notifies the DialogClickListener, while cancel only dismisses. The context is
 * captured in onAttach both for building the dialog and for the logout call.
 */
package jp.co.solnevan.android.ponparemall.activity.app.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.util.AccountUtil

class LogoutDialogFragment : AbstractDialogFragment() {

    private var mContext: Context? = null
    /**
     * Set through setDialogClickListener and not saved, so after recreation the logout still runs
     * but no listener is told.
     */
    private var dialogClickListener: DialogClickListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(mContext)
            .setMessage(R.string.msg_settings_logout)
            .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    // Logout runs first and happens even when no listener is set.
                    mContext?.let { AccountUtil.logout(it) }
                    dialogClickListener?.onClickDialogFragment()
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .create()

        return dialog
    }

    fun setDialogClickListener(listener: DialogClickListener) {
        this.dialogClickListener = listener
    }

    interface DialogClickListener {
        fun onClickDialogFragment()
    }

    companion object {
        fun newInstance(): LogoutDialogFragment {
            return LogoutDialogFragment()
        }
    }
}
