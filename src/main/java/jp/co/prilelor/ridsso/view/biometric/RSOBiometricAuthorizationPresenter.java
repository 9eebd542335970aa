/*
 * Drives the system BiometricPrompt and turns its outcome into a call to the inherited
 * createIdToken. Success passes the biometric AMR string; the negative button, errors, back and a
 * missing biometric service pass null. The constructor fills the inherited preference, key and JWT
 * repositories and keeps the activity as the view when it implements
 * RSOBiometricAuthorizationView. Starting and stopping share one CancellationSignal, which
 * stopping sets to null, so each presenter shows the prompt at most once. onDestroy drops the view
 * before cancelling.
 */
package jp.co.prilelor.ridsso.view.biometric;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import jp.co.prilelor.ridsso.R;
import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.internal.jwx.JWTFactory;
import jp.co.prilelor.ridsso.internal.key.RSOKeyRepository;
import jp.co.prilelor.ridsso.internal.preferences.RSOPreferencesRepository;
import jp.co.prilelor.ridsso.view.abstracts.authenticator.RSOAbstractAuthenticatorPresenter;

class RSOBiometricAuthorizationPresenter extends RSOAbstractAuthenticatorPresenter {
    private static final String TAG = RSOBiometricAuthorizationPresenter.class.getSimpleName();
    private static final String LOG_PREFIX = "[Biometric] ";

    private RSOBiometricAuthorizationView view;
    /**
     * Made in the constructor. stopListeningBiometric sets it to null, which makes later stops
     * no-ops and stops startListeningBiometric from prompting again.
     */
    private CancellationSignal cancellationSignal;


    RSOBiometricAuthorizationPresenter(Activity activity) {
        super(activity);
        this.prefRepository = new RSOPreferencesRepository(activity.getApplicationContext());
        this.keyRepository = new RSOKeyRepository();
        this.jwtFactory = new JWTFactory();
        this.cancellationSignal = new CancellationSignal();
        // Otherwise view stays null and isViewNull returns true.
        if (activity instanceof RSOBiometricAuthorizationView) {
            this.view = (RSOBiometricAuthorizationView) activity;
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

    private void stopListeningBiometric() {
        Logger.d(TAG, LOG_PREFIX + "stopListeningBiometric");
        if (cancellationSignal == null) return;
        cancellationSignal.cancel();
        this.cancellationSignal = null;
    }


    /**
     * Clearing view before the cancel is what the isViewNull check in onAuthenticationError
     * depends on.
     */
    void onDestroy() {
        this.view = null;
        stopListeningBiometric();
    }


    /**
     * Back answers with a null AMR, the same result as the negative button or an error.
     */
    void onBackPressed() {
        Logger.d(TAG, "call onBackPressed.");
        createIdToken(null);
    }

    void startListeningBiometric() {
        // Shows nothing once the signal has been nulled or cancelled, as after onDestroy.
        if (cancellationSignal == null || cancellationSignal.isCanceled()) {
            return;
        }

        Context context = view.getApplicationContextFromView();

        // Without the biometric service the flow ends at once with a null result.
        BiometricManager biometricManager = (BiometricManager) context.getSystemService(Context.BIOMETRIC_SERVICE);
        if (biometricManager == null) {
            createIdToken(null);
            return;
        }

        // Only BIOMETRIC_SUCCESS, meaning usable hardware with enrolled biometrics, takes the
        // biometric-only branch; any other code falls back to device credentials.
        int result = biometricManager.canAuthenticate();
        boolean isSecureHardwareDetected = result == BiometricManager.BIOMETRIC_SUCCESS;

        // With confirmation off, a passive match such as a face completes without an extra tap.
        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(view.getApplicationContextFromView())
                .setTitle(context.getString(R.string.ridsso_fingerprint_actionbar_title))
                .setConfirmationRequired(false);

        // 生体認証が利用可能な場合
        if (isSecureHardwareDetected) {
            // 中断ボタン
            builder.setNegativeButton(context.getString(android.R.string.cancel),
                    context.getMainExecutor(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            /**
                             * 中断ボタンがクリックされたときの処理（引数のDialogIntefaceに Cancelボタンが反応した）
                             */
                            //ユーザ による指紋計認証のキャンセル
                            stopListeningBiometric();
                            // The negative button stops listening, then answers with a null
                            // result.
                            createIdToken(null);
                        }
                    })
                    .setDeviceCredentialAllowed(false);
        } else {
            // 生体認証が利用できない場合は端末の認証情報を許可する
            builder.setDeviceCredentialAllowed(true);
        }

        // build() rejects a builder that has both a negative button and device credentials
        // allowed, which is why the two branches set them exclusively.
        BiometricPrompt prompt = builder.build();

        // Callbacks run on the main executor, and passing the shared signal lets
        // stopListeningBiometric dismiss the prompt.
        prompt.authenticate(cancellationSignal, context.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {


            //生体認証がエラーになった場合に呼ばれる
            //Hardware異常，指紋のタイムアウト,指紋キャンセル時等に呼ばれる
            @Override
            public void onAuthenticationError(int errorCode, final CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                stopListeningBiometric();
                // The cancel sent by onDestroy arrives here after the view is gone; the recreated
                // screen answers instead.
                if (isViewNull()) return;
                createIdToken(null);
            }

            //生体認証がヘルプになった場合に呼ばれる
            @Override
            public void onAuthenticationHelp(int helpCode, final CharSequence helpString) {
                // Help messages need no answer here; the prompt stays open.
                super.onAuthenticationHelp(helpCode, helpString);
            }

            //生体認証が成功した
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                if (isViewNull()) return;

                // Success passes the biometric AMR value. The stop that follows nulls the signal,
                // so this presenter cannot prompt again.
                createIdToken("urn:recruit:amr:biometric");
                stopListeningBiometric();
            }

            //生体認証が失敗した(指紋を認識しない，一致しない場合に呼ばれる)
            @Override
            public void onAuthenticationFailed() {
                // One failed match is not final; the prompt stays open for another try, so nothing
                // is answered here.
                super.onAuthenticationFailed();
            }
        });
    }
}
