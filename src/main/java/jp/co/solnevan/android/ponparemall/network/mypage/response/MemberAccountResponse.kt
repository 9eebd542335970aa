package jp.co.solnevan.android.ponparemall.network.mypage.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase

// 会員情報応答
data class MemberAccountResponse(
        @Expose @SerializedName("rCapMemberId") var rCapMemberId: String? = null,                         // R-CAPメンバーＩＤ
        @Expose @SerializedName("mailAddress")  var mailAddress:  String? = null,                         // メールアドレス
        @Expose @SerializedName("nmSei")        var nmSei:        String? = null,                         // 姓
        @Expose @SerializedName("nmMei")        var nmMei:        String? = null,                         // 名
        @Expose @SerializedName("nmSeiKana")    var nmSeiKana:    String? = null,                         // 姓(カナ)
        @Expose @SerializedName("nmMeiKana")    var nmMeiKana:    String? = null,                         // 名(カナ)
        @Expose @SerializedName("nickname")     var nickname:     String? = null,                         // ニックネーム
        @Expose @SerializedName("birthYear")    var birthYear:    String? = null,                         // 生年（西暦）
        @Expose @SerializedName("birthMonth")   var birthMonth:   String? = null,                         // 生月（西暦）
        @Expose @SerializedName("birthDay")     var birthDay:     String? = null,                         // 生日
        @Expose @SerializedName("sex")          var sex:          String? = null,                         // 性別
        @Expose @SerializedName("zipParent")    var zipParent:    String? = null,                         // 親郵便番号
        @Expose @SerializedName("zipBranch")    var zipBranch:    String? = null,                         // 枝郵便番号
        @Expose @SerializedName("todofukenCd")  var todofukenCd:  String? = null,                         // 都道府県コード
        @Expose @SerializedName("todofukenName")var todofukenName:String? = null,                         // 都道府県名
        @Expose @SerializedName("address")      var address:      String? = null,                         // 住所
        @Expose @SerializedName("tel")          var tel:          String? = null,                         // 電話番号
        @Expose @SerializedName("siteMailPermissionFlg")  var siteMailPermissionFlg:  String? = null     // サイト内メール許可フラグ
        ) : ResponseBase()
