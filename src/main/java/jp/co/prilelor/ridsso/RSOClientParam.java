/*
 * Carries a client's redirect URI for the authorization response through the login flow, as a
 * Parcel when it travels in an Intent and as a Bundle under one key when it rides in
 * AccountManager options. Instances come from the Builder, from CREATOR or from
 * convertBundleToParam, and none of their state changes after construction. The Parcel form writes
 * the single string and CREATOR reads it back in the same position. In the Bundle form, the
 * presence of the key, not a non-null value, marks a bundle as one made by convertParamToBundle.
 */
package jp.co.prilelor.ridsso;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * ログインフローのクライアント側パラメータ
 * <p>
 * Intent で受け渡すため Parcelable。AccountManager の options には Bundle に変換して載せる。
 */
public class RSOClientParam implements Parcelable {

    /**
     * convertBundleToParam checks only for this key, so a bundle holding it with a null value
     * still yields a param, whose endpoint is null.
     */
    private static final String KEY_SELF_ISSUED_IDP_REDIRECT_URI_ENDPOINT = "selfIssuedIdPRedirectUriEndpoint";

    /**
     * 認可レスポンスを受け取るリダイレクトURI
     */
    private final String selfIssuedIdPRedirectUriEndpoint;

    private RSOClientParam(final String selfIssuedIdPRedirectUriEndpoint) {
        this.selfIssuedIdPRedirectUriEndpoint = selfIssuedIdPRedirectUriEndpoint;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getSelfIssuedIdPRedirectUriEndpoint() {
        return selfIssuedIdPRedirectUriEndpoint;
    }

    /**
     * Returns null when the bundle is null or was not made by convertParamToBundle.
     */
    public static RSOClientParam convertBundleToParam(final Bundle bundle) {
        if (bundle == null || !bundle.containsKey(KEY_SELF_ISSUED_IDP_REDIRECT_URI_ENDPOINT)) {
            return null;
        }
        return new RSOClientParam(bundle.getString(KEY_SELF_ISSUED_IDP_REDIRECT_URI_ENDPOINT));
    }

    /**
     * Always a new bundle, which the caller may add to. A null param gives an empty bundle.
     */
    public static Bundle convertParamToBundle(final RSOClientParam param) {
        final Bundle bundle = new Bundle();
        if (param != null) {
            bundle.putString(KEY_SELF_ISSUED_IDP_REDIRECT_URI_ENDPOINT, param.selfIssuedIdPRedirectUriEndpoint);
        }
        return bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Must stay in step with createFromParcel: one string, written and read in the same order;
        // a null endpoint comes back as null.
        dest.writeString(selfIssuedIdPRedirectUriEndpoint);
    }

    public static final Creator<RSOClientParam> CREATOR = new Creator<RSOClientParam>() {
        @Override
        public RSOClientParam createFromParcel(final Parcel source) {
            return new RSOClientParam(source.readString());
        }

        @Override
        public RSOClientParam[] newArray(final int size) {
            return new RSOClientParam[size];
        }
    };

    @Override
    public String toString() {
        return "RSOClientParam{selfIssuedIdPRedirectUriEndpoint=" + selfIssuedIdPRedirectUriEndpoint + "}";
    }

    public static final class Builder {

        private String selfIssuedIdPRedirectUriEndpoint;

        private Builder() {
        }

        public Builder setSelfIssuedIdPRedirectUriEndpoint(final String endpoint) {
            this.selfIssuedIdPRedirectUriEndpoint = endpoint;
            return this;
        }

        public RSOClientParam build() {
            // No check is made, so a builder with no endpoint set gives a param whose endpoint is
            // null.
            return new RSOClientParam(selfIssuedIdPRedirectUriEndpoint);
        }
    }
}
