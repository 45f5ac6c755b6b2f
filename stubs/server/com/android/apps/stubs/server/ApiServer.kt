package com.android.apps.stubs.server

// Stands in for the servers the app talks to: its own video/playlist/search/lyrics/stream API,
// Jamendo's track search (/v3.0/tracks/) and the query-suggestion service, with a small made-up
// data set, on 127.0.0.1.

import android.content.SharedPreferences
import com.android.apps.repository.api.ApiRepository
import com.android.apps.utils.prefs.Preferences
import com.android.apps.utils.prefs.put
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.sin

class ApiServer {
    private class Track(val id: String, val title: String, val artist: String, val channelId: String, val lyrics: String)
    private class Channel(val id: String, val title: String, val playlists: List<String>)
    private class PlaylistData(val id: String, val title: String, val songs: List<String>)
    private class Response(val code: Int, val type: String, val body: ByteArray)

    private val channels = listOf(
        Channel("UCLofiStudio01", "Lofi Studio", listOf("PLLofiMix0002", "PLChillOut005", "PLTopTracks01")),
        Channel("UCPianoHall002", "Piano Hall", listOf("PLPianoNight3")),
        Channel("UCIndieWave003", "Indie Wave", listOf("PLIndieHits04"))
    )

    private val tracks = listOf(
        Track("song01", "Rainy Window", "Lofi Studio", "UCLofiStudio01", "Drops on the glass\nI count them one by one"),
        Track("song02", "Coffee Steam", "Lofi Studio", "UCLofiStudio01", "Steam in the morning light\nSlow start, all right"),
        Track("song03", "Late Bus Home", "Lofi Studio", "UCLofiStudio01", "Streetlights passing by\nHeadphones on, close my eyes"),
        Track("song04", "Paper Lanterns", "Lofi Studio", "UCLofiStudio01", "Lanterns in the evening air\nFloating softly everywhere"),
        Track("song05", "Moonlit Etude", "Piano Hall", "UCPianoHall002", "Keys like silver\nUnder a quiet moon"),
        Track("song06", "Quiet Harbor", "Piano Hall", "UCPianoHall002", "Boats asleep in the bay\nThe tide will find its way"),
        Track("song07", "Snowfall Waltz", "Piano Hall", "UCPianoHall002", "One two three, the snow comes down\nWhite on every roof in town"),
        Track("song08", "Neon Summer", "Indie Wave", "UCIndieWave003", "Neon signs and summer nights\nWe run beneath the city lights"),
        Track("song09", "Open Road", "Indie Wave", "UCIndieWave003", "Windows down, the open road\nLeave behind the heavy load"),
        Track("song10", "Golden Hour", "Indie Wave", "UCIndieWave003", "Golden hour on your face\nTime stands still in this place")
    )

    private val playlists = listOf(
        PlaylistData("PLTopTracks01", "Top tracks", listOf("song01", "song05", "song08", "song02", "song06", "song09", "song03", "song10")),
        PlaylistData("PLLofiMix0002", "Lofi mix", listOf("song01", "song02", "song03", "song04", "song06", "song09")),
        PlaylistData("PLPianoNight3", "Piano nights", listOf("song05", "song06", "song07", "song03", "song01", "song10")),
        PlaylistData("PLIndieHits04", "Indie hits", listOf("song08", "song09", "song10", "song04", "song02", "song05")),
        PlaylistData("PLChillOut005", "Chill out", listOf("song02", "song03", "song07", "song10", "song06", "song08"))
    )

    /** Jamendo tracks: id, name, artist_name. */
    private val jamendo = listOf(
        Triple("1532771", "Acoustic Morning", "Clara Vey"),
        Triple("1532772", "Desert Lights", "The Dunes"),
        Triple("1532773", "Electric Rain", "Volt Avenue"),
        Triple("1532774", "Morning Run", "Volt Avenue")
    )

    private var server: HttpServer? = null

    /** Starts on 127.0.0.1 at [port] (0 = any free port) and returns the port. */
    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { exchange ->
            try {
                respond(exchange)
            } finally {
                exchange.close()
            }
        }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun respond(exchange: HttpExchange) {
        val response = try {
            route(exchange)
        } catch (e: Exception) {
            Response(400, "text/plain", e.toString().toByteArray())
        } ?: Response(404, "text/plain", "Not found".toByteArray())
        exchange.responseHeaders.add("Content-Type", response.type)
        exchange.sendResponseHeaders(response.code, response.body.size.toLong())
        exchange.responseBody.write(response.body)
    }

    private fun route(exchange: HttpExchange): Response? {
        val base = "http://${exchange.requestHeaders.getFirst("Host")}"
        val path = exchange.requestURI.path.split("/").filter { it.isNotEmpty() }
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }.associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val token = query["pageToken"] ?: ""
        val ids = (query["ids"] ?: "").split(",").filter { it.isNotEmpty() }
        val q = query["q"] ?: ""
        val second = path.getOrNull(1) ?: ""
        return when (path.firstOrNull()) {
            "videos" -> json(JSONObject().put("items", JSONArray(ids.mapNotNull { track(it) }.map { it.json(base) })))
            "channels" -> channels.find { it.id == second }?.let { channel ->
                when (path.getOrNull(2)) {
                    "videos" -> page(tracks.filter { it.channelId == channel.id }.map { it.json(base) }, token)
                    "playlists" -> page(channel.playlists.mapNotNull { playlist(it) }.map { it.json(base) }, token, 2)
                    else -> null
                }
            }
            "playlists" ->
                if (path.size == 1) json(JSONObject().put("items", JSONArray(ids.mapNotNull { playlist(it) }.map { it.json(base) })))
                else playlist(second)?.takeIf { path.getOrNull(2) == "videos" }
                    ?.let { playlist -> page(playlist.songs.mapNotNull { track(it) }.map { it.json(base) }, token, 4) }
            "search" -> json(JSONObject().put("items", JSONArray(tracks.filter { matches(q, "${it.title} ${it.artist}") }.map { it.json(base) })))
            "lyrics" -> track(second)?.let { json(JSONObject().put("id", it.id).put("lyrics", it.lyrics)) }
            "stream" -> track(second)?.let { json(JSONObject().put("url", "$base/audio/${it.id}.wav")) }
            "audio" -> second.removeSuffix(".wav").takeIf { id -> track(id) != null || jamendo.any { it.first == id } }
                ?.let { Response(200, "audio/wav", wav(it.hashCode())) }
            "thumbs" -> Response(200, "image/png", png(second.hashCode()))
            "complete" -> (tracks.flatMap { listOf(it.title, it.artist) } + jamendo.flatMap { listOf(it.second, it.third) })
                .distinct()
                .filter { term -> q.isNotBlank() && term.lowercase().split(" ").plus(term.lowercase()).any { it.startsWith(q.lowercase().trim()) } }
                .let { json(JSONArray(it)) }
            "v3.0" -> if (second != "tracks") null else if (query["client_id"].isNullOrEmpty()) {
                json(JSONObject().put("headers", JSONObject().put("status", "failed").put("code", 5)
                    .put("error_message", "Your credential is not authorized.")).put("results", JSONArray()))
            } else {
                // Jamendo pages its results through limit and offset, but this stub ignores both
                // and returns every match in one response.
                val found = jamendo.filter { matches(query["search"] ?: "", "${it.second} ${it.third}") }
                json(JSONObject()
                    .put("headers", JSONObject().put("status", "success").put("code", 0).put("results_count", found.size))
                    .put("results", JSONArray(found.map { (id, name, artist) ->
                        JSONObject().put("id", id).put("name", name).put("artist_name", artist)
                            .put("image", "$base/thumbs/$id.png").put("audio", "$base/audio/$id.wav")
                    })))
            }
            else -> null
        }
    }

    private fun track(id: String) = tracks.find { it.id == id }

    private fun playlist(id: String) = playlists.find { it.id == id }

    /** Every word of the query occurs in the text (case-insensitive); a blank query matches nothing. */
    private fun matches(query: String, text: String) =
        query.isNotBlank() && query.lowercase().split(" ").filter { it.isNotEmpty() }.all { it in text.lowercase() }

    /** The token is the offset of the page; the last page has no nextPageToken. */
    private fun page(items: List<JSONObject>, token: String, size: Int = 3): Response {
        val from = token.ifEmpty { "0" }.toInt()
        val next = from + size
        return json(JSONObject()
            .put("items", JSONArray(items.drop(from).take(size)))
            .apply { if (next < items.size) put("nextPageToken", next.toString()) })
    }

    private fun Track.json(base: String) = JSONObject().put("id", id).put("title", title).put("subtitle", artist)
        .put("thumbnail", "$base/thumbs/$id.png").put("channelId", channelId)

    private fun PlaylistData.json(base: String) =
        JSONObject().put("id", id).put("title", title).put("thumbnail", "$base/thumbs/$id.png")

    private fun json(value: Any) = Response(200, "application/json; charset=utf-8", value.toString().toByteArray())

    /** One second of a mono 16-bit 8 kHz sine tone. */
    private fun wav(seed: Int): ByteArray {
        val rate = 8000
        val frequency = 220.0 + Math.floorMod(seed, 12) * 40
        val buffer = ByteBuffer.allocate(44 + rate * 2).order(ByteOrder.LITTLE_ENDIAN)
        buffer.put("RIFF".toByteArray()).putInt(36 + rate * 2).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(rate * 2)
        repeat(rate) { buffer.putShort((sin(2 * PI * frequency * it / rate) * 8000).toInt().toShort()) }
        return buffer.array()
    }

    /** A 64x64 square of one colour. */
    private fun png(seed: Int): ByteArray {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = Color.getHSBColor(Math.floorMod(seed, 360) / 360f, 0.5f, 0.8f)
        graphics.fillRect(0, 0, 64, 64)
        graphics.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    companion object {
        /** Points ApiRepository's base URL settings (API, Jamendo, suggestions) at a server on [port]. */
        @JvmStatic
        @JvmOverloads
        fun pointAppAt(port: Int, prefs: SharedPreferences = Preferences.default) {
            listOf(ApiRepository.KEY_API_URL, ApiRepository.KEY_JAMENDO_URL, ApiRepository.KEY_SUGGEST_URL)
                .forEach { prefs.put(it, "http://127.0.0.1:$port/") }
        }
    }
}
