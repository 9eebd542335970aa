/*
 * Holds a user name and password as two public final references, with no checks on either value.
 */
package jp.co.prilelor.ridsso.internal.oidc;

/**
 * BASIC認証のユーザー名とパスワード
 */
public class OIDCBasicAuthNUser {

    public final String name;

    public final String pass;

    public OIDCBasicAuthNUser(final String name, final String pass) {
        this.name = name;
        this.pass = pass;
    }
}
