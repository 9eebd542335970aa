/*
 * Screen operations for biometric confirmation: reaching the application context and activity, and
 * closing.
 */
package jp.co.prilelor.ridsso.view.biometric;

import android.app.Activity;
import android.content.Context;

/**
 * 生体認証画面
 */
public interface RSOBiometricAuthorizationView {

    Context getApplicationContextFromView();

    /**
     * 画面を閉じる
     */
    void destroyView();

    Activity getActivity();
}
