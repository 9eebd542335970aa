/*
 * Provides the static entry points of the SSO library: the configuration set by initialize, checks
 * of whether this device can use SSO, recognition of login start URLs, and the account chooser.
 * initialize stores one RSOConfig in a volatile field that is read by getConfig and
 * checkSSOLoginStart, and checkSSOLoginStart returns false until the config is set.
 * checkNetworkRestrictStatus combines the presence of an authenticator for the SSO account type
 * with the data saver state into a NetworkRestrictStatus. chooseAccount starts the chooser
 * activity, whose result comes back to the caller's onActivityResult. The nested Result.Error.Code
 * holds the library's error codes and their names for logs.
 */
package jp.co.prilelor.ridsso;

import android.accounts.Account;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import jp.co.prilelor.ridsso.account.RSOAccountAuthenticator;
import jp.co.prilelor.ridsso.account.RSOAccountProperties;
import jp.co.prilelor.ridsso.account.RSOAccountRepository;
import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.internal.oidc.OIDCParamFactory;
import jp.co.prilelor.ridsso.utils.AccountManagerUtils;
import jp.co.prilelor.ridsso.view.chooseaccount.RSOChooseAccountActivity;

/**
 * RIDSSO の入口
 * <p>
 * アプリの起動時に {@link #initialize(RSOConfig)} を呼ぶこと。
 */
public final class RIDSSO {

    private static final String TAG = RIDSSO.class.getSimpleName();

    /**
     * The account chooser result arrives in the caller's onActivityResult with this request code.
     */
    private static final int REQUEST_CODE_CHOOSE_ACCOUNT = 1;

    /**
     * Volatile, so a config set on one thread is seen by readers on other threads without locking.
     */
    private static volatile RSOConfig config;

    private RIDSSO() {
    }

    /**
     * Replaces any earlier configuration.
     */
    public static void initialize(final RSOConfig config) {
        RIDSSO.config = config;
    }

    /**
     * null until initialize has been called.
     */
    public static RSOConfig getConfig() {
        return config;
    }

    public static String factoryNonce() {
        return new OIDCParamFactory().factoryNonce();
    }

    /**
     * Returns false when no app can open the URI.
     */
    public static boolean openExternalWebBrowser(final Activity activity, final String uriString) {
        // Uri.parse does not validate the text, so a string that no app can handle shows up only
        // as the ActivityNotFoundException below.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        try {
            // Started with the activity's own context, so no new-task flag is needed.
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, e);
            return false;
        }
    }

    /**
     * SSOはこの端末にSSOアカウントのAuthenticatorがあり、データセーバーでバックグラウンド通信が
     * 制限されていない場合に利用できる。
     */
    public static NetworkRestrictStatus checkNetworkRestrictStatus(final Context context) {
        // A non-null package name from AccountManagerUtils counts as having an authenticator.
        final boolean hasAuthenticator = AccountManagerUtils.getAuthenticatorPackageName(
                context, RSOAccountProperties.ACCOUNT_TYPE) != null;
        // Below API 24, getRestrictBackgroundStatus does not exist, so the status stays DISABLED
        // and data saver never blocks SSO there. The same holds when no ConnectivityManager is
        // returned.
        int restrictBackgroundStatus = ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                restrictBackgroundStatus = connectivityManager.getRestrictBackgroundStatus();
            }
        }
        return new NetworkRestrictStatus(hasAuthenticator, restrictBackgroundStatus);
    }

    /**
     * The Android KeyStore key generation used by the SDK needs API 23.
     */
    public static boolean isSupportToCurrentSdkVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * バックグラウンド制限の確認
     * <p>
     * アプリがバックグラウンド制限されている場合 (API 28以上) は、
     * 解除のためにアプリ情報の設定画面を開くかを尋ねるダイアログを表示する。
     */
    public static void checkBackgroundRestrict(final Activity activity) {
        // isBackgroundRestricted exists only from API 28, so users on older devices are never
        // asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        final ActivityManager activityManager =
                (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null || !activityManager.isBackgroundRestricted()) {
            return;
        }
        Logger.d(TAG, "background restricted.");
        // The negative button has no listener, so cancel only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.ridsso_message_background_restricted)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system settings, where the restriction
                        // can be lifted. On a device without that screen, the failure is only
                        // logged.
                        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Logger.w(TAG, e);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * SSOログインの開始URLかを判定する
     * <p>
     * SSOフロントと同じスキーム・ホストで、client_id・redirect_uri・response_type を持つ認可リクエスト。
     * code_challenge を既に持つもの (開始済みのリクエスト) は含まない。
     */
    public static boolean checkSSOLoginStart(final Uri uri) {
        // The config is read once into a local, so a concurrent initialize cannot change it
        // between the null check and its use.
        final RSOConfig currentConfig = config;
        // Uri.getQueryParameter throws on opaque URIs such as a mailto: URI, so non-hierarchical
        // URIs are rejected first.
        if (currentConfig == null || uri == null || !uri.isHierarchical()) {
            return false;
        }
        final Uri frontUri = currentConfig.getSSOFrontUri();
        // Host and scheme are compared ignoring case, and the port exactly. getPort gives -1 when
        // no port is written, so a URI with an explicit port 443 does not match a front URI
        // without one (443 against -1). The empty-host check comes first, so equalsIgnoreCase is
        // never called on a null host.
        if (TextUtils.isEmpty(uri.getHost())
                || !uri.getHost().equalsIgnoreCase(frontUri.getHost())
                || uri.getScheme() == null
                || !uri.getScheme().equalsIgnoreCase(frontUri.getScheme())
                || uri.getPort() != frontUri.getPort()) {
            return false;
        }
        // An empty parameter counts as missing. A request with client_id, redirect_uri and
        // response_type returns true, and the same request with a code_challenge returns false.
        return !TextUtils.isEmpty(uri.getQueryParameter("client_id"))
                && !TextUtils.isEmpty(uri.getQueryParameter("redirect_uri"))
                && !TextUtils.isEmpty(uri.getQueryParameter("response_type"))
                && TextUtils.isEmpty(uri.getQueryParameter("code_challenge"));
    }

    public static Account[] getAccounts(final Context context) {
        return new RSOAccountRepository(context).getAccounts();
    }

    public static void chooseAccount(final Activity activity, final RSOClientParam param) {
        chooseAccount(activity, param, null);
    }

    /**
     * アカウント選択画面を開く
     * <p>
     * 結果は呼び出し元の onActivityResult に requestCode 1 で届く。
     * RESULT_OK では "authAccount" と "accountType"、それ以外では "error_code"、"error_message"
     * と、渡した param を "loginParam" に持つ。
     *
     * @param accountName 指定があり、その名前のアカウントが存在する場合は選択画面を出さずにそれを返す
     */
    public static void chooseAccount(final Activity activity, final RSOClientParam param, final String accountName) {
        // Started from the activity itself, so the result arrives in this activity's
        // onActivityResult rather than in a fragment's.
        activity.startActivityForResult(
                RSOChooseAccountActivity.createIntent(activity, param, accountName),
                REQUEST_CODE_CHOOSE_ACCOUNT);
    }

    /**
     * 通信制限の状態
     */
    public static final class NetworkRestrictStatus {

        private final boolean hasAuthenticator;

        private final int restrictBackgroundStatus;

        /**
         * Built only by checkNetworkRestrictStatus.
         */
        private NetworkRestrictStatus(final boolean hasAuthenticator, final int restrictBackgroundStatus) {
            this.hasAuthenticator = hasAuthenticator;
            this.restrictBackgroundStatus = restrictBackgroundStatus;
        }

        public boolean isSSOAvailable() {
            // Only RESTRICT_BACKGROUND_STATUS_ENABLED blocks SSO. With an authenticator, both
            // DISABLED and WHITELISTED (this app exempt from data saver) give true. Without an
            // authenticator, the result is false whatever the status.
            return hasAuthenticator
                    && restrictBackgroundStatus != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
        }
    }

    /**
     * Namespace for result constants, which is never instantiated.
     */
    public static final class Result {

        private Result() {
        }

        public static final class Error {

            private Error() {
            }

            /**
             * Error codes of the SDK's login flows and account chooser. AccountManager's own
             * ERROR_CODE_* values (1 to 9) are also named by toStringFromCode.
             */
            public static final class Code {

                /**
                 * 利用者による中断
                 */
                public static final int CANCELED = 100;

                /**
                 * 開始URLやパラメータが不正
                 */
                public static final int INVALID_PARAMETER = 101;

                /**
                 * 認可レスポンスがエラー、または state が一致しない
                 */
                public static final int AUTHORIZATION_FAILED = 102;

                /**
                 * ページの読み込みに失敗
                 */
                public static final int NETWORK_ERROR = 103;

                /**
                 * アカウントを選ばずに続ける (別のアカウント、またはアカウントがない)
                 */
                public static final int ACCOUNT_NOT_CHOSEN = 106;

                /**
                 * 選んだアカウントではログインできず、選び直しが必要
                 */
                public static final int ACCOUNT_RESELECT = 110;

                private Code() {
                }

                /**
                 * Returns the constant's name for logging. An unknown code gives an empty string.
                 */
                public static String toStringFromCode(final int code) {
                    // Codes that are not defined here, including the numbers between them such as
                    // 104, fall through to the account authenticator's own table.
                    switch (code) {
                        case CANCELED:
                            return "RIDSSO.Result.Error.Code.CANCELED";
                        case INVALID_PARAMETER:
                            return "RIDSSO.Result.Error.Code.INVALID_PARAMETER";
                        case AUTHORIZATION_FAILED:
                            return "RIDSSO.Result.Error.Code.AUTHORIZATION_FAILED";
                        case NETWORK_ERROR:
                            return "RIDSSO.Result.Error.Code.NETWORK_ERROR";
                        case ACCOUNT_NOT_CHOSEN:
                            return "RIDSSO.Result.Error.Code.ACCOUNT_NOT_CHOSEN";
                        case ACCOUNT_RESELECT:
                            return "RIDSSO.Result.Error.Code.ACCOUNT_RESELECT";
                        default:
                            return RSOAccountAuthenticator.Result.Error.Code.toStringFromCode(code);
                    }
                }
            }
        }
    }
}
