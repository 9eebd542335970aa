/*
 * Sets the review dialog's analytics page fields inherited from ScBase, with Action values for
 * showing the dialog and for its yes and no answers.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * レビュー情報のSiteCatalyst情報
 */
class ScReview(context: Context) : ScBase(context){

    /**
     * レビュー情報のSiteCatalystアクション
     */
    enum class Action{
        ReviewDialog,
        ReviewDialogYes,
        ReviewDialogNo,
    }

    init {
        PAGE_NAME = "Common"
        CHANNEL = ""
        SCREEN = ""
    }
}
