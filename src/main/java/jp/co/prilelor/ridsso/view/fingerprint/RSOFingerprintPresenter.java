package jp.co.prilelor.ridsso.view.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.utils.FingerprintUtils;
import jp.co.prilelor.ridsso.view.abstracts.authenticator.RSOAbstractAuthenticatorPresenter;

/**
 * 指紋認証 (Android 9 以下) の結果で ID Token を作る
 * <p>
 * 成功した場合だけ指紋の amr を付ける。取り消し・戻る・エラー・指紋が使えない場合は amr なし。
 */
@SuppressWarnings("deprecation")
class RSOFingerprintPresenter extends RSOAbstractAuthenticatorPresenter {
    private static final String TAG = RSOFingerprintPresenter.class.getSimpleName();
    private static final String LOG_PREFIX = "[Fingerprint] ";

    private RSOFingerprintView view;
    private CancellationSignal cancellationSignal;

    RSOFingerprintPresenter(Activity activity) {
        super(activity);
        // Created once and cleared after cancelling, so listening can start only once.
        this.cancellationSignal = new CancellationSignal();
        if (activity instanceof RSOFingerprintView) {
            this.view = (RSOFingerprintView) activity;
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

    void onDestroy() {
        stopListeningFingerprint();
        this.view = null;
    }

    /**
     * Back and the dialog's cancel button both end without a fingerprint result.
     */
    void onBackPressed() {
        Logger.d(TAG, "call onBackPressed.");
        stopListeningFingerprint();
        createIdToken(null);
    }

    private void stopListeningFingerprint() {
        if (cancellationSignal == null) return;
        cancellationSignal.cancel();
        this.cancellationSignal = null;
    }

    void startListeningFingerprint() {
        if (cancellationSignal == null || cancellationSignal.isCanceled() || isViewNull()) {
            return;
        }

        final Context context = view.getApplicationContextFromView();
        final FingerprintManager fingerprintManager =
                (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager == null || !FingerprintUtils.isAvailableFingerprintAuthenticate(context)) {
            stopListeningFingerprint();
            createIdToken(null);
            return;
        }

        fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {

            // Hardware errors, timeouts, too many attempts and cancellation end here.
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Cancelling through stopListeningFingerprint also reports an error; that case
                // has already delivered its result.
                if (cancellationSignal == null) return;
                stopListeningFingerprint();
                createIdToken(null);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                if (isViewNull()) return;

                stopListeningFingerprint();
                createIdToken("urn:recruit:amr:touchid");
            }

            // A finger that does not match is not terminal; the sensor keeps listening.
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }
        }, null);
    }
}
