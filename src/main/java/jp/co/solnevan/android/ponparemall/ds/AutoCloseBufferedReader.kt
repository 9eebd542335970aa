package jp.co.solnevan.android.ponparemall.ds

import java.io.BufferedReader
import java.io.Reader

/**
 * Buffered line reader. Closing it, as use{} does, also closes the wrapped reader.
 *
 * @param reader 読み込むReader
 */
class AutoCloseBufferedReader(reader: Reader) : BufferedReader(reader)
