/*
 * Process-wide notifier that passes a screen's success Bundle or error Throwable to each
 * registered observer. Each request starts a short-lived thread that posts a Message to the
 * handler. The handler delivers it on the Looper of the thread that first created the instance,
 * calling onSuccess or onError for every observer in turn.
 */
package jp.co.prilelor.ridsso.account.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 画面処理の結果(成功/エラー)をオブザーバーに通知するイベント
 */
public class RSOScreenEvent {

    private static final int REQUEST_SUCCESS = 1;
    private static final int REQUEST_ERROR = 2;

    private static RSOScreenEvent instance;

    /**
     * Handler(Callback) binds to the current thread's Looper, so the first getInstance call must
     * come from a thread that has one.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {

                case REQUEST_SUCCESS:
                    Bundle bundle = (Bundle)message.obj;
                    for (RSOScreenEventObserver observer : getObservers()) {
                        observer.onSuccess(bundle);
                    }
                    break;

                case REQUEST_ERROR:
                    Throwable e = (Throwable)message.obj;
                    for (RSOScreenEventObserver observer : getObservers()) {
                        observer.onError(e);
                    }
                    break;

                default:
                    break;
            }

            // Returning false lets Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * The copy-on-write list lets observers add or remove themselves during a dispatch loop
     * without disturbing that loop.
     */
    private CopyOnWriteArrayList<RSOScreenEventObserver> observers;

    private RSOScreenEvent() {
        observers = new CopyOnWriteArrayList<>();
    }

    public static RSOScreenEvent getInstance() {
        // Lazy singleton: the first caller creates the instance, and later calls return it.
        if (instance != null) {
            return instance;
        }

        instance = new RSOScreenEvent();
        return instance;
    }

    private CopyOnWriteArrayList<RSOScreenEventObserver> getObservers() {
        return observers;
    }

    public void addObserver(RSOScreenEventObserver observer) {
        observers.add(observer);
    }

    public void remove(RSOScreenEventObserver observer) {
        observers.remove(observer);
    }

    public void requestSuccess(final Bundle bundle) {
        // The message is sent from a new thread, so observers run later on the handler's thread
        // and never inside requestSuccess itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = REQUEST_SUCCESS;
                message.obj = bundle;

                handler.sendMessage(message);
            }
        }).start();
    }

    public void requestError(final Throwable throwable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = REQUEST_ERROR;
                message.obj = throwable;

                handler.sendMessage(message);
            }
        }).start();
    }
}
