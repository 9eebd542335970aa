/*
 * Holds the account type string that this authenticator is tied to.
 */
package jp.co.prilelor.ridsso.account;

/**
 * Authenticatorに依存する項目を記述するクラス
 */
public final class RSOAccountProperties {
    /**
     * Account type id
     */
    public static final String ACCOUNT_TYPE = "jp.co.solnevan";

    private RSOAccountProperties() {}
}
