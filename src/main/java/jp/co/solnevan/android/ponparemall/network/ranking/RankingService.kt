/*
 * Builds daily, weekly, genre-weekly and segment ranking requests against RankingApi and starts
 * each one asynchronously. Every method converts its nullable enum filters to raw values and adds
 * the commonParameter inherited from ApiServiceBase. The first three methods also add the fixed
 * sort order. Each method then enqueues the call with the base class's default callback wrapper
 * and returns the same Call so the caller can cancel it. The segment request instead turns a
 * gender into one of three segment ids, falling back to the gender stored through AccountUtil when
 * none is passed.
 */
package jp.co.solnevan.android.ponparemall.network.ranking

import android.content.Context
import jp.co.solnevan.android.ponparemall.enums.RankingGeneration
import jp.co.solnevan.android.ponparemall.enums.Sex
import jp.co.solnevan.android.ponparemall.network.ApiServiceBase
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.interfaces.RankingApi
import jp.co.solnevan.android.ponparemall.network.ranking.response.RankingResponse
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import retrofit2.Call

/**
 * ランキングAPIへアクセスするためのサービスクラスです。
 */
class RankingService(context: Context) : ApiServiceBase<RankingApi>(
    context,
    RankingApi::class.java
) {
    /**
     * Host label handed to ApiServiceBase; how it becomes part of the request URL is decided
     * there.
     */
    override val hostName: String = "ranking"

    /**
     * Segment ids used only by callSegment; ALL is the fallback for any gender value other than 1
     * or 2.
     */
    private enum class RankingSegmentId(val id: String) {
        /** 全ユーザー */
        ALL("rt00000a"),

        /** 男性ユーザー */
        MALE("rt00000m"),

        /** 女性ユーザー */
        FEMALE("rt00000f"),
    }

    /**
     * Sort order "1" goes to daily, weekly and genre weekly but not to segment; 200 is the default
     * image size for all four requests.
     */
    companion object {
        // 並び順
        private const val defaultSortOrder = "1"

        // 画像サイズの初期値
        private const val defaultImageSize = 200
    }

    /**
     * ユーザーランキング情報（デイリー）を取得します。
     *
     * @param limit        取得データの上限
     * @param sex          取得対象の性別
     * @param generation   取得対象の年代
     * @param imageSize    画像のサイズ
     * @param callback     成功時に呼ばれるコールバック
     * @return callback使用時のキャンセル用のcall
     */
    fun callDaily(
        limit: Int? = null,
        sex: Sex? = null,
        generation: RankingGeneration? = null,
        imageSize: Int? = defaultImageSize,
        callback: ModelCallback<RankingResponse>
    ): Call<RankingResponse> {
        // A null sex or generation is passed on as null; an explicit null imageSize replaces the
        // 200 default rather than falling back to it.
        val call = service.daily(
            limit = limit,
            sex = sex?.value,
            generation = generation?.value,
            imgSize = imageSize,
            sortOrder = defaultSortOrder,
            commonParameter = commonParameter
        )
        // Enqueue runs the request off the calling thread and reports through the wrapped
        // callback; the returned Call is already started, so callers may cancel it but must not
        // enqueue or execute it again.
        call.enqueue(getDefaultCoreCallback(callback))
        return call
    }

    /**
     * ユーザーランキング情報（ウィークリー）を取得します。
     *
     * @param limit        取得データの上限
     * @param sex          取得対象の性別
     * @param generation   取得対象の年代
     * @param imageSize    画像のサイズ
     * @param callback     成功時に呼ばれるコールバック
     * @return callback使用時のキャンセル用のcall
     */
    fun callWeekly(
        limit: Int? = null,
        sex: Sex? = null,
        generation: RankingGeneration? = null,
        imageSize: Int? = defaultImageSize,
        callback: ModelCallback<RankingResponse>
    ): Call<RankingResponse> {
        val call = service.weekly(
            limit = limit,
            sex = sex?.value,
            generation = generation?.value,
            imgSize = imageSize,
            sortOrder = defaultSortOrder,
            commonParameter = commonParameter
        )
        call.enqueue(getDefaultCoreCallback(callback))
        return call
    }

    /**
     * ユーザーランキング情報（ジャンルウィークリー）を取得します。
     *
     * @param genreId      ジャンルID
     * @param limit        取得データの上限
     * @param sex          取得対象の性別
     * @param generation   取得対象の年代
     * @param imageSize    画像のサイズ
     * @param callback     成功時に呼ばれるコールバック
     * @return callback使用時のキャンセル用のcall
     */
    fun callGenreWeekly(
        genreId: String,
        limit: Int? = null,
        sex: Sex? = null,
        generation: RankingGeneration? = null,
        imageSize: Int? = defaultImageSize,
        callback: ModelCallback<RankingResponse>
    ): Call<RankingResponse> {
        val call = service.genreWeekly(
            genreId = genreId,
            limit = limit,
            sex = sex?.value,
            generation = generation?.value,
            imgSize = imageSize,
            sortOrder = defaultSortOrder,
            commonParameter = commonParameter
        )
        call.enqueue(getDefaultCoreCallback(callback))
        return call
    }

    /**
     * ユーザーランキング情報セグメントを取得します。
     *
     * @param limit        取得データの上限
     * @param sex          取得対象の性別
     * @param imageSize    画像のサイズ
     * @param callback     成功時に呼ばれるコールバック
     * @return callback使用時のキャンセル用のcall
     */
    @JvmOverloads
    fun callSegment(
        limit: Int? = null,
        sex: Sex? = null,
        imageSize: Int? = defaultImageSize,
        callback: ModelCallback<RankingResponse>
    ): Call<RankingResponse> {

        // 性別の指定がない場合は保存済みの性別を使用
        val rankingSex =
            sex?.value?.toInt() ?: AccountUtil.readGenderValue(context)

        // Example: sex null and a stored gender of 2 gives "rt00000f"; a stored value of 0 or any
        // other number gives "rt00000a".
        val segmentId = when (rankingSex) {
            1 -> RankingSegmentId.MALE.id
            2 -> RankingSegmentId.FEMALE.id
            else -> RankingSegmentId.ALL.id
        }
        // Unlike the other three requests, this one sends no generation and no sort order.
        val call = service.segment(
            segmentId = segmentId,
            limit = limit,
            imgSize = imageSize,
            commonParameter = commonParameter
        )
        call.enqueue(getDefaultCoreCallback(callback))
        return call
    }
}
