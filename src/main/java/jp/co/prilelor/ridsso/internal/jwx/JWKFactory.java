package jp.co.prilelor.ridsso.internal.jwx;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import jp.co.prilelor.ridsso.utils.Base64Utils;
import jp.co.prilelor.ridsso.utils.MessageDigestUtils;

/**
 * RSA公開鍵の JWK (RFC 7517) と JWK Thumbprint (RFC 7638) を生成する
 */
public class JWKFactory {

    public JWKFactory() {
    }

    /**
     * {"kty":"RSA","n":...,"e":...} with n and e as unsigned big-endian Base64URL.
     */
    public JSONObject factoryJWK(final RSAPublicKey publicKey) throws JSONException {
        final JSONObject jwk = new JSONObject();
        jwk.put("kty", "RSA");
        jwk.put("n", encodeUnsigned(publicKey.getModulus()));
        jwk.put("e", encodeUnsigned(publicKey.getPublicExponent()));
        return jwk;
    }

    /**
     * SHA-256 over the required members in lexicographic order with no whitespace, as RFC 7638
     * 3.2 requires, then Base64URL.
     */
    public String factoryThumbprint(final RSAPublicKey publicKey) throws JSONException {
        final JSONObject jwk = factoryJWK(publicKey);
        final String canonical = "{\"e\":" + JSONObject.quote(jwk.getString("e"))
                + ",\"kty\":" + JSONObject.quote(jwk.getString("kty"))
                + ",\"n\":" + JSONObject.quote(jwk.getString("n"))
                + "}";
        return Base64Utils.encodeBase64Url(MessageDigestUtils.digest("SHA-256", canonical));
    }

    /**
     * BigInteger.toByteArray is two's complement and may start with a 0x00 sign byte, which JWA
     * (RFC 7518 6.3.1) leaves out.
     */
    private static String encodeUnsigned(final BigInteger value) {
        byte[] bytes = value.toByteArray();
        if (bytes.length > 1 && bytes[0] == 0) {
            bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
        }
        return Base64Utils.encodeBase64Url(bytes);
    }
}
