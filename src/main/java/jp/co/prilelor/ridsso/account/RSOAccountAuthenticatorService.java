package jp.co.prilelor.ridsso.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * AccountManager に RSOAccountAuthenticator を公開するサービス
 * <p>
 * マニフェストで action android.accounts.AccountAuthenticator と
 * meta-data android.accounts.AccountAuthenticator (@xml/authenticator) を付けて宣言する。
 */
public class RSOAccountAuthenticatorService extends Service {

    private RSOAccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new RSOAccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return authenticator.getIBinder();
    }
}
