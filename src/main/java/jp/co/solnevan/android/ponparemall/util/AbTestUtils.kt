/*
 * Writes A/B test tracking values into an ScContext. Each track call scans the given AbIdentifier
 * list for the first entry that matches, either by the context's channel and prop3 screen id or by
 * a named action, and sets up to two parameters from that entry. The eVarIdentifier slot receives
 * the test identifier itself. The eVarCase slot receives whatever case R2AbtestHandler returns for
 * that identifier. init and getTestCase only delegate to R2AbtestHandler.
 */
package jp.co.solnevan.android.ponparemall.util

import android.content.Context
import jp.co.solnevan.android.ponparemall.ds.entity.AbIdentifier
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScContext
import calvizo.sds.R2AbtestHandler

/**
 * A/BテストId処理
 */
object AbTestUtils {

    fun init(context: Context) {
        R2AbtestHandler.init(context)
    }

    fun getTestCase(context: Context, testId: String): String {
        return R2AbtestHandler.getTestcase(context, testId)
    }

    /**
     * テストの状態をトラックする
     *
     * @param context   コンテキスト
     * @param abList    トラックするテストid
     * @param scContext コンテキスト
     */
    fun trackState(context: Context, abList: ArrayList<AbIdentifier>, scContext: ScContext) =
        inquireTrackState(context, abList, scContext)


    /**
     * Actionでテストの状態をトラックする
     *
     * @param context   コンテキスト
     * @param abList    トラックするテストid
     * @param action    アクション
     * @param scContext コンテキスト
     */
    fun trackAction(
        context: Context,
        abList: ArrayList<AbIdentifier>,
        action: String,
        scContext: ScContext
    ) = inquireTrackAction(context, abList, action, scContext)


    /**
     * screenIdからeVarIdentifier、identifier等を取得してトラックする
     *
     * @param context
     * @param abList
     * @param scContext
     */
    private fun inquireTrackState(
        context: Context,
        abList: ArrayList<AbIdentifier>,
        scContext: ScContext
    ) {
        // Only the first entry whose channel and screen id both match is used, because break stops
        // the scan. Later duplicates for the same screen are ignored, and an empty list or no
        // match leaves scContext untouched.
        for (id in abList) {
            //チャネル情報チェックあり
            if (id.channel == scContext.channel && id.screenId == scContext.prop3) {
                val eVarIdentifier = id.eVarIdentifier
                val eVarCase = id.eVarCase
                val identifier = id.identifier
                // Each parameter is set independently. An entry with an identifier but no
                // eVarIdentifier still records its case under eVarCase, while a null identifier
                // skips both.
                if (eVarIdentifier != null && identifier != null) {
                    scContext.setAbTestParams(eVarIdentifier, identifier)
                }
                if (eVarCase != null && identifier != null) {
                    scContext.setAbTestParams(eVarCase, getTestCase(context, identifier))
                }
                break
            }
        }
    }

    /**
     * actionからeVarIdentifier、identifier等を取得してトラックする
     *
     * @param context
     * @param abList
     * @param action
     * @param scContext
     */
    private fun inquireTrackAction(
        context: Context,
        abList: ArrayList<AbIdentifier>,
        action: String,
        scContext: ScContext
    ) {
        // Matching here uses the action alone, without the channel and screen check used for
        // states. As above, only the first matching entry is applied.
        for (id in abList) {
            if (id.action == action) {
                val eVarIdentifier = id.eVarIdentifier
                val eVarCase = id.eVarCase
                val identifier = id.identifier
                if (eVarIdentifier != null && identifier != null) {
                    scContext.setAbTestParams(eVarIdentifier, identifier)
                }
                if (eVarCase != null && identifier != null) {
                    scContext.setAbTestParams(eVarCase, getTestCase(context, identifier))
                }
                break
            }
        }
    }

}
