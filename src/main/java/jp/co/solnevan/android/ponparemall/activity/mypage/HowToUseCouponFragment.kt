/*
 * Shows a how-to-use-coupons dialog that is sized to 90% of the screen width and closes on a touch
 * outside it. Callers open it only through show(), because newInstance is private. The style is
 * set in onCreate, before the dialog is created. The width is applied in onActivityCreated, once
 * the dialog window exists, and on API 26 the three description texts switch to the simple
 * line-break strategy.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import jp.co.solnevan.android.ponparemall.R

class HowToUseCouponFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle has to run before onCreateDialog builds the dialog, or the theme would not
        // apply to it.
        setStyle(STYLE_NORMAL, R.style.PonpareMallTheme_CouponHowToUseDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // 画面幅の90%にする
        val dialog = getDialog()
        val params = dialog?.getWindow()?.getAttributes()
        val metrics = this.getResources().getDisplayMetrics()
        val widthPixels = metrics.widthPixels
        if (params != null) {
            // Example: a screen 1080 px wide gives a dialog 972 px wide, since toInt truncates.
            // The height is left as the window had it.
            params.width = (widthPixels * 0.9).toInt()
        }
        dialog?.getWindow()?.setAttributes(params)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with a null parent, so the root's layout_ attributes are dropped
        // and the dialog window decides the size.
        val view = inflater.inflate(R.layout.fragment_coupon_howtouse, null)

        if (Build.VERSION.SDK_INT == 26) {
            // Android O では改行方式を単純なものにする
            view.findViewById<TextView>(R.id.description_1).breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
            view.findViewById<TextView>(R.id.description_2).breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
            view.findViewById<TextView>(R.id.description_3).breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
        }

        return view
    }

    /**
     * A back press or a touch outside the dialog both end here and dismiss it.
     */
    override fun onCancel(dialog: DialogInterface) {
        cancel()
    }

    private fun cancel() {
        dismiss()
    }

    companion object {

        private const val TAG = "howToUseCouponDialog"

        private fun newInstance(): HowToUseCouponFragment {
            return HowToUseCouponFragment()
        }

        fun show(manager: FragmentManager) {
            val dialog = newInstance()
            // The fixed TAG names the dialog in the fragment manager. Each call adds a new
            // instance, even when one is already showing.
            dialog.show(manager, TAG)
        }
    }
}
