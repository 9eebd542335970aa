/*
 * The activity side of screen-lock authentication that the screen-lock presenter calls.
 */
package jp.co.prilelor.ridsso.view.screenlock;

import android.app.Activity;
import android.content.Context;

/**
 * 画面ロック認証画面
 */
public interface RSOScreenLockView {

    Context getApplicationContextFromView();

    /**
     * 画面を閉じる
     */
    void destroyView();

    Activity getActivity();
}
