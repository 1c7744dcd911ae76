/*
 * Stand-in for the two servers the app calls, which can't be had here:
 *  - the app's own backend (CarefreeRetrofitClient(2)): POST api/feedback, POST api/config;
 *  - the ringtone catalogue (CarefreeRetrofitClient(3)): GET ring/column/sub, ring/column/list,
 *    ring/hot/words, ring/search.
 * One small HTTP server (the JDK's HttpServer and Gson) answers both from the data file it ships
 * (stubs/server/data.json): column tree, rings, hot words and config values. Lists page by px (page
 * index) and ps (page size), search matches w in title or singer, feedback is kept (in memory and,
 * from main, appended to a file). The pictures and audio the answers point at are made in code and
 * served under files/, with URLs built from the host and port each request came to.
 * Run: main([ports...] [data file]); default ports 8790 and 8791 (the app's base_url_2 and
 * base_url_3), both serving every path.
 */
package com.gm.powersave.carefree.stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.math.PI
import kotlin.math.sin

const val DEFAULT_DATA_FILE = "stubs/server/data.json"

private val gson = Gson()

class CarefreeStubServer(dataFile: File = File(DEFAULT_DATA_FILE), private val feedbackFile: File? = null) {

    private val data: JsonObject = gson.fromJson(dataFile.readText(), JsonObject::class.java)
    private val catalogue: JsonObject = data.getAsJsonObject("catalogue")
    val feedbacks = mutableListOf<JsonObject>()

    fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trimStart('/')
            val q = query(ex.requestURI.rawQuery)
            val base = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${ex.localAddress.port}") + "/"
            val post = ex.requestMethod == "POST"
            when {
                post && path == "api/feedback" -> json(ex, feedback(body(ex)))
                post && path == "api/config" -> json(ex, config(body(ex)))
                path == "ring/column/sub" -> json(ex, find(catalogue, q["id"])?.let { reply(200, "ok", column(it, base)) }
                    ?: reply(404, "no column ${q["id"]}", null))
                path == "ring/column/list" -> json(ex, find(catalogue, q["id"])?.let { page(rings(it), q, base) }
                    ?: reply(404, "no column ${q["id"]}", null))
                path == "ring/hot/words" -> json(ex, reply(200, "ok", data.get("hotWords")))
                path == "ring/search" -> json(ex, search(q, base))
                path.startsWith("files/") -> file(ex, path.removePrefix("files/"))
                else -> send(ex, 404, "text/plain", "not found: $path".toByteArray())
            }
        } catch (e: Exception) {
            send(ex, 500, "text/plain", e.toString().toByteArray())
        } finally {
            ex.close()
        }
    }

    private fun feedback(body: JsonObject): JsonObject {
        if (body.str("content").isNullOrBlank()) return reply(400, "反馈内容不能为空", null)
        val n = synchronized(feedbacks) { feedbacks.add(body); feedbacks.size }
        feedbackFile?.appendText(gson.toJson(body) + "\n")
        return reply(200, "ok", JsonPrimitive("反馈已收到，编号 $n"))
    }

    private fun config(body: JsonObject): JsonObject {
        val key = body.str("configKey")
        val entry = data.getAsJsonObject("config").get(key ?: "")?.asJsonObject ?: return reply(404, "unknown configKey $key", null)
        val value = entry.get("configValue")
        return reply(200, "ok", JsonObject().apply {
            addProperty("status", entry.get("status").asInt)
            addProperty("configValue", if (value == null || value.isJsonNull) null else if (value.isJsonPrimitive) value.asString else gson.toJson(value))
        })
    }

    private fun search(q: Map<String, String>, base: String): JsonObject {
        val w = q["w"]?.trim()
        if (w.isNullOrEmpty()) return reply(400, "no keyword w", null)
        val found = rings(catalogue).distinctBy { it.str("id") }
            .filter { r -> r.str("title").orEmpty().contains(w, true) || r.str("singer").orEmpty().contains(w, true) }
        return page(found, q, base)
    }

    private fun page(rings: List<JsonObject>, q: Map<String, String>, base: String): JsonObject {
        val px = q["px"]?.toIntOrNull() ?: 0
        val ps = q["ps"]?.toIntOrNull() ?: 20
        if (px < 0 || ps !in 1..100) return reply(400, "bad px $px or ps $ps", null)
        val list = JsonArray()
        rings.drop((px.toLong() * ps).coerceAtMost(rings.size.toLong()).toInt()).take(ps).forEach { r ->
            list.add(JsonObject().apply {
                addProperty("id", r.str("id"))
                addProperty("title", r.str("title"))
                addProperty("singer", r.str("singer"))
                addProperty("imgurl", base + "files/" + r.str("img"))
                addProperty("audiourl", base + "files/" + r.str("audio"))
            })
        }
        return reply(200, "ok", list)
    }

    // A column as the app reads it: id, name, simg (as a URL) and its sub-columns, without rings.
    private fun column(c: JsonObject, base: String): JsonObject = JsonObject().apply {
        addProperty("id", c.str("id"))
        addProperty("name", c.str("name"))
        c.str("simg")?.let { addProperty("simg", base + "files/" + it) }
        if (c.has("cols")) add("cols", JsonArray().also { a -> cols(c).forEach { a.add(column(it, base)) } })
    }

    private fun cols(c: JsonObject): List<JsonObject> = c.getAsJsonArray("cols")?.map { it.asJsonObject }.orEmpty()

    private fun find(c: JsonObject, id: String?): JsonObject? =
        if (c.str("id") == id) c else cols(c).firstNotNullOfOrNull { find(it, id) }

    // The rings of a column and of the columns under it.
    private fun rings(c: JsonObject): List<JsonObject> =
        c.getAsJsonArray("rings")?.map { it.asJsonObject }.orEmpty() + cols(c).flatMap { rings(it) }

    private fun file(ex: HttpExchange, name: String) {
        val img = Regex("([0-9A-Fa-f]{6})(?:-(\\d{1,3})x(\\d{1,3}))?\\.png").matchEntire(name)
        val tone = Regex("tone-(\\d{2,4})\\.wav").matchEntire(name)
        when {
            img != null -> send(ex, 200, "image/png", png(img.groupValues[1].toInt(16),
                img.groupValues[2].toIntOrNull() ?: 96, img.groupValues[3].toIntOrNull() ?: 96))
            tone != null -> send(ex, 200, "audio/wav", wav(tone.groupValues[1].toInt()))
            else -> send(ex, 404, "text/plain", "no file $name".toByteArray())
        }
    }

    companion object {
        /** Starts the replacement on [port] of the loopback address (0 = any free port). */
        fun start(port: Int, stub: CarefreeStubServer = CarefreeStubServer()): HttpServer {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            server.createContext("/") { stub.handle(it) }
            server.executor = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
            server.start()
            return server
        }
    }
}

fun main(args: Array<String>) {
    val ports = args.mapNotNull { it.toIntOrNull() }.ifEmpty { listOf(8790, 8791) }
    val feedbackFile = File(System.getProperty("java.io.tmpdir"), "carefree-feedback.jsonl")
    val stub = CarefreeStubServer(File(args.firstOrNull { it.toIntOrNull() == null } ?: DEFAULT_DATA_FILE), feedbackFile)
    ports.forEach { println("CarefreeStubServer: http://127.0.0.1:${CarefreeStubServer.start(it, stub).address.port}/") }
    println("feedback is appended to $feedbackFile")
}

private fun reply(code: Int, message: String, data: JsonElement?) = JsonObject().apply {
    addProperty("code", code)
    addProperty("message", message)
    add("data", data)
}

private fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString

private fun body(ex: HttpExchange): JsonObject =
    gson.fromJson(ex.requestBody.reader(Charsets.UTF_8).readText(), JsonObject::class.java) ?: JsonObject()

private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
    val i = it.indexOf('=')
    if (i < 0) URLDecoder.decode(it, "UTF-8") to "" else URLDecoder.decode(it.substring(0, i), "UTF-8") to URLDecoder.decode(it.substring(i + 1), "UTF-8")
}

private fun json(ex: HttpExchange, body: JsonObject) = send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).toByteArray())

private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
    ex.responseHeaders.add("Content-Type", type)
    ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
    ex.responseBody.write(bytes)
}

// A w x h PNG in the given colour, darkening from top to bottom.
private fun png(rgb: Int, w: Int, h: Int): ByteArray {
    val pixels = ByteArrayOutputStream()
    DeflaterOutputStream(pixels).use { z ->
        for (y in 0 until h) {
            val f = 1.0 - 0.35 * y / h
            val row = ByteArray(1 + w * 3)
            for (x in 0 until w) for (c in 0..2) row[1 + x * 3 + c] = (((rgb shr (16 - 8 * c)) and 0xFF) * f).toInt().toByte()
            z.write(row)
        }
    }
    val out = ByteArrayOutputStream()
    val d = DataOutputStream(out)
    d.write(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A))
    fun chunk(type: String, body: ByteArray) {
        val crc = CRC32().apply { update(type.toByteArray()); update(body) }
        d.writeInt(body.size); d.write(type.toByteArray()); d.write(body); d.writeInt(crc.value.toInt())
    }
    val header = ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(w); writeInt(h); write(byteArrayOf(8, 2, 0, 0, 0)) } }
    chunk("IHDR", header.toByteArray())
    chunk("IDAT", pixels.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}

// 1.5 s of a sine tone, 8 kHz 16-bit mono, faded in and out.
private fun wav(freq: Int): ByteArray {
    val rate = 8000
    val n = rate * 3 / 2
    val out = ByteArrayOutputStream(44 + n * 2)
    fun le(v: Int, bytes: Int) = repeat(bytes) { out.write(v shr (8 * it)) }
    out.write("RIFF".toByteArray()); le(36 + n * 2, 4); out.write("WAVEfmt ".toByteArray())
    le(16, 4); le(1, 2); le(1, 2); le(rate, 4); le(rate * 2, 4); le(2, 2); le(16, 2)
    out.write("data".toByteArray()); le(n * 2, 4)
    for (i in 0 until n) le((sin(2 * PI * freq * i / rate) * 12000 * minOf(1.0, i / 80.0, (n - i) / 800.0)).toInt(), 2)
    return out.toByteArray()
}
