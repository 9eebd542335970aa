/*
 * Builds self-issued ID tokens in three steps. factoryHeader gives the fixed RS256 header,
 * factoryPayLoad fills the claims from the public key and the request values, and factory
 * serializes both, signs them with the private key and returns a JWT. The caller must pass a
 * private key that matches the public key used for the payload, because sub and sub_jwk are
 * derived from that public key and nothing here checks the pair.
 */
package jp.co.prilelor.ridsso.internal.jwx;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.util.List;

import jp.co.prilelor.ridsso.utils.Base64Utils;
import jp.co.prilelor.ridsso.utils.SignatureUtils;

/**
 * 自己発行 (Self-Issued) の ID Token を RS256 で生成する
 * <p>
 * sub は公開鍵の JWK Thumbprint、sub_jwk は公開鍵そのもの (OpenID Connect Core 1.0, 7)。
 */
public class JWTFactory {

    /**
     * The header's RS256 must match SHA256withRSA below; changing one without the other gives
     * tokens that fail verification.
     */
    private static final String JWS_ALGORITHM = "RS256";

    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    /**
     * Lifetime of an issued token in seconds.
     */
    private static final long EXPIRES_IN_SECONDS = 10 * 60;

    private final JWKFactory jwkFactory = new JWKFactory();

    public JWTFactory() {
    }

    public JWT.Header factoryHeader() throws JSONException {
        final JSONObject header = new JSONObject();
        header.put("alg", JWS_ALGORITHM);
        header.put("typ", "JWT");
        return new JWT.Header(header);
    }

    /**
     * @param amr null leaves the "amr" claim out
     */
    public JWT.PayLoad factoryPayLoad(final RSAPublicKey publicKey,
                                      final List<String> amr,
                                      final String audience,
                                      final String issuer,
                                      final String nonce) throws JSONException {
        // Whole seconds since the epoch, truncated; exp is this plus 600, so iat 1000 gives exp
        // 1600.
        final long issuedAt = System.currentTimeMillis() / 1000;
        final JSONObject payLoad = new JSONObject();
        // JSONObject.put with a null value removes the key, so a null issuer, audience or nonce
        // leaves that claim out.
        payLoad.put("iss", issuer);
        payLoad.put("sub", jwkFactory.factoryThumbprint(publicKey));
        payLoad.put("aud", audience);
        payLoad.put("nonce", nonce);
        payLoad.put("iat", issuedAt);
        payLoad.put("exp", issuedAt + EXPIRES_IN_SECONDS);
        payLoad.put("sub_jwk", jwkFactory.factoryJWK(publicKey));
        if (amr != null) {
            // Written as a JSON array in list order; an empty list gives an empty array, not a
            // missing claim.
            payLoad.put("amr", new JSONArray(amr));
        }
        return new JWT.PayLoad(payLoad);
    }

    /**
     * Signs BASE64URL(header) "." BASE64URL(payload) with SHA256withRSA.
     */
    public JWT factory(final JWT.Header header, final JWT.PayLoad payLoad, final PrivateKey privateKey)
            throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        final String signingInput = encode(header.json) + "." + encode(payLoad.json);
        // Base64URL output and the dot are all ASCII, so US_ASCII gives exactly the bytes a
        // verifier rebuilds from the token.
        final byte[] signature = SignatureUtils.sign(SIGNATURE_ALGORITHM, privateKey,
                signingInput.getBytes(StandardCharsets.US_ASCII));
        return new JWT(signingInput, Base64Utils.encodeBase64Url(signature));
    }

    private static String encode(final JSONObject json) {
        // The signature covers these exact encoded bytes, so the JSON text need not be in
        // canonical form.
        return Base64Utils.encodeBase64Url(json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
