/*
 * Shows a notification as an AlertDialog built from an AppNotificationDto read from the fragment
 * arguments. show() first dismisses any showing instance under the same tag. The companion flag
 * isBack, set in newInstance, decides what OK does: it either ends the process or saves the
 * notification number through NotificationDao and opens the dto's URL. onAttach stores the context
 * that the builder and the OK handler use.
 */
package jp.co.solnevan.android.ponparemall.activity.app.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import jp.co.solnevan.android.ponparemall.ds.dao.NotificationDao
import jp.co.solnevan.android.ponparemall.ds.entity.Notification
import jp.co.solnevan.android.ponparemall.dto.AppNotificationDto
import jp.co.solnevan.android.ponparemall.util.LogUtil
import kotlin.system.exitProcess

class MajorNotificationDialogFragment : AbstractDialogFragment() {

    companion object {

        /**
         * Kept in the companion, so all instances share it. newInstance() without an argument
         * resets it to false.
         */
        private var isBack: Boolean = false

        fun newInstance(): MajorNotificationDialogFragment {
            isBack = false
            return MajorNotificationDialogFragment()
        }

        fun newInstance(bool: Boolean): MajorNotificationDialogFragment {
            isBack = bool
            return MajorNotificationDialogFragment()
        }

        /**
         * 指定したFragmentManagerからtaggedなDialogを探し、表示中であれば削除する｡
         *
         * @param fragmentManager このクラスがtagを設定したFragmentManager
         * @param tag このインスタンスに設定したtag
         */
        private fun deleteDialogFragment(fragmentManager: FragmentManager, tag: String?) {
            // Nothing happens if no fragment is registered under the tag or if it has no dialog
            // yet.
            val previousDialogFragment = fragmentManager.findFragmentByTag(tag) as MajorNotificationDialogFragment?
            if (previousDialogFragment != null) {
                val dialog = previousDialogFragment.dialog
                if (dialog != null) {

                    // A dialog that exists but is hidden is left alone, so the log and dismiss()
                    // run only for a visible one.
                    if (!dialog.isShowing) {
                        return
                    }

                    // 排他制御ダイアログでの終了処理を行う
                    previousDialogFragment.onDismissExclusiveDialog()

                    // ダイアログを消す
                    previousDialogFragment.dismiss()

                }

            }
        }
    }

    private var mContext: Context? = null

    private var appNotificationDto: AppNotificationDto? = null

    private var uri: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // 指定したFragmentManagerから、表示中のtaggedなDialogを削除する
        MajorNotificationDialogFragment.deleteDialogFragment(manager, tag)
        super.show(manager, tag)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val bundle = arguments

        // This is the default when there are no arguments. With arguments it becomes the cast
        // result, which is null when the extra is missing or of another type, and then no title,
        // message, number or uri is set.
        appNotificationDto = AppNotificationDto()
        if (null != bundle) {
            appNotificationDto = bundle.getSerializable(AppNotificationDto.PARAM_NAME) as? AppNotificationDto
            uri = appNotificationDto?.url
        }

        val builder = AlertDialog.Builder(mContext)

        appNotificationDto?.title?.takeIf { s -> s.isNotEmpty() }?.let {
            builder.setTitle(it)
        }

        appNotificationDto?.content?.takeIf { s -> s.isNotEmpty() }?.let {
            builder.setMessage(it)
        }

        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            dismiss()
            // dismiss() has already run; with isBack true the process then ends, so nothing is
            // saved and no URL is opened.
            if(isBack){
                exitProcess(0)
            }
            // The notification is saved and the URL opened only when number, uri and context are
            // all non-null, and saving comes first.
            appNotificationDto?.number?.let { number ->
                uri?.let { uri ->
                    mContext?.let { context ->
                        NotificationDao(context).save(Notification(number))
                        openUrlByBrowser(uri,context)
                    }
                }
            }
        }

        return builder.create()
    }

    /**
     * 排他制御ダイアログでの終了処理
     */
    private fun onDismissExclusiveDialog() {
        LogUtil.d("MajorNotificationDialogFragment:delete_dialog")
    }
}
