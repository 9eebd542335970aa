package jp.co.prilelor.ridsso.internal.oidc;

import java.security.SecureRandom;

import jp.co.prilelor.ridsso.utils.Base64Utils;
import jp.co.prilelor.ridsso.utils.MessageDigestUtils;

/**
 * OpenID Connect の認可リクエスト用パラメータを生成する
 * <p>
 * PKCE (RFC 7636) の code_verifier / code_challenge(S256)、state、nonce。
 */
public class OIDCParamFactory {

    /**
     * 32 random bytes give a 43-character Base64URL text, the shortest code_verifier RFC 7636
     * allows, with 256 bits of entropy.
     */
    private static final int RANDOM_BYTES_LENGTH = 32;

    private static final String CODE_CHALLENGE_METHOD = "S256";

    private final SecureRandom random = new SecureRandom();

    /**
     * code_verifier: unreserved characters only ("-", "_" and alphanumerics), 43 characters.
     */
    public String factoryCodeVerifier() {
        return randomBase64Url();
    }

    public String factoryNonce() {
        return randomBase64Url();
    }

    public String factoryState() {
        return randomBase64Url();
    }

    /**
     * code_challenge = BASE64URL(SHA-256(ASCII(code_verifier))), without padding.
     */
    public String factoryCodeChallenge(final String codeVerifier) {
        return Base64Utils.encodeBase64Url(MessageDigestUtils.digest("SHA-256", codeVerifier));
    }

    public String getCodeChallengeMethod() {
        return CODE_CHALLENGE_METHOD;
    }

    private String randomBase64Url() {
        final byte[] bytes = new byte[RANDOM_BYTES_LENGTH];
        random.nextBytes(bytes);
        return Base64Utils.encodeBase64Url(bytes);
    }
}
