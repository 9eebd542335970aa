/*
 * Base for converters from one source type to ItemCassetteDto: each subclass supplies the
 * single-item invoke and inherits a list overload built on it.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter.dto.converter

import jp.co.solnevan.android.ponparemall.activity.app.adapter.dto.ItemCassetteDto

/**
 *
 * ItemCassetteDtoへの共通コンバーター
 *
 * @param T 元になるdto
 */
abstract class ItemCassetteConverter<in T> {
    abstract operator fun invoke(source: T): ItemCassetteDto

    /**
     * A null list yields an empty list; otherwise there is one dto per element, in source order.
     */
    operator fun invoke(sourceList: List<T>?): List<ItemCassetteDto> {
        return mutableListOf<ItemCassetteDto>().apply {
            sourceList?.forEach { ad ->
                add(invoke(ad))
            }
        }
    }
}
