/*
 * Builds an HTTP form from report parameters and posts it to a given URL through OkClient. It also
 * offers static helpers for a time-based Base64 key and the VM version. send needs a non-empty
 * appIdText in the caller's map and writes an appKey entry into that same map. createRequest then
 * trims the size-limited values through ValidationUtil and logs every parameter with appKey
 * masked. sendToSDS runs the request and turns a non-success status into an IOException, and send
 * catches any exception on this path and only logs it.
 */
package calvizo.sds.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import calvizo.core.internal.client.OkClient;
import calvizo.core.internal.log.SdkLog;
import calvizo.sds.internal.Util;

@Deprecated
public final class ReportUtil {
    public static final String SDS_APP_KEY = "appKey";
    public static final String SDS_APP_ID = "appIdText";
    public static final String SDS_DEVICE_NAME = "deviceName";
    public static final String SDS_MODEL_NAME = "modelName";
    public static final String SDS_OS_RELEASE_VERSION = "osReleaseVersion";
    public static final String SDS_OS_VERSION = "osVersion";
    public static final String SDS_VM_VERSION = "vmVersion";
    public static final String SDK_VERSION = "sdkVersion";
    public static final String DEVICE_ID = "deviceId";
    public static final String SDS_DEVICE_ID = "deviceId";
    public static final String API_VERSION = "apiVersion";
    public static final String SDS_VERSION_NAME = "versionName";
    public static final String SDS_VERSION_CODE = "versionCode";
    public static final String SDS_DATE = "date";
    public static final String SDS_EXCEPTION_TYPE = "exceptionType";
    public static final String SDS_ERROR_NAME = "errorName";
    public static final String SDS_ERROR_LOCATION = "errorLocation";
    public static final String SDS_STACKTRACE = "stackTrace";
    public static final String SDS_OPINION_INFO = "opinionInfo";
    public static final String SDS_RATE = "rate";
    public static final String SDS_EXCEPTION_TYPE_CRASH = "0";
    public static final String SDS_EXCEPTION_TYPE_CAUGHT = "1";
    /**
     * These byte limits are applied through SDS_PARAMETER_MAX_SIZES, and values under any other
     * key are sent untrimmed.
     */
    static final int SDS_STACKTRACE_MAX_SIZE = 8000;
    static final int SDS_VERSION_NAME_MAX_SIZE = 20;
    /**
     * サイズを超えた場合はトリムするデータのマップ（データ : 必要文字分のバイト数）
     * ※UTF-8のため文字サイズの最大は3byte
     */
    private static final Map<String, Integer> SDS_PARAMETER_MAX_SIZES;
    private static final String KEY_SEPARATOR = "\n";

    static {
        // Only versionName and stackTrace get limits, and the map is wrapped as unmodifiable so
        // the limits cannot change at runtime.
        Map<String, Integer> maxSizes = new HashMap<>();
        maxSizes.put(SDS_VERSION_NAME, SDS_VERSION_NAME_MAX_SIZE);
        maxSizes.put(SDS_STACKTRACE, SDS_STACKTRACE_MAX_SIZE);
        SDS_PARAMETER_MAX_SIZES = Collections.unmodifiableMap(maxSizes);
    }

    /**
     * Platform line separator placed after each entry in the parameter log that createRequest
     * builds.
     */
    private static final String BR = System.getProperty("line.separator");

    private ReportUtil() {
    }

    public static void send(String url, Map<String, String> parameters) {
        send(url, parameters, null);
    }

    /**
     * If a backup file is given and exists, it is deleted only after sendToSDS returns, which
     * happens only on a successful status, so a failed send leaves the file on disk.
     */
    public static void send(String url, Map<String, String> parameters, File backupFile) {
        try {
            // サービスCDが未設定の場合は送信できない
            String appIdText = parameters.get(SDS_APP_ID);
            // A null or empty appIdText makes send return silently, with no request made.
            if (TextUtils.isEmpty(appIdText)) {
                return;
            }

            // APIキーを設定
            parameters.put(SDS_APP_KEY, Util.createApiKey(appIdText));

            // The appKey put above writes into the caller's own map, so that map must be mutable;
            // otherwise the put throws, the catch below only logs it, and nothing is sent.
            byte[] b = sendToSDS(createRequest(url, parameters));

            if (backupFile != null && backupFile.exists()) {
                if (!backupFile.delete()) {
                    SdkLog.w("R2Sds", "Failed to delete " + backupFile.getAbsolutePath());
                }
            }
            SdkLog.d("R2Sds", "response: " + new String(b));
        } catch (Exception e) {
            // Every exception ends here, including a null parameters map or a non-success status,
            // and it is only logged at debug level.
            SdkLog.d("R2Sds", "Failed to send a report.", e);
        }
    }

    /**
     * Adds each entry as a form field in the map's iteration order, with versionName cut to 20
     * bytes and stackTrace to 8000 bytes by substringByParameter; the log shows the untrimmed
     * values.
     */
    private static Request createRequest(String url, Map<String, String> parameters) {
        FormBody.Builder builder = new FormBody.Builder();

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            try {
                // サイズをチェックして不正な場合は文字列を切り詰める
                builder.add(entry.getKey(),
                        substringByParameter(entry.getKey(), entry.getValue()));
            } catch (UnsupportedEncodingException e) {
                // KEYの文字数をカウントする時点で起こり得ないので無視
                continue;
            }

            // APIキーはログに出力しない
            String logValue = SDS_APP_KEY.equals(entry.getKey()) ? "***" : entry.getValue();
            sb.append(entry.getKey()).append(": ").append(logValue).append(BR);
        }
        SdkLog.e("R2Sds", "Send the following params to " + url);
        SdkLog.e("R2Sds", sb.toString());

        return new Request.Builder()
                .url(url)
                .post(builder.build())
                .addHeader("content-type", "application/json")
                .build();
    }

    /**
     * Headers are logged only in debuggable builds. A response without a successful status
     * code throws an IOException, so it does not count as sent.
     */
    private static byte[] sendToSDS(Request request) throws IOException {
        SdkLog.d("R2Sds", "送信先: " + request.url().toString());

        Response response = OkClient.executeRequest(request);
        if (SdkLog.debuggable) {
            SdkLog.d("R2Sds", "レスポンスを受信しました。");
            Headers headers = response.headers();
            int count = headers.size();
            for (int i = 0; i < count; i++) {
                SdkLog.d("R2Sds","レスポンスヘッダ : " + headers.name(i) + "=" + headers.value(i));
            }
        }

        // The body is read before the status check, so a failing response's bytes are consumed and
        // then dropped when the IOException is thrown.
        byte[] body = response.body().bytes();
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected response code: " + response.code());
        }
        return body;
    }

    /**
     * 現在時刻とアプリIDを改行で連結してBASE64に変換する.
     *
     * @param appId アプリID
     * @return BASE64文字列
     */
    public static String createAppKey(String appId) {
        String base64;
        // For example, appId "abc" becomes the Base64 of the current millisecond time, a newline
        // and "abc"; NO_WRAP keeps the result on one line, and the time part changes the result
        // from call to call.
        base64 = Base64.encodeToString((System.currentTimeMillis() + KEY_SEPARATOR + appId).getBytes(), Base64.NO_WRAP);

        return base64;
    }

    public static String getVmVersion() {
        // Returns null when the property is not set.
        return System.getProperty("java.vm.version");
    }

    /**
     * サポート対象のパラメータサイズを超えた場合は切り詰めを行う.
     *
     * @param key   値のKEY
     * @param value 値
     * @return サイズが有効範囲内の値
     */
    protected static String substringByParameter(String key, String value) throws
            UnsupportedEncodingException {
        // サポート対象を超える場合は切り詰める
        if (SDS_PARAMETER_MAX_SIZES.containsKey(key)) {
            // Keys found in SDS_PARAMETER_MAX_SIZES are cut to their byte limit; any other key's
            // value, null included, is returned unchanged.
            int max = SDS_PARAMETER_MAX_SIZES.get(key);
            return ValidationUtil.substringByByteSize(value, max);
        }
        return value;
    }
}
