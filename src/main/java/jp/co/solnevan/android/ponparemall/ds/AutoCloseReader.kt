package jp.co.solnevan.android.ponparemall.ds

import java.io.InputStream
import java.io.InputStreamReader

/**
 * Reads the stream in the named charset. Closing it, as use{} does, also closes the stream.
 *
 * @param stream 読み込むストリーム
 * @param charsetName 文字コード名 (例: "UTF-8")
 */
class AutoCloseReader(stream: InputStream, charsetName: String) : InputStreamReader(stream, charsetName)
