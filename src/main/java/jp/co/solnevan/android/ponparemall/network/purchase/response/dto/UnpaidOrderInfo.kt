/*
 * Holds an unpaid order's carrier, detail URL, date and number. getOrderDtDate parses orderDt as
 * "yyyy/MM/dd" and returns null for bad text or when orderDt was never set.
 */
package jp.co.solnevan.android.ponparemall.network.purchase.response.dto

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Objectとして取得するためのフィールド
 */
class UnpaidOrderInfo {

    lateinit var carrierName: String
    lateinit var orderDetailUrl: String
    lateinit var orderDt: String
    lateinit var orderNo: String


    fun getOrderDtDate(): Date? {
        val SDF = SimpleDateFormat("yyyy/MM/dd", Locale.US)
        return try {
            SDF.parse(orderDt)
        } catch (t: Throwable) {
            null
        }
    }
}
