/*
 * Shows a dialog for picking one SKU of an item along a horizontal axis and an optional vertical
 * axis, then hands the chosen inventory id to a listener. When the view is built, parseSku splits
 * the item's axis entries into H and V lists sorted by axis number and fills invArray, a matrix of
 * inventory entries indexed [H index][V index]. setHAxis and setVAxis then add one radio button
 * per option, with id index + 1. Choosing a V option reruns updateHAxisInv for that column, which
 * sets each H option's stock label and disables options with no entry or, in stock-tracking modes,
 * a zero count. The add-to-cart button maps both checked ids back to indices, looks up the matrix
 * cell and reports its itemSkuInvId.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import java.io.Serializable

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractActivity
import jp.co.solnevan.android.ponparemall.enums.SkuInvDispKind
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScItemDetail
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemSkuInvAxisInfo
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemSkuInvInfo
import jp.co.solnevan.android.ponparemall.ui.view.DeepRadioGroup
import jp.co.solnevan.android.ponparemall.ui.view.FlowLayout
import jp.co.solnevan.android.ponparemall.ui.view.PointRateItemDetailTextView
import jp.co.solnevan.android.ponparemall.util.LogUtil
import jp.co.solnevan.android.ponparemall.util.PicassoUtil
import jp.co.solnevan.android.ponparemall.util.toStringWithSeparator

import calvizo.core.util.DisplayUtil

/**
 * All state lives in plain fields set by the companion's show, so the fields below are filled only
 * on an instance created there.
 */
class ItemSkuDialog : DialogFragment() {

    private var parent: AbstractActivity? = null
    private var listener: ItemSkuDialogListener? = null
    private var itemInfo: ItemInfo? = null

    /**
     * Inventory matrix with one row per hAxisList entry and one column per vAxisList entry, or a
     * single column when there is no V axis. A cell stays null when no inventory entry matches
     * that pair.
     */
    private var invArray: Array<Array<ItemSkuInvInfo?>>? = null
    /**
     * Both lists are sorted by skuInvAxisNo, so a list index doubles as a radio id minus one and
     * as a matrix index.
     */
    private var hAxisList: ArrayList<ItemSkuInvAxisInfo>? = null
    private var vAxisList: ArrayList<ItemSkuInvAxisInfo>? = null

    /**
     * Stock labels and radio buttons of the H options, in hAxisList order. They are filled in
     * setHAxis before anything calls updateHAxisInv.
     */
    private var textHAxisInvArray: Array<TextView>? = null
    private var radioHAxisArray: Array<RadioButton>? = null

    /**
     * Stays NONE when the item has no skuInfo or an unknown kind. In NONE mode no option is
     * disabled for a zero count.
     */
    private var skuInvDispKind = SkuInvDispKind.NONE

    /**
     * onComplete receives the itemSkuInvId of the chosen cell. onCancel fires on the close button,
     * a back press or a touch outside.
     */
    interface ItemSkuDialogListener {
        fun onComplete(itemSkuInvId: String)
        fun onCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.PonpareMallTheme_NormalDialog)
        // A recreated dialog has no item to show and no listener to tell. It closes together with
        // the add-to-cart screen that opened it, as the listener does on a cancel.
        if (itemInfo == null) {
            dismiss()
            activity?.finish()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Touching outside cancels the dialog, which reaches onCancel below and so the listener.
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog = dialog
        val params = dialog?.window?.attributes
        val displayFrame = Rect()
        parent?.window?.decorView?.getWindowVisibleDisplayFrame(displayFrame)

        // Width and height each lose the same margin. If the margin comes to 120 px, a 1080 x 1920
        // visible frame gives a 960 x 1800 window.
        val margin = DisplayUtil.dipToPx(context, 40)
        params?.width = displayFrame.width() - margin
        params?.height = displayFrame.height() - margin
        dialog?.window?.attributes = params

        // A transparent window background leaves only the inflated layout visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The tracking call runs every time the view is created, before any content is set.
        sendAction(ScItemDetail.Action.ItemSelect)
        val view = inflater.inflate(R.layout.dialog_item_sku, null)
        setView(view, inflater)
        return view
    }

    private fun setView(view: View, inflater: LayoutInflater) {
        // Without an item, the inflated layout is returned with no listeners or options.
        val item = itemInfo ?: return
        view.findViewById<ImageView>(R.id.close_button).setOnClickListener {
            listener?.onCancel()
            dismiss()
        }
        view.findViewById<RelativeLayout>(R.id.button_item_add_cart).setOnClickListener {
            sendAction(ScItemDetail.Action.ItemSelectCartAdd)
            onClickAtAddToCartButton()
        }

        val imageUrl = item.itemImgInfoList?.firstOrNull()?.itemImgUrl
        val imageView = view.findViewById<ImageView>(R.id.item_image)
        PicassoUtil.loadUriInside(imageUrl, imageView, 110, 110, R.drawable.top_err)

        val nameTextView = view.findViewById<TextView>(R.id.item_name)
        nameTextView.text = item.itemName

        val priceTextView = view.findViewById<TextView>(R.id.item_price)
        // The tax-inclusive price is truncated to a whole number before it gets separators.
        priceTextView.text = item.salePriceIncTax.toLong().toStringWithSeparator()

        val pointRateTextView = view.findViewById<PointRateItemDetailTextView>(R.id.point_rate)
        pointRateTextView.setPointRate(item.pointRate.toInt())

        val pointCountTextView = view.findViewById<TextView>(R.id.point_count)
        pointCountTextView.text = item.pointCount.toStringWithSeparator()

        //SKU axis parse
        parseSku(item)

        //V軸
        setRadioGroupVAxis(view)

        //H軸
        setRadioGroupHAxis(view)
        setHAxis(view, item, inflater)
    }

    private fun parseSku(itemInfo: ItemInfo) {
        // Fresh lists are assigned even when skuInfo is null, so later code sees empty lists
        // rather than null ones.
        val hAxisList: ArrayList<ItemSkuInvAxisInfo> = ArrayList()
        val vAxisList: ArrayList<ItemSkuInvAxisInfo> = ArrayList()
        itemInfo.skuInfo?.apply {
            this@ItemSkuDialog.skuInvDispKind = SkuInvDispKind.from(this.skuInvDispKind) ?: SkuInvDispKind.NONE
            itemSkuInvAxisInfoList?.forEach {
                // Only mtrxAxisKind "1" counts as the H axis; any other value, including null,
                // puts the entry on the V axis.
                if (KIND_H_AXIS == it.mtrxAxisKind) {
                    hAxisList.add(it)
                } else {
                    vAxisList.add(it)
                }
            }
            hAxisList.sortWith(AxisComparator())
            vAxisList.sortWith(AxisComparator())

            // The matrix is built only when there is an H axis and an inventory list; otherwise
            // invArray stays null and every lookup yields no entry.
            if (hAxisList.isNotEmpty() && itemSkuInvInfoList != null) {
                invArray = createInvList(hAxisList, vAxisList, itemSkuInvInfoList!!).toTypedArray()
            }
        }
        this.hAxisList = hAxisList
        this.vAxisList = vAxisList
    }

    /**
     * Each inventory entry is placed in every row whose skuItemId equals its haxisId. Entries that
     * match no row or column are dropped, and a later duplicate overwrites an earlier one.
     */
    private fun createInvList(hAxisList: ArrayList<ItemSkuInvAxisInfo>, vAxisList: ArrayList<ItemSkuInvAxisInfo>, itemSkuInvInfoList: List<ItemSkuInvInfo>): List<Array<ItemSkuInvInfo?>> {
        val invList = createEmptyInvList(hAxisList, vAxisList)

        itemSkuInvInfoList.forEach {
            for (hIndex in 0 until hAxisList.size) {
                if (hAxisList[hIndex].skuItemId == it.haxisId) {
                    if (vAxisList.isEmpty()) {
                        // With no V axis, the single column 0 holds the entry regardless of its
                        // vaxisId.
                        invList[hIndex][0] = it
                    } else {
                        setInvListByVAxis(it, vAxisList, hIndex, invList)
                    }
                }
            }
        }
        return invList
    }

    private fun createEmptyInvList(hAxisList: ArrayList<ItemSkuInvAxisInfo>, vAxisList: ArrayList<ItemSkuInvAxisInfo>): List<Array<ItemSkuInvInfo?>> {
        val list = ArrayList<Array<ItemSkuInvInfo?>>()
        for (hIndex in 0 until hAxisList.size) {
            // Each row gets one slot per V option, or a single slot when there are no V options.
            list.add(arrayOfNulls(if (vAxisList.isEmpty()) 1 else vAxisList.size))
        }

        return list
    }

    private fun setInvListByVAxis(invInfo: ItemSkuInvInfo, vAxisList: ArrayList<ItemSkuInvAxisInfo>, hIndex: Int, invList: List<Array<ItemSkuInvInfo?>>) {
        // The entry goes into every column whose skuItemId equals its vaxisId, in the row given by
        // hIndex.
        for (vIndex in 0 until vAxisList.size) {
            val vAxisInfo = vAxisList[vIndex]
            if (vAxisInfo.skuItemId == invInfo.vaxisId) {
                invList[hIndex][vIndex] = invInfo
            }
        }
    }

    private fun setRadioGroupVAxis(view: View) {
        view.findViewById<DeepRadioGroup>(R.id.radiogroupVaxis).setOnCheckedChangeListener(object : DeepRadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: DeepRadioGroup, checkedId: Int) {
                LogUtil.d("SKU-V:$checkedId")
                // V radio ids are vIndex + 1, so checkedId - 1 is the matrix column. For example,
                // id 2 refreshes column 1.
                updateHAxisInv(view, checkedId - 1)

                // The cart button is enabled only while both groups report a non-negative checked
                // id.
                view.findViewById<RelativeLayout>(R.id.button_item_add_cart).isEnabled = group.checkedRadioButtonId >= 0 && view.findViewById<DeepRadioGroup>(R.id.radiogroupHaxis).checkedRadioButtonId >= 0
            }
        })
    }

    private fun setRadioGroupHAxis(view: View) {
        view.findViewById<DeepRadioGroup>(R.id.radiogroupHaxis).setOnCheckedChangeListener(object : DeepRadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: DeepRadioGroup, checkedId: Int) {
                LogUtil.d("SKU-H:$checkedId")
                // With no V axis, a checked H option alone enables the cart button.
                if (vAxisList?.isNotEmpty() == true) {
                    view.findViewById<RelativeLayout>(R.id.button_item_add_cart).isEnabled = group.checkedRadioButtonId >= 0 && view.findViewById<DeepRadioGroup>(R.id.radiogroupVaxis).checkedRadioButtonId >= 0
                } else {
                    view.findViewById<RelativeLayout>(R.id.button_item_add_cart).isEnabled = group.checkedRadioButtonId >= 0
                }
            }
        })
    }

    private fun updateHAxisInv(view: View, vaxis: Int) {
        // For each H row, labels and enabled state are recomputed from the cell in the given
        // column, so switching V options can re-enable an H option that was disabled before.
        hAxisList?.indices?.forEach { hAxis ->
            val inv = invArray?.get(hAxis)?.get(vaxis)
            if (inv == null) {
                // An option with no inventory entry for this row cannot be chosen.
                textHAxisInvArray?.get(hAxis)?.visibility = View.INVISIBLE
                val emptyRadio = radioHAxisArray?.get(hAxis)
                if (emptyRadio?.isChecked == true) {
                    view.findViewById<DeepRadioGroup>(R.id.radiogroupHaxis).clearCheck()
                }
                emptyRadio?.isEnabled = false
                // Returns from this row's lambda only, so the loop moves on to the next H row.
                return@forEach
            }
            val txVw: TextView? = textHAxisInvArray?.get(hAxis)
            // The label is set before the radio state, so a zero-count row hidden by setRadioHAxis
            // ends up hidden even if the label step showed it.
            setTextHAxisInv(inv, txVw)

            val rdVw = radioHAxisArray?.get(hAxis)
            val rd = textHAxisInvArray?.get(hAxis)
            setRadioHAxis(view, inv, rdVw, rd)
        }
    }

    /**
     * VISIBLE shows the count only below INV_BORDER, so 999 is shown and 1000 is hidden.
     * MARK_VISIBLE shows a fixed mark when the count is at or below skuMarkDispBorder. With that
     * border at 5, a count of 5 shows the mark and 6 hides it; with the border missing it is 0, so
     * only a count of 0 or less shows the mark.
     */
    private fun setTextHAxisInv(inv: ItemSkuInvInfo, textView: TextView?) {
        when (skuInvDispKind) {
            SkuInvDispKind.VISIBLE -> {
                if (inv.skuInvCnt < INV_BORDER) {
                    textView?.visibility = View.VISIBLE
                    textView?.text = getString(R.string.label_itemsku_inv_format, inv.skuInvCnt)
                } else {
                    textView?.visibility = View.INVISIBLE
                }
            }
            SkuInvDispKind.MARK_VISIBLE -> {
                val border = itemInfo?.skuInfo?.skuMarkDispBorder ?: 0L
                if (border >= inv.skuInvCnt) {
                    textView?.visibility = View.VISIBLE
                    textView?.text = getString(R.string.label_itemsku_inv_border)
                } else {
                    textView?.visibility = View.INVISIBLE
                }
            }
            else -> {
                textView?.visibility = View.INVISIBLE
            }
        }
    }

    private fun setRadioHAxis(view: View, inv: ItemSkuInvInfo, radio: RadioButton?, textView: TextView?) {

        // An option stays selectable whenever stock is not tracked or the count is non-zero. Only
        // an exact zero with a tracking mode disables it.
        if (skuInvDispKind == SkuInvDispKind.NONE || inv.skuInvCnt != 0L) {
            //在庫切れではないので選択可能にする
            radio?.isEnabled = true
            return
        }
        // A disabled option must not stay checked, so the H check is cleared, which also runs the
        // H listener and updates the cart button.
        if (radio?.isChecked == true) {
            view.findViewById<DeepRadioGroup>(R.id.radiogroupHaxis).clearCheck()
        }
        radio?.isEnabled = false
        textView?.visibility = View.INVISIBLE

    }

    private fun setHAxis(view: View, itemInfo: ItemInfo, inflater: LayoutInflater) {
        // Without a parent activity nothing is added, and the groups stay empty.
        val context = parent?.applicationContext ?: return
        val flowHAxis = FlowLayout(context)
        val flowVAxis = FlowLayout(context)

        val hAxisList = this.hAxisList

        // Without H options both section headings are hidden, and empty flow layouts are still
        // added to the groups below.
        if (hAxisList.isNullOrEmpty()) {
            (view.findViewById<View>(R.id.textSectionVaxis) as TextView).visibility = View.GONE
            (view.findViewById<View>(R.id.textSectionHaxis) as TextView).visibility = View.GONE
        } else {
            val textHAxis = view.findViewById<View>(R.id.textSectionHaxis) as TextView
            val itemSkuInfo = itemInfo.skuInfo
            textHAxis.text = itemSkuInfo?.skuItemHaxisName

            val textViews = ArrayList<TextView>()
            val radios = ArrayList<RadioButton>()
            for (i in 0 until hAxisList.size) {
                //H軸
                val hAxisItem = inflater.inflate(R.layout.layout_itemsku_haxis_name, null)

                val radioButton = hAxisItem.findViewById<View>(R.id.radioOption) as RadioButton
                radios.add(radioButton)
                // Ids start at 1 so that checked id minus 1 gives the hAxisList and invArray
                // index.
                val radioBtnId: Int = i + 1
                radioButton.id = radioBtnId
                radioButton.text = hAxisList[i].invAxisName
                radioButton.isEnabled = true

                val textView = hAxisItem.findViewById<View>(R.id.InvItem) as TextView
                textViews.add(textView)
                val lp = textView.layoutParams
                val params = RelativeLayout.LayoutParams(lp)
                // The stock label lines up with the right edge of its radio button, found by the
                // id just assigned.
                params.addRule(RelativeLayout.ALIGN_RIGHT, radioBtnId)
                textView.layoutParams = params
                textView.visibility = View.INVISIBLE

                //Paramsの指定が必要
                val topMarginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics).toInt()
                val hAxisLp = FlowLayout.LayoutParams(0, topMarginPx)
                hAxisItem.layoutParams = hAxisLp

                flowHAxis.addView(hAxisItem)
            }
            textHAxisInvArray = textViews.toTypedArray()
            radioHAxisArray = radios.toTypedArray()

            // Runs after both H arrays are stored, because setVAxis may call updateHAxisInv, which
            // reads them.
            setVAxis(view, itemInfo, inflater, hAxisList, flowVAxis)
        }
        view.findViewById<DeepRadioGroup>(R.id.radiogroupVaxis).addView(flowVAxis)
        view.findViewById<DeepRadioGroup>(R.id.radiogroupHaxis).addView(flowHAxis)
    }

    private fun setVAxis(view: View, itemInfo: ItemInfo, inflater: LayoutInflater, hAxisList: ArrayList<ItemSkuInvAxisInfo>, flowVAxis: FlowLayout) {
        val vAxisList = this.vAxisList

        if (vAxisList.isNullOrEmpty()) {
            // With no V axis, column 0 of the matrix drives the H options once, and the cart
            // button waits for an H choice.
            updateHAxisInv(view, 0)
            view.findViewById<RelativeLayout>(R.id.button_item_add_cart).isEnabled = false
            (view.findViewById<View>(R.id.textSectionVaxis) as TextView).visibility = View.GONE
            return
        } else {
            val itemSkuInfo = itemInfo.skuInfo
            (view.findViewById<View>(R.id.textSectionVaxis) as TextView).text = itemSkuInfo?.skuItemVaxisName
        }

        // Stays 0 until some option remains checked after the stock check, so the first V option
        // with stock is pre-checked. For example, if the column sums are 0, 4 and 2, option two is
        // checked.
        var checkIndex = 0
        this.vAxisList?.indices?.forEach { vIndex ->
            //V軸
            val vAxisItem = inflater.inflate(R.layout.layout_itemsku_vaxis_name, null)

            val radioButton = vAxisItem.findViewById<View>(R.id.radioOption) as RadioButton
            radioButton.text = vAxisList[vIndex].invAxisName
            // Ids start at 1, mirroring the H ids; the V listener subtracts 1 to get the column.
            radioButton.id = vIndex + 1

            //チェックされているかどうかを判断
            if (checkIndex == 0) {
                radioButton.isChecked = true
            }
            setRadioCheckAndEnable(vIndex, hAxisList, radioButton)
            checkIndex = if (checkIndex == 0 && !radioButton.isChecked) 0 else 1

            //Paramsの指定が必要
            val topMarginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
            val vAxisLp = FlowLayout.LayoutParams(0, topMarginPx)
            vAxisItem.layoutParams = vAxisLp

            flowVAxis.addView(vAxisItem)
        }
    }

    /**
     * In all three stock-tracking modes, a V option whose column holds no stock across every H row
     * is unchecked and disabled. NONE and any other kind leave it as set.
     */
    private fun setRadioCheckAndEnable(vIndex: Int, hAxisList: ArrayList<ItemSkuInvAxisInfo>, radio: RadioButton) {
        when (skuInvDispKind) {
            SkuInvDispKind.VISIBLE, SkuInvDispKind.MARK_VISIBLE -> {
                val inv: Int = getHAxisSum(vIndex, hAxisList)
                if (inv == 0) {
                    radio.isChecked = false
                    radio.isEnabled = false
                }
            }
            SkuInvDispKind.INVISIBLE -> {
                val inv: Int = getHAxisSum(vIndex, hAxisList)
                if (inv == 0) {
                    radio.isChecked = false
                    radio.isEnabled = false
                }
            }
            else -> {
            }
        }
    }

    /**
     * Null cells are skipped. A column with cells of 0, null and 3 sums to 3.
     */
    private fun getHAxisSum(vIndex: Int, hAxisList: ArrayList<ItemSkuInvAxisInfo>): Int {
        var inv = 0
        for (hIndex in 0 until hAxisList.size) {
            val skuInv = invArray?.get(hIndex)?.get(vIndex) ?: continue
            inv += skuInv.skuInvCnt.toInt()
        }
        return inv
    }

    private fun onClickAtAddToCartButton() {

        val hAxisList = this.hAxisList
        if (hAxisList.isNullOrEmpty()) {
            return
        }

        // Checked ids become indices by subtracting 1, so a non-positive id gives a negative index
        // and the method returns below.
        val checkedHAxis = view?.findViewById<DeepRadioGroup>(R.id.radiogroupHaxis)?.getCheckedRadioButtonId()?.minus(1) ?: return

        // Stays 0 without a V axis, which is the single column every row has.
        var checkedVAxis = 0

        if (vAxisList?.isNotEmpty() == true) {
            checkedVAxis = view?.findViewById<DeepRadioGroup>(R.id.radiogroupVaxis)?.getCheckedRadioButtonId()?.minus(1) ?: return
        }
        if (hAxisList?.isNotEmpty() == true && checkedHAxis < 0) {
            return
        }
        if (vAxisList?.isNotEmpty() == true && checkedVAxis < 0) {
            return
        }

        // For example, H id 2 and V id 3 select invArray[1][2].
        val vWithinInvList = invArray?.get(checkedHAxis) ?: return
        val skuInvItemInfo = vWithinInvList[checkedVAxis]

        // An empty cell or a missing id sends no callback and leaves the dialog open.
        val itemSkuInvId = skuInvItemInfo?.itemSkuInvId ?: return
        listener?.onComplete(itemSkuInvId)

        dismiss()
    }

    private fun sendAction(action: ScItemDetail.Action) {
        // Tracking is sent only while the fragment has a context; otherwise the action is dropped.
        context?.let {
            ScItemDetail(it).sendAction(action.name)
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        listener?.onCancel()
        dismiss()
    }

    class AxisComparator : Comparator<ItemSkuInvAxisInfo>, Serializable {
        companion object {
            private const val serialVersionUID = -6397429293435997284L
        }

        override fun compare(lhs: ItemSkuInvAxisInfo, rhs: ItemSkuInvAxisInfo): Int {
            // Orders axis entries by ascending skuInvAxisNo, so numbers 3, 1, 2 become 1, 2, 3.
            return lhs.skuInvAxisNo - rhs.skuInvAxisNo
        }
    }

    companion object {
        /**
         * Value of mtrxAxisKind that marks an H axis entry.
         */
        private const val KIND_H_AXIS = "1"
        /**
         * Counts at or above this are not shown in VISIBLE mode.
         */
        private const val INV_BORDER = 1000L

        /**
         * Parent, item and listener are set as plain fields on the new instance, not passed
         * through arguments, so an instance the framework recreates closes in onCreate.
         */
        private fun newInstance(parent: AbstractActivity, itemInfo: ItemInfo, listener: ItemSkuDialogListener) =
                ItemSkuDialog().apply {
                    this.parent = parent
                    this.itemInfo = itemInfo
                    this.listener = listener
                }

        fun show(parent: AbstractActivity, itemInfo: ItemInfo, listener: ItemSkuDialogListener) {
            val dialog = newInstance(parent, itemInfo, listener)
            // Shown under the tag "itemSkuDialog" in the activity's support fragment manager.
            dialog.show(parent.supportFragmentManager, "itemSkuDialog")
        }
    }
}
