/*
 * Exercises two content providers only through the application's ContentResolver. A query on the
 * genre provider's update URI makes it fetch genres from the stub server and store the top level.
 * The search-cache provider stores, reads and deletes rows. Each test also checks that a URI the
 * provider does not accept is refused with IllegalArgumentException.
 */
package jp.co.solnevan.android.ponparemall.ds.provider

import android.content.ContentValues
import android.net.Uri
import jp.co.solnevan.android.ponparemall.TestServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.Catalog
import stubs.server.StubServers

/** The manifest's providers answer their URIs through the content resolver. */
@RunWith(RobolectricTestRunner::class)
class ProvidersTest {

    private val resolver = RuntimeEnvironment.getApplication().contentResolver

    /**
     * Top genres are the rows whose parent id is "00". generateSequence drains the cursor into id
     * and name pairs and stops at the first null, that is, once moveToNext fails.
     */
    private fun topGenres() = resolver.query(GenreMasterProvider.CONTENT_URI, arrayOf("GENRE_ID", "GENRE_NAME"), "PARENT_ID = ?", arrayOf("00"), null)!!
        .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) to c.getString(1) else null }.toList() }

    @Test
    fun genreRefreshStoresTheServersTopGenres() {
        val before = StubServers.state.requests("genre.api.", "search").size
        // This query only starts the refresh. Its cursor is closed unread, and the wait compares
        // later request counts with the count taken before.
        resolver.query(Uri.withAppendedPath(GenreMasterProvider.CONTENT_URI_UPDATE, "00"), null, null, null, null)!!.close()
        TestServers.waitUntil("the genre refresh") { StubServers.state.requests("genre.api.", "search").size > before && topGenres().isNotEmpty() }
        assertEquals(Catalog.genres.filter { it.level == 1 }.map { it.id to it.name }.toSet(), topGenres().toSet())
        assertEquals(GenreMasterProvider.CONTENT_ITEM_TYPE, resolver.getType(Uri.withAppendedPath(GenreMasterProvider.CONTENT_URI, "3")))
        assertThrows(IllegalArgumentException::class.java) { resolver.query(Uri.withAppendedPath(GenreMasterProvider.CONTENT_URI, "abc"), null, null, null, null) }
    }

    @Test
    fun searchCacheStoresReadsAndClearsRows() {
        fun row(id: Long, name: String) = ContentValues().apply { put("_id", id); put("OBJECT_ID", 7); put("INDEX_NO", id); put("ITEM_NAME", name) }
        val first = resolver.insert(ItemSearchProvider.CONTENT_URI, row(1, "りんご"))!!
        resolver.insert(ItemSearchProvider.CONTENT_URI, row(2, "みかん"))
        resolver.query(first, arrayOf("ITEM_NAME"), null, null, null)!!.use { assertTrue(it.moveToFirst()); assertEquals("りんご", it.getString(0)) }
        // Sorting by INDEX_NO descending puts みかん, the row inserted second, first.
        resolver.query(ItemSearchProvider.CONTENT_URI, arrayOf("ITEM_NAME"), "OBJECT_ID = 7", null, "INDEX_NO DESC")!!.use {
            assertEquals(2, it.count); it.moveToFirst(); assertEquals("みかん", it.getString(0))
        }
        assertEquals(2, resolver.delete(ItemSearchProvider.CONTENT_URI, null, null))
        // An insert on a single row's URI, rather than the collection URI, is refused.
        assertThrows(IllegalArgumentException::class.java) { resolver.insert(first, row(3, "x")) }
    }
}
