/*
 * Opens the device credential screen and turns its outcome into an ID token through the base
 * presenter's createIdToken. startScreenLock records a launch flag in RSOScreenLockStateRepository
 * and starts the screen for a result, and onActivityResult clears the flag and passes the
 * screen-lock amr only on RESULT_OK. Back ends without an amr.
 */
package jp.co.prilelor.ridsso.view.screenlock;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.internal.preferences.RSOScreenLockStateRepository;
import jp.co.prilelor.ridsso.view.abstracts.authenticator.RSOAbstractAuthenticatorPresenter;

/**
 * 端末の画面ロック (PIN・パターン・パスワード) の確認画面を開き、その結果で ID Token を作る
 * <p>
 * 確認できた場合だけ画面ロックの amr を付ける。取り消し・戻る・画面ロック未設定では amr なし。
 */
class RSOScreenLockPresenter extends RSOAbstractAuthenticatorPresenter {
    private static final String TAG = RSOScreenLockPresenter.class.getSimpleName();
    private static final String LOG_PREFIX = "[ScreenLock] ";

    /**
     * Only results carrying this request code are handled; others are ignored.
     */
    static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIAL = 1;

    private RSOScreenLockView view;
    /**
     * Stores the launch flag, which is set just before the credential screen starts and removed
     * when its result arrives.
     */
    private final RSOScreenLockStateRepository screenLockStateRepository;

    RSOScreenLockPresenter(Activity activity) {
        super(activity);
        this.screenLockStateRepository = new RSOScreenLockStateRepository(activity.getApplicationContext());
        if (activity instanceof RSOScreenLockView) {
            this.view = (RSOScreenLockView) activity;
        }
    }

    @Override
    protected boolean isViewNull() {
        if (view == null) {
            Logger.d(TAG, LOG_PREFIX + "view is null.");
            return true;
        }
        return false;
    }

    @Override
    protected void destroyView() {
        view.destroyView();
    }

    @Override
    protected String getLogPrefix() {
        return LOG_PREFIX;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Only drops the view; no result is produced here.
     */
    void onDestroy() {
        this.view = null;
    }

    void onBackPressed() {
        Logger.d(TAG, "call onBackPressed.");
        createIdToken(null);
    }

    /**
     * The launch flag stays set while the device credential screen is showing.
     */
    void startScreenLock() {
        // Without a view, nothing is launched and no token is created.
        if (isViewNull()) return;

        final Context context = view.getApplicationContextFromView();
        final KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // The intent is null when no secure screen lock is set.
        final Intent intent = keyguardManager == null ? null
                : keyguardManager.createConfirmDeviceCredentialIntent(null, null);
        // With no keyguard service or no secure lock, the token is created at once without an amr
        // and nothing is shown.
        if (intent == null) {
            createIdToken(null);
            return;
        }
        // The flag is set before startActivityForResult, so it is already in place when the
        // credential screen appears.
        screenLockStateRepository.setScreenLockLaunch();
        view.getActivity().startActivityForResult(intent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIAL);
    }

    void onActivityResult(int requestCode, int resultCode) {
        if (requestCode != REQUEST_CODE_CONFIRM_DEVICE_CREDENTIAL) {
            return;
        }
        // The flag is removed for any result with this request code, including cancel; any result
        // other than RESULT_OK gives no amr.
        screenLockStateRepository.removeScreenLockLaunch();
        createIdToken(resultCode == Activity.RESULT_OK ? "urn:recruit:amr:screenlock" : null);
    }
}
