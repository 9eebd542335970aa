/*
 * Serializable notification holding a numeric id and a number stored as text.
 */
package jp.co.solnevan.android.ponparemall.ds.entity

import java.io.Serializable

class Notification : Serializable {

    var _id: Long = 0
    @JvmField
    var number: String? = null

    constructor() {}

    /**
     * Stores the int as decimal text, so 7 becomes "7".
     */
    constructor(number: Int) {
        this.number = number.toString()
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
