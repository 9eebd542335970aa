package jp.co.solnevan.android.ponparemall.activity.web

/**
 * WebViewに追加するJavaScriptオブジェクト
 *
 * @param object addJavascriptInterfaceに渡すオブジェクト
 * @param objectName JavaScript側での名前
 */
data class JavaScriptObject(
    var `object`: Any? = null,
    var objectName: String? = null
)
