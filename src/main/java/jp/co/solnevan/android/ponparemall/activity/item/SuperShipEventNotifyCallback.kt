/*
 * Callback for the SuperShip event notification request. Its onResponse discards the parsed
 * SuperShipEventNotifyResponse, so a successful reply has no effect on the screen.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.item.response.SuperShipEventNotifyResponse

/**
 * スーパーシップイベントアクセス通知コールバック
 */
internal class SuperShipEventNotifyCallback : ModelCallback<SuperShipEventNotifyResponse>() {

    override fun onResponse(response: SuperShipEventNotifyResponse) {
        // Nop
    }
}
