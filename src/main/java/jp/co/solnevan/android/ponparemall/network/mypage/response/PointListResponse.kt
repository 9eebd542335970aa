/*
 * Gson fills this class from the point-list reply: the total and per-programme balances, the
 * primary point kind and the stop and cancel flags, with Ponta, common and limited-period points
 * held in PointInfo objects. Since the class has a no-argument constructor, any key missing from
 * the JSON leaves the field's initial value in place.
 */
package jp.co.solnevan.android.ponparemall.network.mypage.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.mypage.response.dto.PointInfo

// ポイント一覧応答
class PointListResponse : ResponseBase() {
    @Expose @SerializedName("totalPoint")
    var totalPoint: Long = 0                                        // 合計ポイント

    @Expose @SerializedName("useStopKbn")
    var useStopKbn: String? = null                                  // 利用停止区分

    /**
     * Nullable, so a missing Docomo balance stays null instead of reading as 0 the way totalPoint
     * does.
     */
    @Expose @SerializedName("docomoPoint")
    var docomoPoint: Long? = null                                   // ドコモポイント残高

    @Expose @SerializedName("mainPtShbts")
    var mainPtShbts: String? = null                                 // 主ポイント種別

    @Expose @SerializedName("pontaPointInfo")
    var pontaPointInfo: PointInfo? = null                           // ポンタポイント

    @Expose @SerializedName("recruitComPoint")
    var recruitComPoint: Long = 0                                   // リクルート共通ポイント

    @Expose @SerializedName("comPointInfo")
    var comPointInfo: PointInfo? = null                             // 共通ポイント

    /**
     * Null when the key is absent, which a caller can tell apart from an empty list sent by the
     * server.
     */
    @Expose @SerializedName("limPointInfoList")
    var limPointInfoList: List<PointInfo>? = null                   // 期間限定ポイントリスト

    @Expose @SerializedName("docomoQuitFlg")
    var docomoQuitFlg: String = ""                                 // ドコモポイント解約フラグ

    }
