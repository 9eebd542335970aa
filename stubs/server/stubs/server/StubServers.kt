/**
 * A local replacement for the servers the app and its SDKs talk to, for tests only. It is not the
 * real services and knows nothing of them beyond what the app's code sends and parses: every answer
 * is computed from the request, the small data set in [Catalog] and the run's [State].
 *
 * Start it before anything in the JVM uses TLS:
 * ```
 * val port = StubServers.start(File(System.getProperty("stub.truststore")))   // or StubServers.start()
 * ... run the app under Robolectric; read StubServers.state ...
 * StubServers.stop()
 * ```
 * [start] writes the test CA to a PKCS12 trust store (password "changeit"; surefire's argLine points
 * javax.net.ssl.trustStore at it), then sets https.proxyHost/https.proxyPort (and http.proxyHost/
 * http.proxyPort for a plain-HTTP twin) to 127.0.0.1, so the app's unchanged OkHttp, Retrofit,
 * HttpsURLConnection and Picasso calls reach this server through CONNECT tunnels. It listens on
 * 127.0.0.1 only and answers for the host names in [hostNames]; any other name fails the TLS
 * handshake, so nothing reaches a public address.
 *
 * Host families: app API (`<service>.api.mall.example`, `api.mall.example`) in [Api]; web pages,
 * checkout and login in [Web]; settings files, suggest, ad clicks, images, push SDK and SDS in [Sdk] (Web.kt).
 */
package stubs.server

import com.google.gson.GsonBuilder
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.Provider
import java.security.SecureRandom
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.zip.CRC32
import java.util.zip.Deflater
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

object StubServers {
    const val TRUST_STORE_PASSWORD = "changeit"
    private val ENVS = listOf("", "stg1.", "stg2.", "stg3.", "it1.", "it2.", "dev.", "local.")

    /** Every name the server certificate covers (all environments of arrays.xml, production first). */
    val hostNames: List<String> = ENVS.flatMap { listOf("*.${it}mall.example", "*.api.${it}mall.example", "*.${it}storefront.example") } +
        listOf("mall.example", "storefront.example", "device.pusna.example", "sds.example", "dev.sds.example", "e.s4p.jp")

    /**
     * The CA and server keys come from a fixed seed, so every JVM (and every Robolectric sandbox)
     * that starts a server signs with the same CA key and one trust store file fits them all.
     */
    private fun keyPair(seed: String): KeyPair {
        // A BouncyCastle instance (okhttp-tls brings it) draws the key from the seeded random in any
        // environment; the platform's first provider may not (Conscrypt under Robolectric ignores it).
        val rnd = runCatching { SecureRandom.getInstance("SHA1PRNG", "SUN") }.getOrElse { SecureRandom.getInstance("SHA1PRNG") }.apply { setSeed(seed.toByteArray()) }
        val bc = runCatching { Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider").getDeclaredConstructor().newInstance() as Provider }.getOrNull()
        val gen = bc?.let { KeyPairGenerator.getInstance("EC", it) } ?: KeyPairGenerator.getInstance("EC")
        val kp = gen.apply { initialize(ECGenParameterSpec("secp256r1"), rnd) }.generateKeyPair()
        val kf = KeyFactory.getInstance("EC")
        return KeyPair(kf.generatePublic(X509EncodedKeySpec(kp.public.encoded)), kf.generatePrivate(PKCS8EncodedKeySpec(kp.private.encoded)))
    }
    private val ca by lazy {
        HeldCertificate.Builder().keyPair(keyPair("stubs.server test CA")).commonName("stubs.server local test CA")
            .certificateAuthority(0).serialNumber(1L).validityInterval(1577836800000L, 2524608000000L).build()
    }
    private val serverCerts by lazy {
        val leaf = HeldCertificate.Builder().keyPair(keyPair("stubs.server leaf")).commonName("mall.example")
            .apply { hostNames.forEach { addSubjectAlternativeName(it) } }.signedBy(ca).serialNumber(2L)
            .validityInterval(System.currentTimeMillis() - 86_400_000L, System.currentTimeMillis() + 3_650L * 86_400_000L).build()
        HandshakeCertificates.Builder().heldCertificate(leaf, ca.certificate).build()
    }

    private var tls: MockWebServer? = null
    private var plain: MockWebServer? = null
    private val saved = linkedMapOf<String, String?>()
    @Volatile private var current = State()

    /** The state of this run; [reset] replaces it. */
    val state: State get() = current
    val port: Int get() = tls?.port ?: -1
    val httpPort: Int get() = plain?.port ?: -1

    /** A fresh state (data set reloaded, logs and stores emptied). */
    fun reset(): State { current = State(); return current }

    /** start() with the file named by the system property stub.truststore (set by the build). */
    fun start(): Int = start(File(System.getProperty("stub.truststore") ?: "target/stub-truststore.p12"))

    /** Starts once (later calls only rewrite the trust store and properties) and returns the HTTPS proxy port. */
    @Synchronized
    fun start(trustStoreFile: File): Int {
        writeTrustStore(trustStoreFile)
        initJsse()
        val server = tls ?: MockWebServer().also { s ->
            s.protocols = listOf(Protocol.HTTP_1_1)
            s.useHttps(serverCerts.sslSocketFactory(), true)
            s.dispatcher = Router(true)
            s.start(InetAddress.getByName("127.0.0.1"), 0)
            tls = s
        }
        val http = plain ?: MockWebServer().also { s ->
            s.protocols = listOf(Protocol.HTTP_1_1)
            s.dispatcher = Router(false)
            s.start(InetAddress.getByName("127.0.0.1"), 0)
            plain = s
        }
        setProp("https.proxyHost", "127.0.0.1"); setProp("https.proxyPort", server.port.toString())
        setProp("http.proxyHost", "127.0.0.1"); setProp("http.proxyPort", http.port.toString())
        return server.port
    }

    /**
     * The server's sockets are the JDK's (SunJSSE), whose TLS classes, on first use, read EC curve
     * parameters from the first provider; Conscrypt (first under Robolectric) rejects the binary
     * curves and leaves those classes unusable for the whole JVM. Initialise them once without it.
     */
    private fun initJsse() {
        val first = java.security.Security.getProviders().firstOrNull()?.takeIf { it.name == "Conscrypt" }
        first?.let { java.security.Security.removeProvider(it.name) }
        try { javax.net.ssl.SSLContext.getInstance("TLS", "SunJSSE").apply { init(null, null, null) }.createSSLEngine().session }
        catch (e: Throwable) { System.err.println("stubs.server: JSSE init: $e") }
        finally { first?.let { java.security.Security.insertProviderAt(it, 1) } }
    }

    @Synchronized
    fun stop() {
        listOfNotNull(tls, plain).forEach { runCatching { it.shutdown() } }
        tls = null; plain = null
        for ((k, v) in saved) if (v == null) System.clearProperty(k) else System.setProperty(k, v)
        saved.clear()
    }

    private fun setProp(k: String, v: String) { if (k !in saved) saved[k] = System.getProperty(k); System.setProperty(k, v) }

    private fun writeTrustStore(file: File) {
        file.absoluteFile.parentFile?.mkdirs()
        val ks = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("stubs-server-ca", ca.certificate) }
        val tmp = File(file.absoluteFile.parentFile, file.name + "." + ProcessHandle.current().pid() + ".tmp")
        tmp.outputStream().use { ks.store(it, TRUST_STORE_PASSWORD.toCharArray()) }
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
    }

    /** Routes on the Host header; CONNECT only opens the tunnel. */
    private class Router(private val tunnel: Boolean) : Dispatcher() {
        override fun peek(): MockResponse =
            if (tunnel) MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END) else MockResponse().setSocketPolicy(SocketPolicy.KEEP_OPEN)

        override fun dispatch(request: RecordedRequest): MockResponse {
            if (request.method == "CONNECT") return MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
            val st = current
            val r = parse(request, st.now())
            val resp = synchronized(st) {
                st.requests.add(r)
                try { route(st, r) } catch (e: Exception) {
                    st.failures.add("$r -> $e")
                    e.printStackTrace()
                    MockResponse().setResponseCode(500).setBody("stub error: $e")
                }
            }
            return resp.setHeader("Date", httpDate(st.now()))
        }
    }

    private val ENV = "(?:[a-z0-9]+\\.)?"
    private val API = Regex("^([a-z0-9-]+)\\.api\\.${ENV}mall\\.example$")
    private val API_ROOT = Regex("^api\\.${ENV}mall\\.example$")
    private val WEB = Regex("^(www|purchase|mypage|store|image)\\.${ENV}storefront\\.example$")

    internal fun route(s: State, r: Req): MockResponse {
        val h = r.host
        API.find(h)?.let { return Api(s).handle(r, it.groupValues[1]) }
        if (API_ROOT.matches(h)) return Api(s).handle(r, "")
        if (Regex("^id\\.${ENV}mall\\.example$").matches(h)) return Web(s).idp(r)
        if (Regex("^sso-api\\.${ENV}mall\\.example$").matches(h)) return Web(s).ssoApi(r)
        if (Regex("^mypage\\.${ENV}mall\\.example$").matches(h)) return Web(s).oidcRedirect(r)
        if (h == "suggest.mall.example" || h == "dev-suggest.mall.example") return Sdk(s).suggest(r)
        WEB.find(h)?.let {
            val sub = it.groupValues[1]
            return when {
                sub == "image" -> Sdk.image(r)
                sub == "www" && r.path.startsWith("/doc/") -> Sdk(s).settingFile(r)
                else -> Web(s).page(sub, r)
            }
        }
        return when (h) {
            "device.pusna.example" -> Sdk(s).pusna(r)
            "sds.example", "dev.sds.example" -> Sdk(s).sds(r)
            "e.s4p.jp", "ad.mall.example" -> Sdk(s).adClick(r)
            else -> MockResponse().setResponseCode(404).setBody("unknown host $h")
        }
    }

    private fun parse(rr: RecordedRequest, now: Long): Req {
        val target = rr.path ?: "/"
        val hostHeader = rr.getHeader("Host")?.substringBefore(':')?.lowercase()
        val url = (if (target.startsWith("/")) "https://${hostHeader ?: "localhost"}$target" else target).toHttpUrlOrNull()
        val host = hostHeader ?: url?.host ?: ""
        val path = url?.let { "/" + it.pathSegments.joinToString("/") } ?: target
        val query = url?.let { u -> u.queryParameterNames.associateWith { u.queryParameter(it) ?: "" } } ?: emptyMap()
        val body = rr.body.clone().readUtf8()
        val form = if (rr.getHeader("Content-Type")?.contains("x-www-form-urlencoded") == true) decodeForm(body) else emptyMap()
        val cookies = rr.headers.values("Cookie").flatMap { it.split(";") }.mapNotNull { c ->
            c.trim().takeIf { it.contains('=') }?.let { it.substringBefore('=') to it.substringAfter('=') }
        }.toMap()
        val headers = rr.headers.names().associateWith { rr.headers[it] ?: "" }
        return Req(rr.method ?: "GET", host, path, query, form, body, headers, cookies, now)
    }
}

internal fun decodeForm(body: String): Map<String, String> = body.split('&').filter { it.isNotEmpty() }.associate {
    URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
}

internal val gson = GsonBuilder().disableHtmlEscaping().create()

internal fun httpDate(ms: Long): String = java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
    .apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date(ms))

internal fun json(o: Any?, code: Int = 200): MockResponse =
    MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=UTF-8").setBody(gson.toJson(o))

internal fun esc(s: Any?): String = (s ?: "").toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

internal fun html(title: String, body: String, code: Int = 200): MockResponse = MockResponse().setResponseCode(code)
    .setHeader("Content-Type", "text/html; charset=UTF-8")
    .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">" +
        "<title>${esc(title)}</title></head><body><h1>${esc(title)}</h1>$body</body></html>")

internal fun redirect(location: String): MockResponse = MockResponse().setResponseCode(302).setHeader("Location", location)

/** URLs the server hands out; all on production host names (every environment's names are served too). */
internal object U {
    private const val WEB = "storefront.example"
    fun img(name: String) = "https://image.$WEB/img/$name.png"
    fun itemImg(i: Item, n: Int = 1) = img("item/${i.id}_$n")
    fun item(i: Item) = "https://store.$WEB/${i.shop}/goods/${i.code}/"
    fun shopTop(url: String) = "https://store.$WEB/$url/"
    fun shopLogo(url: String) = img("shop/$url")
    fun coupon(id: String) = "https://www.$WEB/coupon/$id/"
    fun genre(g: Genre) = "https://www.$WEB/genre/${g.url}/"
    fun www(path: String) = "https://www.$WEB$path"
    fun orderDetail(no: String) = "https://mypage.$WEB/member/purchase/detail/?orderNo=$no"
}

/** A solid-colour PNG (RGB, 8 bit) written by hand, so no imaging library is needed. */
internal fun png(size: Int, rgb: Int): ByteArray {
    val row = ByteArray(1 + size * 3).also { r -> for (x in 0 until size) { r[1 + x * 3] = (rgb shr 16).toByte(); r[2 + x * 3] = (rgb shr 8).toByte(); r[3 + x * 3] = rgb.toByte() } }
    val raw = ByteArrayOutputStream().apply { repeat(size) { write(row) } }.toByteArray()
    val z = Deflater().run { setInput(raw); finish(); val b = ByteArray(raw.size + 64); val n = deflate(b); end(); b.copyOf(n) }
    val out = ByteArrayOutputStream()
    fun int(v: Int) = byteArrayOf((v ushr 24).toByte(), (v ushr 16).toByte(), (v ushr 8).toByte(), v.toByte())
    fun chunk(type: String, data: ByteArray) {
        out.write(int(data.size)); val td = type.toByteArray() + data; out.write(td)
        out.write(int(CRC32().apply { update(td) }.value.toInt()))
    }
    out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
    chunk("IHDR", int(size) + int(size) + byteArrayOf(8, 2, 0, 0, 0))
    chunk("IDAT", z)
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}

