/*
 * Holds the SDK versions reported by the app and by the authenticator, and tells for each side
 * whether it reaches the restricted-internet threshold of 30. Both versions start at 0, so a side
 * whose setter was never called counts as unsupported.
 */
package jp.co.prilelor.ridsso.account;

/**
 * SDKを組み込んだアプリ(子)とAuthenticator(親)のSDKバージョンの組
 * <p>
 * 通信制限下での動作(Authenticatorを経由せず、アプリ側で画面を起動する方式)に対応しているかを判定する。
 */
public class RSOParentChildVersion {

    /**
     * First SDK version that supports restricted internet. Both sides of this SDK report 30.
     */
    private static final int RESTRICTED_INTERNET_SUPPORT_VERSION = 30;

    private int authenticatorSdkVersion;

    private int appSdkVersion;

    public RSOParentChildVersion() {
    }

    public void setAuthenticatorSdkVersion(final int authenticatorSdkVersion) {
        this.authenticatorSdkVersion = authenticatorSdkVersion;
    }

    public void setAppSdkVersion(final int appSdkVersion) {
        this.appSdkVersion = appSdkVersion;
    }

    public boolean hasAppRestrictedInternetSupport() {
        return appSdkVersion >= RESTRICTED_INTERNET_SUPPORT_VERSION;
    }

    public boolean hasAuthenticatorRestrictedInternetSupport() {
        return authenticatorSdkVersion >= RESTRICTED_INTERNET_SUPPORT_VERSION;
    }
}
