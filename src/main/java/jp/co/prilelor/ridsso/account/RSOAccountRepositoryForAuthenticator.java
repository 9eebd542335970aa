/*
 * Handles account work for the authenticator side on one fixed account type: checking existence,
 * adding with visibility set from API 26, removing, and storing the login hint as an
 * RSA-encrypted, Base64-encoded auth token. The cipher transform depends on API level: OAEP with
 * SHA-256 from M, and PKCS#1 v1.5 below. If decryption with the newer transform fails with
 * IllegalBlockSizeException, getLoginHint retries with the older one and, on success, rewrites the
 * stored hint through setLoginHint.
 */
package jp.co.prilelor.ridsso.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.internal.key.RSOKeyPair;
import jp.co.prilelor.ridsso.utils.Base64Utils;
import jp.co.prilelor.ridsso.utils.CipherUtils;

/**
 * Repository for accounts. only use for Authenticator.
 */
public class RSOAccountRepositoryForAuthenticator {

    private static final String TAG = RSOAccountRepositoryForAuthenticator.class.getSimpleName();

    private final static String CIPHER_ALGORITHM_TO_LOGIN_HINT_UNDER_M = "RSA/ECB/PKCS1Padding";
    private final static String CIPHER_ALGORITHM_TO_LOGIN_HINT_OVER_M = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    private AccountManager accountManager;

    public RSOAccountRepositoryForAuthenticator(Context context) {
        accountManager = AccountManager.get(context);
    }

    /**
     * Matches by both type and name among accounts of the fixed type, so an account of any other
     * type always gives false.
     */
    public boolean exist(Account account) {
        final Account[] accounts = accountManager.getAccountsByType("jp.co.solnevan");
        for (Account a : accounts) {
            if (a.type.equals(account.type)
                    && a.name.equals(account.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no hint is stored. A bad Base64 string raises IllegalArgumentException,
     * and cipher setup failures are wrapped in RuntimeException.
     */
    public String getLoginHint(Account account, RSOKeyPair keyPair) throws IllegalBlockSizeException, InvalidKeyException, BadPaddingException {
        String encLoginHint = accountManager.peekAuthToken(account, "authTokenType_loginHint");
        if (TextUtils.isEmpty(encLoginHint)) {
            return null;
        }
        byte[] encryptedLoginHint;
        try {
            encryptedLoginHint = Base64Utils.decodeBase64(encLoginHint);
        } catch (IllegalArgumentException e) {
            Logger.d(TAG, "Can not Base64 decode login_hint. see android.util.Base64#decode().", e); // NON-NLS
            throw new IllegalArgumentException("Can not Base64 decode login_hint. see android.util.Base64#decode().", e);
        }

        byte[] loginHintBytes = null;
        try {
            loginHintBytes = CipherUtils.decrypt(encryptedLoginHint, getLoginHintAlgorithm(), keyPair.getPrivateKey());
        } catch (IllegalBlockSizeException e) {
            // From M on, a failed OAEP decryption is retried with the PKCS#1 transform, which also
            // re-stores the hint. Below M, or when that retry returns null, the original exception
            // is wrapped and thrown.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                loginHintBytes = existingLoginHintConversion(account, keyPair, encryptedLoginHint);
            }
            if (loginHintBytes == null) {
                throw new RuntimeException(e);
            }
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }
        // Decrypted bytes are turned into a String with the platform default charset.
        return new String(loginHintBytes);
    }

    /**
     * Encrypts with the transform for the running API level and overwrites any stored login hint
     * token for the account.
     */
    public void setLoginHint(Account account, String loginHint, RSAPublicKey publicKey) throws InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, NoSuchPaddingException, IllegalArgumentException, InvalidAlgorithmParameterException {
        byte[] encryptedLoginHint = CipherUtils.encrypt(loginHint, getLoginHintAlgorithm(), publicKey);
        String encLoginHint = Base64Utils.encodeBase64(encryptedLoginHint);
        accountManager.setAuthToken(account, "authTokenType_loginHint", encLoginHint);
    }

    /**
     * Returns false without touching visibility when AccountManager refuses to add the account,
     * for example when it already exists.
     */
    public boolean addAccountExplicitly(Account account) {
        boolean result = accountManager.addAccountExplicitly(account, null, null);
        if (!result) {
            return false;
        }
        // From API 26 the account gets visibility value 1 (AccountManager.VISIBILITY_VISIBLE)
        // under both legacy visibility keys.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 26以上
            accountManager.setAccountVisibility(account, "android:accounts:key_legacy_visible", 1);
            accountManager.setAccountVisibility(account, "android:accounts:key_legacy_not_visible", 1);
        }
        return true;
    }

    /**
     * Removes the account directly through AccountManager.removeAccount; a false result is turned
     * into onFailure with an AuthenticatorException.
     */
    public void requestRemoveAccount(final Account account, final RSOAccountRepository.Callbacks<Boolean> callbacks) {
        accountManager.removeAccount(account, new AccountManagerCallback<Boolean>() {
            @Override
            public void run(AccountManagerFuture<Boolean> future) {
                boolean result;
                try {
                    result = future.getResult();
                } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                    callbacks.onFailure(e);
                    return;
                }
                if (result) {
                    callbacks.onSuccess(true);
                } else {
                    callbacks.onFailure(new AuthenticatorException("result is false."));
                }
            }
        }, null);
    }

    private String getLoginHintAlgorithm() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return CIPHER_ALGORITHM_TO_LOGIN_HINT_OVER_M;
        } else {
            return CIPHER_ALGORITHM_TO_LOGIN_HINT_UNDER_M;
        }
    }

    /**
     * Decrypts with the PKCS#1 transform, then re-stores the hint with the current transform. Any
     * exception, including one thrown while re-storing, returns null, which makes getLoginHint
     * throw.
     */
    private byte[] existingLoginHintConversion(Account account, RSOKeyPair keyPair, byte[] encryptedLoginHint) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_TO_LOGIN_HINT_UNDER_M);
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivateKey());
            byte[] loginHintBytes = cipher.doFinal(encryptedLoginHint);
            setLoginHint(account, new String(loginHintBytes), keyPair.getPublicKey()); // Conversion
            return loginHintBytes;
        } catch (Exception ignored) {
            return null;
        }
    }

}
