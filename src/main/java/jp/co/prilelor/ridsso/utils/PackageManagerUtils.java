/*
 * Computes a fingerprint of an installed package's signing certificate. It reads the package's
 * signatures, requires exactly one, hashes its encoded bytes with SHA-256 and renders the digest
 * as uppercase hexadecimal. A null context, an empty name, an unknown package, a missing or
 * multiple signature, or an unavailable algorithm yields null instead of an exception.
 */
package jp.co.prilelor.ridsso.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * パッケージマネージャー用ユーティリティクラス
 */
public class PackageManagerUtils {
    private PackageManagerUtils() {
    }

    /**
     * 指定のパッケージ名の任意のバージョン 証明書からハッシュ値を取得する.
     * <p>
     * バージョンが異なっても同じ署名キーなら、同じハッシュ値になる
     *
     * @param context     コンテキスト
     * @param packageName 指定パッケージ名
     * @return ハッシュ値(HEX文字列). 取得に失敗した場合は null.
     */
    public static String getCertificateHash(final Context context, final String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }

        final PackageManager pm;
        final PackageInfo packageInfo;

        try {
            pm = context.getPackageManager();
            if (pm == null) {
                return null;
            }

            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo == null || packageInfo.signatures == null) {
                return null;
            }

            // Any signature count other than one, zero included, returns null.
            if (packageInfo.signatures.length != 1) {
                return null; // マルチサイナー
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        // 一つの signature からハッシュ値を算出
        return toHex(toDigest(packageInfo.signatures[0].toByteArray()));
    }

    private static byte[] toDigest(final byte[] data) {
        if (data == null) {
            return null;
        }

        try {
            final MessageDigest hash = MessageDigest.getInstance("SHA-256");
            return hash.digest(data);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

    }

    /**
     * HEX文字列に変換
     *
     * @param data データ
     * @return HEX文字列
     */
    private static String toHex(final byte[] data) {
        // A null from toDigest passes straight through as null.
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();

        for (byte datum : data) {
            // %02X pads each byte to two digits and prints a negative byte as its unsigned value,
            // so -1 becomes FF and a 32-byte SHA-256 digest always gives 64 characters.
            sb.append(String.format("%02X", datum));
        }

        return sb.toString();
    }
}
