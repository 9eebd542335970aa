/*
 * The activity side of fingerprint authentication that the fingerprint presenter calls.
 */
package jp.co.prilelor.ridsso.view.fingerprint;

import android.app.Activity;
import android.content.Context;

/**
 * 指紋認証画面
 */
public interface RSOFingerprintView {

    Context getApplicationContextFromView();

    /**
     * 画面を閉じる
     */
    void destroyView();

    Activity getActivity();
}
