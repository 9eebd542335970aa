/*
 * Receives a screen's outcome: a result bundle on success, or the throwable on failure.
 */
package jp.co.prilelor.ridsso.account.event;

import android.os.Bundle;

/**
 * RSOScreenEvent の通知を受け取る
 */
public interface RSOScreenEventObserver {

    void onSuccess(Bundle result);

    void onError(Throwable e);
}
