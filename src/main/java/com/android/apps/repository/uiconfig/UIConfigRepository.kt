/*
 * Parses the asset JSON once, through getInstance, into fields set at construction: ad slot lists,
 * app ids, an optional IAP, the base URLs and playlist groups. Country checks, the internal ad,
 * the web view URL and the search switch are read from the JSON again on each call. Missing "urls"
 * or "playlists" objects make the constructor throw JSONException, while missing lists fall back
 * to empty. getInstance reads the asset through Preferences.context, so Preferences.inject must
 * run first.
 */
package com.android.apps.repository.uiconfig

import com.android.apps.content.playlist.Playlist
import com.android.apps.extensions.map
import com.android.apps.extensions.readAssets
import com.android.apps.utils.prefs.Preferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * The UI configuration shipped in assets/ui_config.json.
 */
class UIConfigRepository private constructor(private val json: JSONObject) {

    class Config {
        data class IAP(val sku: String, val text: String)
    }

    data class InternalAd(val title: String, val url: String)

    /**
     * A missing key gives an empty list; an element that is not a JSON number throws
     * ClassCastException while the repository is being built.
     */
    val playerIntersAd: List<Int> = ints("player_inters_ad")
    val searchIntersAd: List<Int> = ints("search_inters_ad")
    val appIds: List<String> = strings("app_ids")
    /**
     * "sku" is required and throws if absent, while "text" becomes an empty string when missing.
     */
    val iap: Config.IAP? = json.optJSONObject("iap")?.let { Config.IAP(it.getString("sku"), it.optString("text")) }

    /** Default base URLs of the app's API, Jamendo and the suggestion service. */
    val apiUrl: String = json.getJSONObject("urls").getString("api")
    val jamendoUrl: String = json.getJSONObject("urls").getString("jamendo")
    val suggestUrl: String = json.getJSONObject("urls").getString("suggest")

    /**
     * This field must stay declared above the playlist fields, because properties initialize in
     * order and playlistList reads it during construction.
     */
    private val playlists = json.getJSONObject("playlists")
    val topTrackPlaylist: Playlist? = playlists.optJSONObject("top_track")?.toPlaylist()
    val latestPlaylists: List<Playlist> = playlistList("latest")
    val ranksPlaylists: List<Playlist> = playlistList("ranks")
    val categoriesPlaylists: List<Playlist> = playlistList("categories")

    /**
     * Only the argument is uppercased, so "vn" matches a list entry "VN" but not "vn"; the list is
     * rebuilt from the JSON on every call.
     */
    fun isSpecialCountry(country: String): Boolean = country.uppercase() in strings("special_countries")

    fun isDownloadable(country: String): Boolean = country.uppercase() !in strings("download_blocked_countries")

    /** The ad for [country], else the "default" one, else null. */
    fun getInternalAd(country: String): InternalAd? = json.getJSONObject("internal_ads").let {
        // The country key is uppercased, but the fallback key is the literal lowercase "default".
        it.optJSONObject(country.uppercase()) ?: it.optJSONObject("default")
    }?.let { InternalAd(it.getString("title"), it.getString("url")) }

    fun getWebViewURL(): String = json.getString("web_view_url")

    fun searchEnable(): Boolean = json.optBoolean("search_enable", true)

    private fun ints(key: String) = json.optJSONArray(key)?.map { (it as Number).toInt() } ?: emptyList()

    private fun strings(key: String) = json.optJSONArray(key)?.map { it.toString() } ?: emptyList()

    private fun playlistList(key: String) =
        playlists.optJSONArray(key)?.map { (it as JSONObject).toPlaylist() } ?: emptyList()

    /**
     * "id" may be a JSON array, which becomes a list of strings, or a scalar, which becomes a
     * string, so 42 gives "42".
     */
    private fun JSONObject.toPlaylist() = Playlist(
        get("id").let { id -> if (id is JSONArray) id.map { it.toString() } else id.toString() },
        optString("title"),
        optString("thumbnail")
    )

    companion object {
        @Volatile
        private var instance: UIConfigRepository? = null

        // Double-checked locking: the volatile read skips the lock once set, and the second check
        // inside the lock stops two threads from each parsing the asset.
        fun getInstance(): UIConfigRepository = instance ?: synchronized(this) {
            instance ?: UIConfigRepository(JSONObject(Preferences.context.readAssets("ui_config.json")))
                .also { instance = it }
        }
    }
}
