package jp.co.prilelor.ridsso.internal.jwx;

import org.json.JSONObject;

/**
 * 署名済みの JWT (JWS Compact Serialization)
 * <p>
 * {@link JWTFactory} で生成する。
 */
public class JWT {

    private final String signingInput;

    private final String signature;

    /**
     * @param signingInput BASE64URL(header) "." BASE64URL(payload)
     * @param signature    BASE64URL(署名値)
     */
    JWT(final String signingInput, final String signature) {
        this.signingInput = signingInput;
        this.signature = signature;
    }

    /**
     * header.payload.signature
     */
    public String toIdToken() {
        return signingInput + "." + signature;
    }

    /**
     * JOSE Header
     */
    public static class Header {

        final JSONObject json;

        Header(final JSONObject json) {
            this.json = json;
        }
    }

    /**
     * Claims
     */
    public static class PayLoad {

        final JSONObject json;

        PayLoad(final JSONObject json) {
            this.json = json;
        }
    }
}
