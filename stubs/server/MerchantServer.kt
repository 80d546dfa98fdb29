/*
 * Stand-in for the merchant server the app talks to: both its merchant API base and its web base
 * (Endpoint/Api.kt), served from one loopback port, since the app's paths on the two do not
 * overlap. Data lives in memory in a Store seeded from the JSON files in seed/; each area of the
 * app registers its paths from its own file through `areas` below.
 */
package merchantstub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** One entry per area file; each registers its routes on the server. */
val areas: List<MerchantServer.() -> Unit> = listOf(
    MerchantServer::sessionRoutes,
    MerchantServer::documentRoutes,
    MerchantServer::reportRoutes,
    MerchantServer::itemRoutes,
    MerchantServer::purchaseOrderRoutes,
    MerchantServer::grnRoutes,
    MerchantServer::variationRoutes,
)

val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

class HttpError(val code: Int, message: String) : RuntimeException(message)

/** Ends the current request with this status and message. */
fun fail(code: Int, message: String): Nothing = throw HttpError(code, message)

/** Collections of JSON objects, each loaded from a top-level key of a seed file. */
class Store(private val seedDir: File) {
    private val data = LinkedHashMap<String, MutableList<JsonObject>>()

    init { reset() }

    @Synchronized
    fun reset() {
        data.clear()
        val files = seedDir.listFiles { f -> f.name.endsWith(".json") }?.sortedBy { it.name }
            ?: error("no seed files in $seedDir")
        for (file in files) {
            val root = JsonParser.parseString(file.readText()).asJsonObject
            for ((name, rows) in root.entrySet()) {
                all(name).addAll(rows.asJsonArray.map { it.asJsonObject })
            }
        }
    }

    /** The live list of a collection (created empty if unknown). */
    @Synchronized
    fun all(name: String): MutableList<JsonObject> = data.getOrPut(name) { ArrayList() }

    @Synchronized
    fun byId(name: String, id: Long): JsonObject? = all(name).firstOrNull { it.long("id") == id }

    /** Adds the object with the next free id unless it has one. */
    @Synchronized
    fun insert(name: String, row: JsonObject): JsonObject {
        if (!row.has("id")) row.addProperty("id", (all(name).maxOfOrNull { it.long("id") ?: 0 } ?: 0) + 1)
        all(name).add(row)
        return row
    }

    @Synchronized
    fun remove(name: String, id: Long): Boolean = all(name).removeIf { it.long("id") == id }
}

fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
fun JsonObject.long(key: String): Long? = get(key)?.takeUnless { it.isJsonNull }?.asLong
fun JsonObject.bool(key: String): Boolean = get(key)?.takeUnless { it.isJsonNull }?.asBoolean ?: false
fun JsonObject.obj(key: String): JsonObject? = get(key)?.takeUnless { it.isJsonNull }?.asJsonObject
fun JsonObject.arr(key: String): JsonArray = get(key)?.takeUnless { it.isJsonNull }?.asJsonArray ?: JsonArray()

class Part(val name: String, val filename: String?, val contentType: String?, val bytes: ByteArray)

class Req(
    val server: MerchantServer,
    val method: String,
    val path: String,
    private val pathParams: Map<String, String>,
    private val queryParams: Map<String, List<String>>,
    val headers: Headers,
    val body: ByteArray,
    /** The signed-in user; null on public routes. */
    val user: JsonObject?,
) {
    val store get() = server.store
    val merchantId: Long get() = user?.long("merchant_id") ?: fail(401, "Unauthenticated.")

    /** The rows of a collection that belong to the signed-in user's merchant. */
    fun merchantRows(name: String): List<JsonObject> = store.all(name).filter { it.long("merchant_id") == merchantId }

    fun path(name: String): String = pathParams.getValue(name)
    fun pathLong(name: String): Long = path(name).toLongOrNull() ?: fail(404, "Not found.")

    /** Values of `name` and of `name[]`, in order. */
    fun queryAll(name: String): List<String> = queryParams[name].orEmpty() + queryParams["$name[]"].orEmpty()
    fun query(name: String): String? = queryAll(name).firstOrNull()
    fun queryInt(name: String, default: Int): Int = query(name)?.toIntOrNull() ?: default

    val contentType: String get() = headers.getFirst("Content-Type") ?: ""
    fun text(): String = String(body, Charsets.UTF_8)
    fun json(): JsonObject = try {
        JsonParser.parseString(text()).asJsonObject
    } catch (e: Exception) {
        fail(400, "Body is not a JSON object.")
    }
    fun form(): Map<String, String> = parseQuery(text()).mapValues { it.value.first() }
    fun parts(): List<Part> = parseMultipart(contentType, body)
    fun part(name: String): Part? = parts().firstOrNull { it.name == name }
}

class Resp(
    val code: Int,
    val body: ByteArray = ByteArray(0),
    val type: String = "application/json; charset=utf-8",
    val headers: Map<String, String> = emptyMap(),
) {
    companion object {
        fun json(value: Any?, code: Int = 200, headers: Map<String, String> = emptyMap()) =
            Resp(code, gson.toJson(value).toByteArray(), headers = headers)

        /** The envelope the app's models read: code, status, data. */
        fun data(data: Any?, code: Int = 200) = json(mapOf("code" to code, "status" to "success", "data" to data), code)

        fun error(code: Int, message: String) =
            json(mapOf("code" to code, "status" to "error", "message" to message), code)
    }
}

/** One page of rows and the numbers the app's pagination models read. */
class Page<T>(val rows: List<T>, val total: Int, val perPage: Int, val currentPage: Int, val lastPage: Int) {
    /** For models with perPage / currentPage / lastPage (the /api/v1 resources). */
    fun pagination() = mapOf("total" to total, "perPage" to perPage, "currentPage" to currentPage, "lastPage" to lastPage)
    /** For models with per_page / current_page / last_page. */
    fun paginationSnake() = mapOf("total" to total, "per_page" to perPage, "current_page" to currentPage, "last_page" to lastPage)
}

/** Pages `rows` by the request's page and limit (defaults 1 and `defaultLimit`). */
fun <T> Req.page(rows: List<T>, defaultLimit: Int = 20): Page<T> {
    val limit = queryInt("limit", defaultLimit).coerceAtLeast(1)
    val page = queryInt("page", 1).coerceAtLeast(1)
    val last = maxOf(1, (rows.size + limit - 1) / limit)
    return Page(rows.drop((page - 1) * limit).take(limit), rows.size, limit, page, last)
}

class StoredFile(val type: String, val bytes: ByteArray)

class MerchantServer(port: Int = 0, seedDir: File = defaultSeedDir()) {
    private class Route(val method: String, val segments: List<String>, val public: Boolean, val handler: (Req) -> Resp)

    val store = Store(seedDir)
    /** Session key → user id. */
    val sessions = ConcurrentHashMap<String, Long>()
    /** Files served publicly under /storage/ (key: path below it, e.g. "items/a.png"). */
    val files = ConcurrentHashMap<String, StoredFile>()
    /** "METHOD /path" of every request since the last reset, in order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()
    /** "METHOD /path" prefix → status the server answers instead, as a failing server would (set by tests, cleared on reset). */
    val failing = ConcurrentHashMap<String, Int>()
    private val routes = ArrayList<Route>()
    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val random = SecureRandom()

    val port: Int get() = http.address.port
    val url: String get() = "http://127.0.0.1:$port"

    init {
        areas.forEach { it(this) }
        http.createContext("/") { ex -> serve(ex) }
    }

    /** Registers a handler; `{name}` segments become path params. Non-public routes need a session key. */
    fun route(method: String, pattern: String, public: Boolean = false, handler: (Req) -> Resp) {
        routes.add(Route(method, pattern.trim('/').split('/'), public, handler))
    }

    /** Starts a session for the user and returns its key. */
    fun newSession(userId: Long): String {
        val key = ByteArray(20).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        sessions[key] = userId
        return key
    }

    fun start(): MerchantServer { http.start(); return this }
    fun stop() = http.stop(0)

    /** Back to the seed data, with no sessions and no files. */
    fun reset() {
        store.reset()
        sessions.clear()
        files.clear()
        requests.clear()
        failing.clear()
    }

    private fun serve(ex: HttpExchange) {
        val resp = try {
            ex.requestBody.use { it.readBytes() }.let { body -> handle(ex, body) }
        } catch (e: HttpError) {
            Resp.error(e.code, e.message ?: "")
        } catch (e: Exception) {
            e.printStackTrace()
            Resp.error(500, e.toString())
        }
        resp.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        if (resp.body.isNotEmpty()) ex.responseHeaders.add("Content-Type", resp.type)
        ex.sendResponseHeaders(resp.code, if (resp.body.isEmpty()) -1 else resp.body.size.toLong())
        if (resp.body.isNotEmpty()) ex.responseBody.use { it.write(resp.body) }
        ex.close()
    }

    private fun handle(ex: HttpExchange, body: ByteArray): Resp {
        val path = ex.requestURI.rawPath
        val method = ex.requestMethod.uppercase()
        requests.add("$method $path")
        failing.entries.firstOrNull { "$method $path".startsWith(it.key) }?.let { fail(it.value, "Server error.") }
        if (method == "GET" && path.startsWith("/storage/")) {
            val file = files[decode(path.removePrefix("/storage/"))] ?: fail(404, "Not found.")
            return Resp(200, file.bytes, file.type)
        }
        val segments = path.trim('/').split('/').map { decode(it) }
        for (route in routes) {
            if (route.method != method || route.segments.size != segments.size) continue
            val params = HashMap<String, String>()
            val matched = route.segments.indices.all { i ->
                val want = route.segments[i]
                if (want.startsWith("{") && want.endsWith("}")) {
                    params[want.substring(1, want.length - 1)] = segments[i]; true
                } else want == segments[i]
            }
            if (!matched) continue
            val user = if (route.public) null else {
                val userId = ex.requestHeaders.getFirst("Authorization")?.let { sessions[it] }
                    ?: fail(401, "Unauthenticated.")
                store.byId("users", userId) ?: fail(401, "Unauthenticated.")
            }
            val query = parseQuery(ex.requestURI.rawQuery ?: "")
            return route.handler(Req(this, method, path, params, query, ex.requestHeaders, body, user))
        }
        fail(404, "Not found.")
    }

    companion object {
        fun defaultSeedDir() = File(System.getProperty("merchant.seed", "stubs/server"), "seed")
    }
}

private fun decode(s: String): String = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")

fun parseQuery(raw: String): Map<String, List<String>> {
    val out = LinkedHashMap<String, MutableList<String>>()
    for (pair in raw.split('&')) {
        if (pair.isEmpty()) continue
        val i = pair.indexOf('=')
        val key = URLDecoder.decode(if (i < 0) pair else pair.substring(0, i), "UTF-8")
        val value = if (i < 0) "" else URLDecoder.decode(pair.substring(i + 1), "UTF-8")
        out.getOrPut(key) { ArrayList() }.add(value)
    }
    return out
}

fun parseMultipart(contentType: String, body: ByteArray): List<Part> {
    val boundary = Regex("boundary=\"?([^\";]+)\"?").find(contentType)?.groupValues?.get(1)
        ?: fail(400, "Not a multipart body.")
    // ISO-8859-1 maps bytes to chars one to one, so offsets in the text are offsets in the bytes.
    val text = String(body, Charsets.ISO_8859_1)
    val delimiter = "--$boundary"
    val parts = ArrayList<Part>()
    var start = text.indexOf(delimiter)
    while (start >= 0) {
        val from = start + delimiter.length
        if (text.startsWith("--", from)) break
        val next = text.indexOf("\r\n$delimiter", from)
        if (next < 0) break
        val chunk = text.substring(from + 2, next)
        val split = chunk.indexOf("\r\n\r\n")
        val head = chunk.substring(0, maxOf(split, 0))
        val content = if (split < 0) "" else chunk.substring(split + 4)
        val disposition = head.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
        val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: ""
        val filename = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
        val type = head.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
        parts.add(Part(name, filename, type, content.toByteArray(Charsets.ISO_8859_1)))
        start = next + 2
    }
    return parts
}

/**
 * Starts the stand-in on its own: port from the first argument, else the merchant.port property
 * (exec:java can't take -Dexec.args here: the pom's aapt step would read them too), else 8080.
 */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: System.getProperty("merchant.port")?.toInt() ?: 8080
    val server = MerchantServer(port).start()
    println("Merchant stand-in serving ${server.url} (seed: ${MerchantServer.defaultSeedDir().absolutePath})")
    Thread.currentThread().join()
}
