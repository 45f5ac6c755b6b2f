/*
 * Fetches songs, playlists, search results, lyrics and stream URLs from the app's JSON API, plus
 * Jamendo tracks and query suggestions. Each public call wraps a blocking GET in an Observable
 * that runs on the io scheduler when subscribed. api joins a base URL with a path and hands the
 * JSON object to a parse function. Jamendo search fills a shared map of audio URLs, which
 * getStreamUrl checks before asking the API. Non-200 responses, timeouts and missing required keys
 * reach subscribers as onError.
 */
package com.android.apps.repository.api

import com.android.apps.content.playlist.Playlist
import com.android.apps.content.song.Song
import com.android.apps.extensions.map
import com.android.apps.repository.uiconfig.UIConfigRepository
import com.android.apps.utils.prefs.Preferences
import com.android.apps.utils.prefs.get
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's API (videos, playlists, search, lyrics, streams), Jamendo's track search and the
 * query-suggestion service. Base URLs are settings in Preferences.default, defaulting to the UI
 * config's.
 */
class ApiRepository private constructor() {

    /**
     * nextPageToken is null when the response lacks it or holds JSON null; otherwise it is passed
     * back in to fetch the next page.
     */
    data class VideoPage(val nextPageToken: String?, val items: List<Song>)
    data class PlaylistPage(val nextPageToken: String?, val items: List<Playlist>)
    data class SearchResult(val songs: List<Song>)

    /** Audio URLs of the Jamendo tracks found, by song id. */
    private val jamendoAudio = ConcurrentHashMap<String, String>()

    fun getVideos(ids: String): Observable<List<Song>> =
        api("videos?ids=${ids.enc()}") { it.songs() }

    fun getChannelVideos(channelId: String, pageToken: String): Observable<VideoPage> =
        api("channels/${channelId.enc()}/videos?pageToken=${pageToken.enc()}") { VideoPage(it.nextPageToken(), it.songs()) }

    fun getPlaylistVideos(playlistId: String, pageToken: String): Observable<VideoPage> =
        api("playlists/${playlistId.enc()}/videos?pageToken=${pageToken.enc()}") { VideoPage(it.nextPageToken(), it.songs()) }

    fun getChannelPlaylists(channelId: String, pageToken: String): Observable<PlaylistPage> =
        api("channels/${channelId.enc()}/playlists?pageToken=${pageToken.enc()}") { PlaylistPage(it.nextPageToken(), it.playlists()) }

    /**
     * The ids are joined first and then encoded as one value, so the commas travel as %2C.
     */
    fun getPlaylists(ids: List<String>): Observable<List<Playlist>> =
        api("playlists?ids=${ids.joinToString(",").enc()}") { it.playlists() }

    fun getSearchResults(query: String): Observable<SearchResult> =
        api("search?q=${query.enc()}") { SearchResult(it.songs()) }

    fun getQuerySuggestion(query: String): Observable<List<String>> = fetch {
        // Unlike api, this service answers with a JSON array instead of an object, and each
        // element is turned into a string.
        JSONArray(request("${base(KEY_SUGGEST_URL) { suggestUrl }}/complete/search?q=${query.enc()}")).map { it.toString() }
    }

    fun searchJamendo(query: String, clientId: String): Observable<SearchResult> = fetch {
        val json = JSONObject(request("${base(KEY_JAMENDO_URL) { jamendoUrl }}/v3.0/tracks/?client_id=${clientId.enc()}&format=json&search=${query.enc()}"))
        val headers = json.getJSONObject("headers")
        // Jamendo reports failure in headers.status instead of the HTTP code, so a 200 body is
        // still checked; its error message becomes the IOException text.
        if (headers.getString("status") != "success") throw IOException(headers.optString("error_message"))
        SearchResult(json.getJSONArray("results").map {
            (it as JSONObject).run {
                // Remembered so that a later getStreamUrl for this id returns the Jamendo audio
                // URL without an API call; no entry is ever removed.
                jamendoAudio[getString("id")] = getString("audio")
                Song(getString("id"), getString("name"), getString("artist_name"), optString("image"))
            }
        })
    }

    /**
     * singleOrError turns the one-item Observable into a Single; a missing lyrics key fails with a
     * JSONException.
     */
    fun getLyrics(id: String): Single<String> = api("lyrics/${id.enc()}") { it.getString("lyrics") }.singleOrError()

    /** The absolute URL of the song's audio. */
    fun getStreamUrl(songId: String): Single<String> =
        jamendoAudio[songId]?.let { Single.just(it) }
            ?: api("stream/${songId.enc()}") { it.getString("url") }.singleOrError()

    private fun <T> api(path: String, parse: (JSONObject) -> T): Observable<T> =
        fetch { parse(JSONObject(request("${base(KEY_API_URL) { apiUrl }}/$path"))) }

    /**
     * fromCallable defers the network call until subscription, and each subscription repeats it.
     */
    private fun <T> fetch(call: () -> T): Observable<T> = Observable.fromCallable(call).subscribeOn(Schedulers.io())

    private fun base(key: String, default: UIConfigRepository.() -> String): String =
        Preferences.default.get(key, "").ifEmpty { UIConfigRepository.getInstance().default() }.trimEnd('/')

    private fun request(url: String): String = (URL(url).openConnection() as HttpURLConnection).run {
        connectTimeout = 10_000
        readTimeout = 15_000
        try {
            // Reading responseCode sends the request; any status other than 200 fails, including
            // other 2xx codes.
            if (responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP $responseCode for $url")
            inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Runs after the body is read or on error, releasing the connection either way.
            disconnect()
        }
    }

    /**
     * Form encoding, so spaces become '+', e.g. 'a b' gives 'a+b'.
     */
    private fun String.enc() = URLEncoder.encode(this, "UTF-8")

    private fun JSONObject.nextPageToken() = if (isNull("nextPageToken")) null else getString("nextPageToken")

    private fun JSONObject.songs() = getJSONArray("items").map {
        (it as JSONObject).run {
            // id is required and throws when absent; the other fields fall back to empty strings
            // through optString.
            Song(getString("id"), optString("title"), optString("subtitle"), optString("thumbnail"), optString("channelId"))
        }
    }

    private fun JSONObject.playlists() = getJSONArray("items").map {
        (it as JSONObject).run { Playlist(getString("id"), optString("title"), optString("thumbnail")) }
    }

    companion object {
        const val KEY_API_URL = "com.android.apps.repository.api.KEY_API_URL"
        const val KEY_JAMENDO_URL = "com.android.apps.repository.api.KEY_JAMENDO_URL"
        const val KEY_SUGGEST_URL = "com.android.apps.repository.api.KEY_SUGGEST_URL"

        /**
         * Built on the first getInstance; Kotlin's lazy is synchronized by default, so all threads
         * share one instance.
         */
        private val repository by lazy { ApiRepository() }

        fun getInstance(): ApiRepository = repository
    }
}
