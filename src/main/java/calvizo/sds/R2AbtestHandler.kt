package calvizo.sds

import android.content.Context
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import kotlin.jvm.JvmStatic
import calvizo.core.internal.log.SdkLog
import calvizo.sds.internal.Constants.TAG
import calvizo.sds.internal.SdkConfig
import calvizo.sds.internal.data.Repository
import calvizo.sds.internal.data.persistence.AbTestPreference
import calvizo.sds.internal.gson.GsonWrapper
import calvizo.sds.model.AbTestResponse

/**
 * A/Bテストのテストケースを取得・参照する。
 */
object R2AbtestHandler {

    /**
     * 初期化処理。テストケースの取得を開始する。
     * The fetch runs in AbTestWorker, which stores the cases in AbTestPreference; it is started on
     * every call, and must be made on the main thread because its result is observed there.
     * @param context
     */
    @JvmStatic
    fun init(context: Context) {
        SdkConfig.configure(context)
        // Sent to the server as debug_previousChecked on the next fetch.
        AbTestPreference.putAbTestCheckedAt(context, System.currentTimeMillis())
        Repository(context).fetchAbTest(false, 0, Observer<WorkInfo> {
            SdkLog.d(TAG, "R2AbtestHandler fetch: ${it.state}")
        })
    }

    /**
     * 保存済みのテストケース名を返す。
     * @param context
     * @param testId テストID
     * @return テストケース名。該当するテストが保存されていない場合は空文字
     */
    @JvmStatic
    fun getTestcase(context: Context, testId: String): String {
        val abTests = AbTestPreference.getAbTestData(context)?.let {
            GsonWrapper.fromJson<List<AbTestResponse.AbTest>?>(it, GsonWrapper.deserializeAsList(AbTestResponse.AbTest::class.java))
        }
        return abTests?.firstOrNull { testId == it.testId }?.testcaseName ?: ""
    }
}
