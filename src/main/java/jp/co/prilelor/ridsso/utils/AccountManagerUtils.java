package jp.co.prilelor.ridsso.utils;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.text.TextUtils;

/**
 * {@link android.accounts.AccountManager} に関するユーティリティクラス
 */
public class AccountManagerUtils {
    private AccountManagerUtils() {
    }

    /**
     * 指定した accountType の Authenticator アプリのパッケージ名を取得する
     *
     * @param context     コンテキスト
     * @param accountType AccountManager に設定されている Authenticator の accountType 値
     * @return Authenticator アプリのパッケージ名. 見つからない場合は null.
     */
    public static String getAuthenticatorPackageName(final Context context, final String accountType) {
        // A null context or empty accountType gives null, the same result as no match.
        if (context == null || TextUtils.isEmpty(accountType)) {
            return null;
        }

        // auth type が accountType のものを探す.
        final AccountManager accountManager = AccountManager.get(context);
        final AuthenticatorDescription[] descs = accountManager.getAuthenticatorTypes();

        if (descs != null && descs.length != 0) {
            for (AuthenticatorDescription desc : descs) {
                // The first authenticator whose type equals accountType exactly wins.
                if (accountType.equals(desc.type)) {
                    // 見つかれば packageName を返す
                    return desc.packageName;
                }
            }
        }

        // 見つからなければ null を返す.
        return null;
    }

    /**
     * 利用を許可しない呼び出し元を判定する.
     * <p>
     * このライブラリの Authenticator アクティビティを使用可能な呼び出し元かどうかを判定する。
     * 指定された呼び出し元が正当な場合は false 、
     * 不正な場合に true をとする。
     * <p>
     * 以下の呼び出しは不正と判定する
     * <ul>
     * <li> 呼び出し元が不明 </li>
     * <li> 呼び出し元がシステム("android")</li>
     * <li> 呼び出し元が「設定」アプリ</li>
     * </ul>
     *
     * @param callingPackageName 呼び出し元のパッケージ名
     * @return true の場合は不正な呼び出しなので処理しない. false の場合は呼び出し可能.
     */
    public static boolean isInvalidAuthenticatorCallerPackage(
            final String callingPackageName) {
        // An unknown caller, with a null or empty name, is always refused.
        if (TextUtils.isEmpty(callingPackageName)) {
            return true;
        }

        // Names are compared exactly and case-sensitively; only these two packages besides the
        // unknown caller are refused.
        if ("android".equals(callingPackageName)) {
            return true;
        }

        if ("com.android.settings".equals(callingPackageName)) {
            return true;
        }

        return false;
    }

    /**
     * {@link android.accounts.Account} が自身のアプリのモノかを判断する
     *
     * @param context     コンテキスト
     * @param accountType AccountManager に設定されている Authenticator の accountType 値
     * @return true: 自分自身の Account
     * @throws IllegalStateException Authenticator アプリまたは自アプリのパッケージ名を取得できない。
     */
    public static boolean isSelfAuthenticator(final Context context, final String accountType) {
        // Authenticator アプリのパッケージ名取得
        final String authenticatorPackageName = AccountManagerUtils.getAuthenticatorPackageName(context, accountType);

        // 自アプリのパッケージ名
        final String selfPackageName = context.getPackageName();

        // Unlike getAuthenticatorPackageName, no match here is an error, so a missing
        // authenticator never shows up as false.
        if (TextUtils.isEmpty(authenticatorPackageName)) {
            throw new IllegalStateException("failed in get Authenticator app package name.");
        }

        if (TextUtils.isEmpty(selfPackageName)) {
            throw new IllegalStateException("failed in get self package name.");
        }

        // 指定した AccountType の Authenticator アプリが自アプリかを判定.
        return TextUtils.equals(context.getPackageName(), authenticatorPackageName);
    }
}
