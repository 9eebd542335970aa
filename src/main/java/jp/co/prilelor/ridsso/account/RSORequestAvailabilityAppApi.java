package jp.co.prilelor.ridsso.account;

import jp.co.prilelor.ridsso.RIDSSO;
import jp.co.prilelor.ridsso.RSOConfig;
import jp.co.prilelor.ridsso.internal.oidc.OIDCAvailabilityAppApi;
import jp.co.prilelor.ridsso.internal.oidc.OIDCWebApiRequest;

/**
 * 呼び出し元アプリのSSO利用可否を SSO API に問い合わせる
 */
public class RSORequestAvailabilityAppApi {

    /**
     * Path of the availability API below the configured SSO API URI.
     */
    private static final String PATH_AVAILABILITY_APP = "app/availability";

    public RSORequestAvailabilityAppApi() {
    }

    /**
     * Runs on the calling thread; the callback has run when this returns.
     *
     * @param fingerprint 呼び出し元アプリの署名証明書のSHA-256 (HEX)
     */
    public void execute(final String fingerprint,
                        final OIDCWebApiRequest.Callbacks<OIDCAvailabilityAppApi.Response.Success, OIDCAvailabilityAppApi.Response.Error> callbacks) {
        final RSOConfig config = RIDSSO.getConfig();
        final String uri = config.getSSOApiUri().buildUpon()
                .appendEncodedPath(PATH_AVAILABILITY_APP)
                .build()
                .toString();
        new OIDCAvailabilityAppApi(uri)
                .setParam(new OIDCAvailabilityAppApi.Param(config.getClientId(), fingerprint))
                .setHeader(new OIDCWebApiRequest.DefaultRequestHeader()
                        .setBasicAuthNUser(config.getSSOApiBasicAuthNUser()))
                .execute(callbacks);
    }
}
