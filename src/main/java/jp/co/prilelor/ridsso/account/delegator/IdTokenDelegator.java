package jp.co.prilelor.ridsso.account.delegator;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * IdToken 生成要求の options を読み取る
 */
public class IdTokenDelegator {

    private final String nonce;
    private final String audience;
    private final List<String> amrList;
    private final int authenticationDevice;

    private IdTokenDelegator(final String nonce, final String audience, final List<String> amrList,
                             final int authenticationDevice) {
        this.nonce = nonce;
        this.audience = audience;
        this.amrList = amrList;
        this.authenticationDevice = authenticationDevice;
    }

    /**
     * Reads "nonce", "audience", "amrValues" (space-separated) and "authorization_device". A
     * missing device value reads as 0.
     */
    public static IdTokenDelegator create(final Bundle options) {
        return new IdTokenDelegator(
                options.getString("nonce"),
                options.getString("audience"),
                splitAmrValues(options.getString("amrValues")),
                options.getInt("authorization_device"));
    }

    public String getNonce() {
        return nonce;
    }

    public String getAudience() {
        return audience;
    }

    /**
     * Never null: missing or blank amrValues give an empty list, because the launch check calls
     * isEmpty on it. Empty entries from repeated spaces are dropped.
     */
    public List<String> getAmrList() {
        return amrList;
    }

    public int getAuthenticationDevice() {
        return authenticationDevice;
    }

    private static List<String> splitAmrValues(final String amrValues) {
        if (TextUtils.isEmpty(amrValues)) {
            return Collections.emptyList();
        }
        final List<String> list = new ArrayList<>();
        for (String amr : amrValues.split(" ")) {
            if (!amr.isEmpty()) {
                list.add(amr);
            }
        }
        return Collections.unmodifiableList(list);
    }
}
