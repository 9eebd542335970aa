/*
 * Decides whether a URL matches any pattern in a list, where a leading or trailing asterisk, or
 * both, acts as a wildcard. The constructor strips the asterisks once and records, for each
 * remaining text, which of four comparisons to use. match then tries the patterns in insertion
 * order and stops at the first hit. A null or empty pattern list makes every URL fail to match.
 */
package jp.co.prilelor.ridsso.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.prilelor.ridsso.internal.Logger;

/**
 * 外部ブラウザを開く path ルールのパターンマッチ用クラス
 */
public class OpenExternalBrowserTargetUrlTextMatcher {

    private static final String TAG = OpenExternalBrowserTargetUrlTextMatcher.class.getSimpleName();

    private static final String LOG_PREFIX = "[OpenExternalBrowserTargetUrlTextMatcher] ";

    /**
     * パターン文字列と、マッチタイプ種別
     */
    private final LinkedHashMap<String, MatchType> patterns = new LinkedHashMap<>();

    /**
     * パターン文字列リストからのコンストラクタ
     *
     * @param patternUrlStrings パターン文字列リスト
     */
    public OpenExternalBrowserTargetUrlTextMatcher(final ArrayList<String> patternUrlStrings) {
        if (patternUrlStrings == null) {
            // nullガード
            return;
        }
        for (final String patternUrlString : patternUrlStrings) {
            Logger.d(TAG, LOG_PREFIX + "parse pattern: text=" + patternUrlString);
            boolean containsAt = patternUrlString.endsWith("*");
            boolean containsHead = patternUrlString.startsWith("*");
            if (containsAt && containsHead) {
                // Both ends starred: one character is removed from each end. Math.max keeps the
                // end index from falling below the start, so * alone or ** becomes the empty
                // string, which contains-matches every URL.
                patterns.put(patternUrlString.substring(1, Math.max(1, patternUrlString.length() - 1)), MatchType.contains);
            } else if (containsHead) {
                // Leading star only: *.pdf becomes .pdf and matches URLs ending with it.
                patterns.put(patternUrlString.substring(1), MatchType.endsWith);
            } else if (containsAt) {
                patterns.put(patternUrlString.substring(0, patternUrlString.length() - 1), MatchType.startsWith);
            } else {
                patterns.put(patternUrlString, MatchType.equals);
            }
        }
    }

    /**
     * マッチング処理
     *
     * @param targetUrl マッチング対象UrlString
     * @return true:マッチした, false:マッチしなかった
     */
    public boolean match(final String targetUrl) {
        for (final Map.Entry<String, MatchType> pattern : patterns.entrySet()) {
            if (pattern.getValue().match(targetUrl, pattern.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each constant overrides match with a single String comparison and logs the pattern and the
     * target before comparing.
     */
    enum MatchType {
        contains {
            @Override
            boolean match(String targetUrl, String patterUrl) {
                Logger.d(TAG, LOG_PREFIX + "check url(contains): pat=" + patterUrl + " tgt=" + targetUrl);
                return targetUrl.contains(patterUrl);
            }
        },
        startsWith {
            @Override
            boolean match(String targetUrl, String patterUrl) {
                Logger.d(TAG, LOG_PREFIX + "check url(startsWith): pat=" + patterUrl + " tgt=" + targetUrl);
                return targetUrl.startsWith(patterUrl);
            }
        },
        endsWith {
            @Override
            boolean match(String targetUrl, String patterUrl) {
                Logger.d(TAG, LOG_PREFIX + "check url(endsWith): pat=" + patterUrl + " tgt=" + targetUrl);
                return targetUrl.endsWith(patterUrl);
            }
        },
        equals {
            @Override
            boolean match(String targetUrl, String patterUrl) {
                Logger.d(TAG, LOG_PREFIX + "check url(equals): pat=" + patterUrl + " tgt=" + targetUrl);
                // TextUtils.equals also counts two nulls as equal.
                return TextUtils.equals(targetUrl, patterUrl);
            }
        };

        abstract boolean match(final String targetUrl, final String patterUrl);
    }
}
