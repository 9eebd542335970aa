package jp.co.prilelor.ridsso.account.delegator;

import android.os.Bundle;

/**
 * AccountAuthenticator の処理を委譲される処理単位
 */
interface AuthenticatorDelegator {

    /**
     * 処理結果。エラーの場合は AccountManager のエラーコードとメッセージを持つ。
     */
    Bundle getResultBundle();
}
