/*
 * Shows a shop's coupons in a dialog and reports the user's choice to a listener. Usable coupons
 * appear as radio rows, followed by a final "do not use" row, and coupons that are nearly usable
 * appear in a plain list. show builds the dialog through newInstance, which sets the owner
 * activity, shop, listener and starting selection. onActivityCreated sizes the window to the
 * visible display frame less a margin, and onCreateView builds the rows in setView. Row clicks go
 * through updateRadio, which keeps selectedIndex. The change button passes that index to onChange,
 * while close, back and outside touches end in the listener's onCancel.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.DialogFragment

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractActivity
import jp.co.solnevan.android.ponparemall.activity.app.view.AbstractRadioView
import jp.co.solnevan.android.ponparemall.activity.app.view.CartAvailableCouponNonUseView
import jp.co.solnevan.android.ponparemall.activity.app.view.CartAvailableCouponView
import jp.co.solnevan.android.ponparemall.activity.app.view.CartLittleMoreCouponView
import jp.co.solnevan.android.ponparemall.common.getViewVisibility
import jp.co.solnevan.android.ponparemall.dto.purchase.CartShopDto
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScCart

import calvizo.core.util.DisplayUtil

/**
 * カート画面 クーポン選択ダイアログ
 */
class CartCouponDialog : DialogFragment() {

    /**
     * parent, cartShop and listener are set only in newInstance and are not kept in arguments. In
     * an instance the framework recreates they are null, and onCreate dismisses it.
     */
    private var parent: AbstractActivity? = null

    private var cartShop: CartShopDto? = null

    private var listener: CartCouponDialogListener? = null

    /**
     * Holds the usable coupon rows in list order, with the "do not use" row appended last.
     * Position i is therefore coupon i, and lastIndex is the non-use row; little-more rows are
     * never added.
     */
    private var cassetteList: MutableList<AbstractRadioView> = mutableListOf()

    /**
     * Index into the shop's usable coupon list; null means no coupon is used and checks the
     * non-use row.
     */
    private var selectedIndex: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.PonpareMallTheme_NormalDialog)
        // A recreated dialog has no shop to show and no listener to tell; it closes, leaving the
        // cart's choice as it was, as a cancel does.
        if (cartShop == null) {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // An outside touch cancels the dialog, which reaches onCancel below and so the listener's
        // onCancel.
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog = dialog
        val windowParams = dialog?.window?.attributes
        val screenWidth = Rect()
        val width: Int
        val height: Int
        parent?.window?.decorView?.getWindowVisibleDisplayFrame(screenWidth)
        val margin = DisplayUtil.dipToPx(context, 40)
        // The margin is taken once from each dimension of the activity's visible frame: a
        // 1080×1920 px frame with the margin at 120 px gives a 960×1800 window.
        width = screenWidth.width() - margin
        height = screenWidth.height() - margin

        windowParams?.width = width
        windowParams?.height = height
        dialog?.window?.attributes = windowParams
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_cart_coupon, null)!!
        setView(view, inflater)
        return view
    }

    private fun setView(view: View, inflater: LayoutInflater) {
        // Without a shop or owner activity, the inflated layout is returned with no listeners and
        // no rows.
        val cartShopItem = cartShop ?: return
        val parent = this.parent ?: return
        view.findViewById<ImageView>(R.id.close_button)
                .setOnClickListener {
                    listener?.onCancel()
                    dismiss()
                }
        // The change button lives in bottom_area, so with no usable coupons the only ways out are
        // close, back or an outside touch.
        if (cartShopItem.availableCouponList.isNullOrEmpty()) {
            view.findViewById<LinearLayout>(R.id.bottom_area).visibility = View.GONE
        } else {
            view.findViewById<LinearLayout>(R.id.bottom_area).visibility = View.VISIBLE
            view.findViewById<RelativeLayout>(R.id.change_coupon_button)
                    .setOnClickListener {
                        // サイトカタリスト
                        parent.applicationContext?.let {
                            ScCart(it).sendAction(ScCart.Action.UsableCoupon.name)
                        }
                        // Passes the current selection: either the shop's starting index or the
                        // last row clicked, with null meaning no coupon.
                        listener?.onChange(selectedIndex)
                        dismiss()
                    }
        }

        // ********************************
        // 利用可能なクーポンのリスト表示
        // ********************************
        cassetteList.clear()
        // The row list and the container are both emptied first, so rebuilding the view leaves no
        // duplicates and updateRadio's positions stay aligned with the rows.
        view.findViewById<LinearLayout>(R.id.available_coupon_area)!!.removeAllViews()
        if (cartShopItem.availableCouponList.isNullOrEmpty()) {
            view.findViewById<LinearLayout>(R.id.available_coupon_area).visibility = View.GONE
        } else {
            view.findViewById<LinearLayout>(R.id.available_coupon_area).visibility = View.VISIBLE
            cartShopItem.availableCouponList
                    ?.forEachIndexed { index, item ->
                        val cassette = CartAvailableCouponView.create(
                                layoutInflater = parent.layoutInflater,
                                parent = view.findViewById(R.id.available_coupon_area),
                                coupon = item,
                                clickListener = View.OnClickListener {
                                    // Each row captures its own list index, so a click selects
                                    // exactly that coupon.
                                    updateRadio(index)
                                })
                        view.findViewById<LinearLayout>(R.id.available_coupon_area)!!.addView(cassette.layoutView)
                        cassetteList.add(cassette)
                        // Copied to a local val because the property is a var and cannot be smart
                        // cast. A saved index beyond the list matches no row here, and being
                        // non-null it leaves the non-use row unchecked too.
                        val selectedIndex = selectedIndex
                        if (selectedIndex != null && index == selectedIndex) {
                            cassette
                                    .updateChecked(parent.applicationContext, true)
                        }
                    }
            // 利用しない
            CartAvailableCouponNonUseView
                    .create(layoutInflater = parent.layoutInflater,
                            parent = view.findViewById(R.id.available_coupon_area),
                            clickListener = View.OnClickListener {
                                // Null selects the non-use row, which updateRadio finds at
                                // lastIndex.
                                updateRadio(null)
                            })
                    .run {
                        view.findViewById<LinearLayout>(R.id.available_coupon_area)!!.addView(layoutView)
                        cassetteList.add(this)
                        if (selectedIndex == null) {
                            updateChecked(parent.applicationContext, true)
                        }
                    }
        }
        // ********************************
        // あと少しで使用可能になるクーポンのリスト表示
        // ********************************
        view.findViewById<LinearLayout>(R.id.little_more_coupon_area)!!.removeAllViews()
        view.findViewById<LinearLayout>(R.id.little_more_coupon_area)
                .visibility = getViewVisibility(cartShopItem.littleMoreUsableCouponList.isNullOrEmpty().not())
        // These rows get no click listener and are kept out of cassetteList, so they are only
        // shown and never selectable.
        cartShopItem.littleMoreUsableCouponList?.forEach { item ->
            CartLittleMoreCouponView.create(
                    layoutInflater = parent.layoutInflater,
                    parent = view.findViewById(R.id.little_more_coupon_area),
                    coupon = item)
                    .run {
                        view.findViewById<LinearLayout>(R.id.little_more_coupon_area)!!.addView(layoutView)
                    }
        }
    }

    private fun updateRadio(index: Int?) {
        // Radio behaviour is kept by hand: every row is unchecked, then only the chosen one is
        // checked. With three coupons, index 1 checks row 1 and null checks row 3, the non-use
        // row; an index outside the list leaves all rows unchecked.
        val applicationContext = parent?.applicationContext ?: return
        selectedIndex = index
        cassetteList.forEach {
            it.updateChecked(applicationContext, false)
        }
        cassetteList.getOrNull(index ?: cassetteList.lastIndex)?.updateChecked(applicationContext, true)
    }

    /**
     * Runs for back presses and outside touches; the close button calls the listener itself before
     * dismissing.
     */
    override fun onCancel(dialog: DialogInterface) {
        listener?.onCancel()
        dismiss()
    }

    companion object {
        /**
         * Adds the dialog to the activity's fragment manager under the tag "cartCouponDialog".
         */
        fun show(parent: AbstractActivity, cartShop: CartShopDto, listener: CartCouponDialog.CartCouponDialogListener) {
            CartCouponDialog
                    .newInstance(parent, cartShop, listener)
                    .show(parent.supportFragmentManager, "cartCouponDialog")
        }

        /**
         * Private, so show is the only way in; the starting selection copies the shop's
         * selectedCouponIndex.
         */
        private fun newInstance(parent: AbstractActivity, cartShop: CartShopDto, listener: CartCouponDialogListener): CartCouponDialog {
            val dialog = CartCouponDialog()
            dialog.parent = parent
            dialog.cartShop = cartShop
            dialog.listener = listener
            dialog.selectedIndex = cartShop.selectedCouponIndex
            return dialog
        }
    }

    interface CartCouponDialogListener {
        /**
         * キャンセルする
         */
        fun onCancel()

        /**
         * クーポンを変更する
         *
         * @param selectedIndex 選択したクーポンのindex null:利用しない
         */
        fun onChange(selectedIndex: Int?)
    }
}
