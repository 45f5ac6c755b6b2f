/*
 * Checks the data layer: paging in the video list view model, search routed by country, search
 * history storage, per-country UI config, and purchase signature checks. Each test builds its own
 * view model or takes a repository instance, drives it, and calls idle() before reading LiveData
 * values.
 */
package com.android.apps.data

import com.android.apps.AppTestBase
import com.android.apps.repository.api.ApiRepository
import com.android.apps.repository.iab.BillingRepository
import com.android.apps.repository.iab.Security
import com.android.apps.repository.uiconfig.UIConfigRepository
import com.android.apps.utils.prefs.Preferences
import com.android.apps.utils.prefs.get
import com.android.apps.utils.prefs.prefs
import com.android.apps.utils.prefs.put
import com.android.apps.views.fragments.child.playlist.VideoListViewModel
import com.android.apps.views.fragments.child.search.SearchFragment
import com.android.apps.views.fragments.child.search.SearchFragmentViewModel
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64

class RepositoryTest : AppTestBase() {
    /**
     * Built once per test instance and passed to every view model made below.
     */
    private val api = ApiRepository.getInstance()

    /**
     * Runs the same check for a playlist and a channel. Each loader is paired with the item count
     * it should end with, 8 and 4, and three load calls must make only two requests, because the
     * third call finds no further page.
     */
    @Test
    fun pageTokensEndThePaging() = listOf<(VideoListViewModel) -> Unit>(
        { it.getPlaylistSong("PLTopTracks01") }, { it.getChannelSong("UCLofiStudio01") }
    ).zip(listOf(8, 4)).forEach { (load, n) ->
        val vm = VideoListViewModel(api)
        var requests = 0
        // Counts each change of isLoading to true, so requests is the number of fetches started,
        // not the number of load calls.
        vm.isLoading.observeForever { if (it) requests++ }
        // idle() after each call lets the fetch finish before the next load, so each call sees the
        // page left by the one before.
        repeat(3) { load(vm); idle() }
        val ids = vm.songs.value!!.map { it.id }
        // Both the set size and the list size must equal n, which shows no item was added twice
        // across pages.
        assertEquals(n, ids.toSet().size); assertEquals(n, ids.size); assertEquals(2, requests)
    }

    @Test
    fun searchUsesTheAppsApiInSpecialCountriesElseJamendo() {
        // Preferences.default is the history store; only the country flag changes between the two
        // calls.
        val vm = SearchFragmentViewModel(api, Preferences.default)
        // true takes the special-country path, where the app's own API returns song01 for rain;
        // false goes to the other source, whose ids have another form.
        assertEquals(listOf("song01"), vm.getSearchResults("rain", true).blockingGet().map { it.id })
        assertEquals(listOf("1532773"), vm.getSearchResults("rain", false).blockingGet().map { it.id })
    }

    @Test
    fun historySeededAsListIsReadAndKeptAsSet() {
        // The history is seeded as a List, while the view model keeps it as a Set, so the read
        // must accept both forms.
        val prefs = RuntimeEnvironment.getApplication().prefs(SearchFragment.PREFS_NAME)
        prefs.put(SearchFragment.PREFS_SEARCH_HISTORY, listOf("BTS", "EDM"))
        val vm = SearchFragmentViewModel(api, prefs)
        assertEquals(setOf("BTS", "EDM"), vm.histories.value!!.toSet())
        // Saving lofi twice and BTS again must keep one copy of each, so three distinct entries
        // remain.
        listOf("lofi", "lofi", "BTS").forEach(vm::saveQueryToHistory); idle()
        // Sorted, because only the contents are checked here, not their order.
        assertEquals(listOf("BTS", "EDM", "lofi"), vm.histories.value!!.sorted())
        // Reading back with an empty Set as the default confirms the stored value is now a Set.
        assertEquals(setOf("BTS", "EDM", "lofi"), prefs.get(SearchFragment.PREFS_SEARCH_HISTORY, emptySet<String>()))
    }

    @Test
    fun configAnswersPerCountry() = UIConfigRepository.getInstance().run {
        // VN counts as special and US does not, and downloadable follows the same split.
        assertTrue(isSpecialCountry("VN")); assertFalse(isSpecialCountry("US"))
        assertTrue(isDownloadable("VN")); assertFalse(isDownloadable("US"))
        // Each country gets its own internal ad, told apart by its store URL.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.music.vn", getInternalAd("VN")!!.url)
        assertEquals("https://play.google.com/store/apps/details?id=com.example.radio", getInternalAd("US")!!.url)
    }

    @Test
    fun purchaseSignatureIsChecked() {
        // A fresh 2048-bit RSA key pair made for this test signs the purchase data.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        val b64 = Base64.getEncoder()
        val data = """{"productId":"premium_user","purchaseToken":"t1"}"""
        // The signature is SHA1withRSA over the bytes of the JSON text, then Base64 encoded. This
        // is the form verifyPurchase checks.
        val sig = b64.encodeToString(Signature.getInstance("SHA1withRSA")
            .run { initSign(keys.private); update(data.toByteArray()); sign() })
        // The public key is passed as Base64 of its X.509 encoding.
        val key = b64.encodeToString(keys.public.encoded)
        assertTrue(Security.verifyPurchase(key, data, sig))
        // Changing the token from t1 to t2 after signing must make the same signature fail.
        assertFalse(Security.verifyPurchase(key, data.replace("t1", "t2"), sig))
        // signed by a key other than the app's: not kept
        val billing = BillingRepository.getInstance(RuntimeEnvironment.getApplication())
        // The purchase carries a signature that is valid, but under the test key rather than the
        // app's key.
        BillingClient.simulatePurchaseUpdate(BillingResult.newBuilder().build(), mutableListOf(Purchase(data, sig)))
        assertFalse(billing.isPurchased("premium_user"))
    }
}
