/*
 * Holds one feedback entry (opinion text, optional rate and extra items) and, later, the app and
 * device values passed to addSystemValues. toParam flattens all of these into an ordered list of
 * name/value pairs, named with ReportUtil's parameter constants. toParam reads the system fields
 * as they are when it is called, so calling it before addSystemValues gives null values for all
 * seven of them.
 */
package calvizo.sds.ws.dto.feedback;

import android.text.TextUtils;
import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import calvizo.sds.util.ReportUtil;

@Deprecated
public class FeedbackRequestDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * For example, an extra item with key "color" is sent under the name "exItems(color)".
     */
    private static final String SDS_EX_ITEM_KEY_FORMAT = "exItems(%s)";

    private String mAppKey;
    private String mAppIdText;
    private String mVersionName;
    private String mDeviceId;
    private String mOsVersion;
    private String mDeviceName;
    private String mModelName;

    private final String mOpinionInfo;
    private final Integer mRate;
    private final Map<String, String> mExItems;

    public FeedbackRequestDto(String opinionInfo, Integer rate, Map<String, String> exItems) {
        mOpinionInfo = opinionInfo;
        mRate = rate;
        mExItems = exItems;
    }

    public void addSystemValues(String appKey, String appId, String versionName,
                                String deviceId, String osVersion, String deviceName, String modelName) {
        mAppKey = appKey;
        mAppIdText = appId;
        mVersionName = versionName;
        mDeviceId = deviceId;
        mOsVersion = osVersion;
        mDeviceName = deviceName;
        mModelName = modelName;
    }

    public List<Pair<String, String>> toParam() {
        // 送信パラメータをListとして算出
        List<Pair<String, String>> params = new ArrayList<>();

        // オピニオンデータ
        if (null != mRate) {
            // When rate is null, its pair is left out entirely, while the opinionInfo pair is
            // always added, even with a null value.
            params.add(new Pair<String, String>(ReportUtil.SDS_RATE, mRate.toString()));
        }
        params.add(new Pair<String, String>(ReportUtil.SDS_OPINION_INFO, mOpinionInfo));

        // 拡張パラメータ
        if (mExItems != null) {
            // Extra items follow the map's own iteration order, and a null or empty value is sent
            // as an empty string.
            for (String key : mExItems.keySet()) {
                String value = mExItems.get(key);
                String formattedKey = String.format(SDS_EX_ITEM_KEY_FORMAT, key);
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
                params.add(new Pair<String, String>(formattedKey, value));
            }
        }

        // システム情報
        params.add(new Pair<String, String>(ReportUtil.SDS_APP_KEY, mAppKey));
        params.add(new Pair<String, String>(ReportUtil.SDS_APP_ID, mAppIdText));
        params.add(new Pair<String, String>(ReportUtil.SDS_VERSION_NAME, mVersionName));
        params.add(new Pair<String, String>(ReportUtil.SDS_DEVICE_ID, mDeviceId));
        params.add(new Pair<String, String>(ReportUtil.SDS_OS_VERSION, mOsVersion));
        params.add(new Pair<String, String>(ReportUtil.SDS_DEVICE_NAME, mDeviceName));
        params.add(new Pair<String, String>(ReportUtil.SDS_MODEL_NAME, mModelName));

        return params;
    }

    public String getOpinion() {
        return mOpinionInfo;
    }

    public Integer getRate() {
        return mRate;
    }

    /**
     * Returns the same map that was given to the constructor, so changes made through it also
     * change what toParam sends.
     */
    public Map<String, String> getExt() {
        return mExItems;
    }
}
