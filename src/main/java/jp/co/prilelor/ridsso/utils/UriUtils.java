/*
 * Static helpers for building and checking Android Uri query strings. appendParams parses a string
 * and merges each pair with a non-empty key and value into the query through
 * additionOverwritingParameter, which replaces a key already present instead of adding a second
 * copy. toQueryString encodes a map into a key=value&key=value string. validate checks scheme,
 * host, an optional path and optional query keys and values, passing the query checks to
 * validateKeys and validateQuery; validateQuery reads the query through getQueryMap.
 */
package jp.co.prilelor.ridsso.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UriUtils {
    private static final String TAG = UriUtils.class.getSimpleName();

    /**
     * Private constructor: the class holds only static members and is never instantiated.
     */
    private UriUtils() {}

    public static Uri appendParams(String uriString, Map<String, String> params) {

        // if params is not available, return uri that is passed as content.
        if (params.size() == 0) {
            return Uri.parse(uriString);
        }

        Uri uri = Uri.parse(uriString);
        Uri.Builder builder = uri.buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) continue;
            additionOverwritingParameter(builder, key, value);
        }
        Uri created = builder.build();
        return created;
    }

    /**
     * Keys and values are percent-encoded before the emptiness check, and '&' is written only
     * between kept pairs, so skipped entries leave no stray separators. Example: {q:"a b"} gives
     * "q=a%20b". Pair order follows the map's iteration order.
     */
    public static String toQueryString(Map<String, String> params) {
        // if params is not available, return empty string.
        if (params.size() == 0) {
            return "";
        }

        StringBuilder query = new StringBuilder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = Uri.encode(entry.getKey());
            String value = Uri.encode(entry.getValue());

            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) continue;

            if (query.length() != 0) {
                query.append("&");
            }

            query.append(key);
            query.append("=");
            query.append(value);
        }

        return query.toString();
    }

    /**
     * Checks run in order and the first mismatch returns false. Scheme and host use case-sensitive
     * String.equals. An empty path skips the path check, and a null queryKeys or queryValues skips
     * that check.
     */
    public static boolean validate(Uri uri, String scheme, String host, String path, Set<String> queryKeys, Map<String, String> queryValues) {

        if (!uri.getScheme().equals(scheme)) {
            return false;
        }

        if (!uri.getHost().equals(host)) {
            return false;
        }

        if (!TextUtils.isEmpty(path) && !uri.getPath().equals(path)) {
            return false;
        }

        if (queryKeys != null && !validateKeys(uri.getQueryParameterNames(), queryKeys)) {
            return false;
        }

        if (queryValues != null && !validateQuery(uri, queryValues)) {
            return false;
        }

        return true;
    }

    /**
     * Extra parameters in the Uri are allowed; only the required names must all be present.
     */
    private static boolean validateKeys(Set<String> params, Set<String> required) {

        return params.containsAll(required);
    }

    /**
     * Each required value must be non-empty and equal the Uri's value exactly, so an empty
     * required value fails rather than matching anything. An empty required map passes.
     */
    private static boolean validateQuery(Uri uri, Map<String, String> required) {

        Map<String, String> queries = getQueryMap(uri);

        for (String key : required.keySet()) {
            String value = required.get(key);
            String queryValue = queries.get(key);
            if (TextUtils.isEmpty(value)) {
                return false;
            }
            if (TextUtils.isEmpty(queryValue)) {
                return false;
            }
            if (!TextUtils.equals(value, queryValue)) {
                return false;
            }
        }

        return true;
    }

    /**
     * For a repeated name getQueryParameter returns the first value, so validateQuery never sees
     * later duplicates.
     */
    private static Map<String, String> getQueryMap(Uri uri) {
        Map<String, String> results = new HashMap<>();
        Set<String> names = uri.getQueryParameterNames();
        if (names.isEmpty()) {
            return results;
        }

        for (String name : names) {
            results.put(name, uri.getQueryParameter(name));
        }

        return results;
    }

    /**
     * A new key is simply appended. For a key already present, the query is cleared and rebuilt
     * from a snapshot so the new value keeps the key's original position. Only the first value of
     * each repeated name survives that rebuild. A null or empty value is stored as an empty
     * string, and an empty key leaves the builder unchanged.
     */
    public static Uri.Builder additionOverwritingParameter(Uri.Builder builder, String key, String value) {
        if (TextUtils.isEmpty(key)) return builder;

        Uri original = builder.build();
        if (TextUtils.isEmpty(value)) {
            value = "";
        }

        Set<String> names = original.getQueryParameterNames();

        // add new query parameter.
        if (!names.contains(key)) {
            return builder.appendQueryParameter(key, value);
        }

        // original was built before this clear, so the other parameters can still be read back
        // from it.
        builder.clearQuery();

        for (String name : names) {
            if (TextUtils.equals(name, key)) {
                builder.appendQueryParameter(key, value);
            } else {
                builder.appendQueryParameter(name, original.getQueryParameter(name));
            }
        }

        return builder;
    }
}
