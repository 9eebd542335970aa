/*
 * Holds integer request codes shared by response notifications and activity-result handling. The
 * values are not in numeric order in the file. All the codes listed here are distinct, so a new
 * code must avoid every existing value, for example 4 through 8, 13 through 16 and 99.
 */
package jp.co.solnevan.android.ponparemall.constants

/**
 * 通信のレスポンス通知やActivityForResultのアクセスに使用するリクエストコード
 */
object RequestCode {
    /**
     * Values are assigned out of order: LOGIN (4) comes after ITEM_DETAIL (5), and LOGIN_COUPON
     * (24) after DEBUG (99).
     */
    const val ITEM_DETAIL: Int = 5
    const val LOGIN: Int = 4
    const val ADD_CART: Int = 6
    const val ADD_FAVORITE: Int = 7
    const val DELETE_FAVORITE: Int = 8

    const val SEARCH_CONDITION = 10
    const val ITEM_SKU = 11

    /**
     * ジャンルで絞り込むの時はこれ
     */
    const val SEARCH_CONDITION_GENRE = 13

    /**
     * カテゴリで絞り込む
     */
    const val SEARCH_CONDITION_CATEGORY = 14

    /**
     * メニュのジャンルからジャンル選択したときの画面
     */
    const val GENRE_SEARCH = 15

    /**
     * キーワード検索
     */
    const val KEYWORD_SEARCH = 16

    /**
     * 商品画像一覧から選択した商品の商品詳細表示。
     */
    const val ITEM_IMAGE = 19

    /**
     * 商品一覧からの対象商品の詳細を表示
     */
    const val ITEM_LIST = 20

    /**
     * アプリ内WebViewからのディープリンク処理実施（ログインが必要な内容の場合）
     */
    const val APP_URL_SCHEME = 21

    /**
     * アプリ内WebView連携用のリクエストコード
     */
    const val WEBVIEW = 22

    /**
     * デバッグ用
     */
    const val DEBUG = 99

    /**
     * クーポン一覧からクーポン選択後ログインから戻ったとき
     */
    const val LOGIN_COUPON: Int = 24

    /**
     * クーポン詳細
     */
    const val COUPON_DETAIL = 25

    /**
     * ショップレビューの画面へ
     */
    const val SHOP_REVIEW = 26

    /**
     * ログイン or 新規会員登録 リクエストコード
     */
    const val LOGIN_FROM_MENU = 51

    /**
     * 商品レビュー
     */
    const val ITEM_REVIEW = 27

    /**
     * 配達方法の選択するレクトコード
     */
    const val SELECT_DELIVERY_TYPE = 46

    /**
     * Separate from LOGIN (4) and LOGIN_FROM_MENU (51), so a login result from the auth WebView
     * can be told apart.
     */
    const val AUTH_WEBVIEW_LOGIN = 32

    /**
     * Distinct from PermissionConstant.REQUEST_VOICE (101), which is a permission code, not this
     * result code.
     */
    const val VOICE = 33
}
