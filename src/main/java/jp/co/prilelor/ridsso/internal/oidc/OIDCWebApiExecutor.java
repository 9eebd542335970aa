package jp.co.prilelor.ridsso.internal.oidc;

import android.os.Handler;
import android.os.Looper;

/**
 * OIDCWebApiRequest をワーカースレッドで実行し、結果をメインスレッドでコールバックする
 */
final class OIDCWebApiExecutor {

    private OIDCWebApiExecutor() {
    }

    /**
     * Returns at once. The request runs on a new thread, and exactly one callback runs later on
     * the main thread: a response of successType goes to onSuccess, one of errorType to onError,
     * and anything else, including an exception thrown by the request, to onFailure.
     */
    static <Res extends OIDCWebApiResponse, Err extends OIDCWebApiResponse> void execute(
            final OIDCWebApiRequest<?> request,
            final Class<Res> successType,
            final Class<Err> errorType,
            final OIDCWebApiRequest.Callbacks<Res, Err> callbacks) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                OIDCWebApiResponse response;
                try {
                    response = request.request();
                } catch (RuntimeException e) {
                    response = request.convertToFailureResponse(e);
                }
                final OIDCWebApiResponse result = response;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (successType.isInstance(result)) {
                            callbacks.onSuccess(successType.cast(result));
                        } else if (errorType.isInstance(result)) {
                            callbacks.onError(errorType.cast(result));
                        } else if (result instanceof OIDCWebApiResponse.Failure) {
                            callbacks.onFailure((OIDCWebApiResponse.Failure) result);
                        } else {
                            callbacks.onFailure(request.convertToFailureResponse(
                                    new IllegalStateException("unexpected response.")));
                        }
                    }
                });
            }
        }).start();
    }
}
