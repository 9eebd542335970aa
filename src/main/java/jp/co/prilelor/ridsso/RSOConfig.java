/*
 * Holds the SDK settings that other code reads through RIDSSO.getConfig(): the client id, the
 * client's own param, the front and API URIs with their optional BASIC users, and the logging and
 * WebView-debugging switches. A Builder collects the values, parsing URI strings and turning empty
 * user names into null, and build() copies them into a config whose fields are all final. The
 * authorization device cannot be configured and is always 0, and ConfigDebug is created with its
 * switch off. Nothing is validated at build time, so an unset client id stays null and unset URIs
 * stay Uri.EMPTY.
 */
package jp.co.prilelor.ridsso;

import android.net.Uri;
import android.text.TextUtils;

import jp.co.prilelor.ridsso.internal.oidc.OIDCBasicAuthNUser;

/**
 * RIDSSO の設定
 * <p>
 * {@link #builder()} で作成し、{@link RIDSSO#initialize(RSOConfig)} に渡す。
 */
public final class RSOConfig {

    /**
     * 0 lets the device decide: biometrics may fall back to the device credential, and the screen
     * lock is offered (see LaunchAuthenticationDelegator).
     */
    private static final int AUTHORIZATION_DEVICE_ANY = 0;

    private final String clientId;
    private final RSOClientParam clientParam;
    private final Uri ssoFrontUri;
    private final OIDCBasicAuthNUser ssoFrontBasicAuthNUser;
    private final Uri ssoApiUri;
    private final OIDCBasicAuthNUser ssoApiBasicAuthNUser;
    private final boolean logging;
    private final boolean webContentsDebuggingEnabled;
    private final ConfigDebug configDebug;

    private RSOConfig(final Builder builder) {
        clientId = builder.clientId;
        clientParam = builder.clientParam;
        ssoFrontUri = builder.ssoFrontUri;
        ssoFrontBasicAuthNUser = builder.ssoFrontBasicAuthNUser;
        ssoApiUri = builder.ssoApiUri;
        ssoApiBasicAuthNUser = builder.ssoApiBasicAuthNUser;
        logging = builder.logging;
        webContentsDebuggingEnabled = builder.webContentsDebuggingEnabled;
        // Always made here rather than taken from the Builder, and its only field is fixed to
        // false, so no debug switch can be turned on through this class.
        configDebug = new ConfigDebug();
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * The client's own parameters (its redirect URI), for flows whose caller brings none, such as
     * adding an account from the system's settings. null when none was set.
     */
    public RSOClientParam getClientParam() {
        return clientParam;
    }

    /**
     * SSOフロント(認可エンドポイント)のURI
     */
    public Uri getSSOFrontUri() {
        return ssoFrontUri;
    }

    /**
     * null when no user name was set.
     */
    public OIDCBasicAuthNUser getSSOFrontBasicAuthNUser() {
        return ssoFrontBasicAuthNUser;
    }

    /**
     * SSO API のベースURI
     */
    public Uri getSSOApiUri() {
        return ssoApiUri;
    }

    /**
     * null when no user name was set.
     */
    public OIDCBasicAuthNUser getSSOApiBasicAuthNUser() {
        return ssoApiBasicAuthNUser;
    }

    public int getAuthorizationDevice() {
        // Fixed at AUTHORIZATION_DEVICE_ANY; the Builder has no setter for it.
        return AUTHORIZATION_DEVICE_ANY;
    }

    public boolean isLogging() {
        return logging;
    }

    public boolean isWebContentsDebuggingEnabled() {
        return webContentsDebuggingEnabled;
    }

    public ConfigDebug getConfigDebug() {
        return configDebug;
    }

    /**
     * 開発用の設定。リリース設定では全て無効。
     */
    public static final class ConfigDebug {

        private final boolean skipRequestAvailableAppApi;

        private ConfigDebug() {
            skipRequestAvailableAppApi = false;
        }

        public boolean isSkipRequestAvailableAppApi() {
            return skipRequestAvailableAppApi;
        }
    }

    public static final class Builder {

        private String clientId;
        private RSOClientParam clientParam;
        /**
         * Defaults to Uri.EMPTY rather than null, so calls such as buildUpon() on the URI still
         * work when no URI was set.
         */
        private Uri ssoFrontUri = Uri.EMPTY;
        private OIDCBasicAuthNUser ssoFrontBasicAuthNUser;
        private Uri ssoApiUri = Uri.EMPTY;
        private OIDCBasicAuthNUser ssoApiBasicAuthNUser;
        private boolean logging;
        private boolean webContentsDebuggingEnabled;

        private Builder() {
        }

        public Builder setClientId(final String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setClientParam(final RSOClientParam clientParam) {
            this.clientParam = clientParam;
            return this;
        }

        public Builder setSSOFrontUri(final String ssoFrontUri) {
            // Uri.parse does not validate, so a malformed string still gives a Uri; a null string
            // throws NullPointerException.
            this.ssoFrontUri = Uri.parse(ssoFrontUri);
            return this;
        }

        /**
         * An empty user name means no BASIC authentication.
         */
        public Builder setSSOFrontBasicAuthNUser(final String user, final String pass) {
            this.ssoFrontBasicAuthNUser = TextUtils.isEmpty(user) ? null : new OIDCBasicAuthNUser(user, pass);
            return this;
        }

        public Builder setSSOApiUri(final String ssoApiUri) {
            this.ssoApiUri = Uri.parse(ssoApiUri);
            return this;
        }

        public Builder setSSOApiBasicAuthNUser(final String user, final String pass) {
            // Same rule as the front user: a null or empty user clears any user set earlier, and
            // the password is then dropped.
            this.ssoApiBasicAuthNUser = TextUtils.isEmpty(user) ? null : new OIDCBasicAuthNUser(user, pass);
            return this;
        }

        public Builder setLogging(final boolean logging) {
            this.logging = logging;
            return this;
        }

        public Builder setWebContentsDebuggingEnabled(final boolean enabled) {
            this.webContentsDebuggingEnabled = enabled;
            return this;
        }

        public RSOConfig build() {
            // The values are copied at this point, so later calls on this builder do not change a
            // config that is already built.
            return new RSOConfig(this);
        }
    }
}
