/*
 * Wraps a Play Billing client in a process-wide singleton that tracks the user's owned purchases
 * and caches product details by SKU. Commands go through executeCommand, which runs them at once
 * when connected, or only after a successful connection otherwise. Purchases from a full query
 * (fetchPurchased) and purchases from the billing flow both pass through the private
 * onPurchasesUpdated. That method adds each purchase with a valid signature to listPurchased,
 * notifies the listeners and fires the one-shot completion callback. Call setup first so purchases
 * and details are loaded, because isPremium and isPurchased only read the in-memory list.
 */
package com.android.apps.repository.iab

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.querySkuDetails
import java.io.IOException
import kotlin.coroutines.resume
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Registers itself as the client's purchase listener in init, so results of a launched billing
 * flow arrive through the override of onPurchasesUpdated.
 */
class BillingRepository(context: Context) : PurchasesUpdatedListener {

    internal val billingClient: BillingClient
    /**
     * Holds only purchases whose signature was verified; a full query clears and refills it, and a
     * successful consume removes the matching entry.
     */
    private val listPurchased = mutableListOf<Purchase>()
    /**
     * Cache keyed by SKU string, filled by fetchSkuDetails and never evicted, so a later query for
     * the same SKU replaces the entry.
     */
    private val listSkuDetails = mutableMapOf<String, SkuDetails>()
    /**
     * One-shot callback: launchPurchase sets it just before the flow starts, and it is cleared
     * after the first delivered purchase list.
     */
    private var onPurchaseCompleted: ((Purchase) -> Unit)? = null
    private val premiumChangedListeners = mutableListOf<OnPremiumChangedListener>()
    private var billingUpdatedListener: OnBillingUpdatesListener? = null
    /**
     * Becomes true only after a setup result of OK, and returns to false when the service
     * disconnects.
     */
    private var isConnectedToGoogleService = false

    private fun areSubscriptionsSupported(): Boolean {
        val billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        return isBillingResultOK(billingResult)
    }

    /**
     * onSuccess runs only on an OK setup result; on any other result nothing is invoked, so a
     * command queued through executeCommand is dropped.
     */
    private fun connectToPlayService(onSuccess: (() -> Unit)? = null) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                isConnectedToGoogleService = false
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.w(TAG, "ConnectedToPlayService=${isBillingResultOK(billingResult)}")
                if (isBillingResultOK(billingResult)) {
                    isConnectedToGoogleService = true
                    onSuccess?.invoke()
                }
            }
        })
    }

    /**
     * For example, when disconnected, fetchPurchased's block is passed as onSuccess and runs later
     * on the setup callback instead of now.
     */
    private fun executeCommand(action: () -> Unit) {
        if (isConnectedToGoogleService) action() else connectToPlayService(action)
    }

    private fun fetchPurchased() {
        executeCommand {
            val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)

            // If there are subscriptions supported, we add subscription rows as well
            if (areSubscriptionsSupported()) {
                val subscriptionResult =
                    billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                if (subscriptionResult.purchasesList != null) {
                    Log.i(TAG, """Querying subscriptions result code: ${subscriptionResult.responseCode} res: ${subscriptionResult.purchasesList!!.size}""")

                    if (isBillingResultOK(subscriptionResult.billingResult)) {
                        // Merges the subscription purchases into the in-app list, so the single
                        // update below reports both kinds together.
                        purchasesResult.purchasesList!!.addAll(subscriptionResult.purchasesList!!)
                    } else {
                        Log.e(
                            TAG,
                            "Got an error response trying to query subscription purchases"
                        )
                    }
                }
            } else if (isBillingResultOK(purchasesResult.billingResult)) {
                Log.i(
                    TAG,
                    "Skipped subscription purchases query since they are not supported"
                )
            } else {
                Log.w(
                    TAG, "queryPurchases() got an error response code: " +
                            purchasesResult.responseCode
                )
            }
            // Clears before re-adding, so the list mirrors this query instead of piling onto
            // earlier results.
            listPurchased.clear()
            // Feeds the query through the same path as flow results, with a forced OK code and
            // fromAction false, so premium listeners are not told but the updates listener is.
            onPurchasesUpdated(
                BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                purchasesResult.purchasesList, false
            )
        }
    }

    /**
     * On a cache hit the callback runs synchronously; otherwise it runs from a coroutine after the
     * query. If the query fails or does not return this SKU, the callback is never invoked.
     */
    internal fun getSkuDetail(skuId: String, type: String, callback: (SkuDetails) -> Unit) {
        listSkuDetails[skuId]?.also {
            callback(it)
        } ?: GlobalScope.launch {
            // Not cached yet: load the details, then hand them over
            fetchSkuDetails(listOf(skuId), type) {
                listSkuDetails[skuId]?.also(callback)
            }
        }
    }

    /**
     * A purchase with a bad signature is skipped silently, so it never counts toward isPremium or
     * isPurchased.
     */
    private fun handlePurchase(purchase: Purchase) {
        val signedData = purchase.originalJson
        val signature = purchase.signature
        if (!verifyValidSignature(signedData, signature)) {
            Log.i(
                TAG, "Got a purchase: $purchase; but signature is bad. Skipping..."
            )
            return
        }
        Log.d(TAG, "Got a verified purchase: $purchase")
        listPurchased.add(purchase)
    }

    private fun onPurchasesUpdated(
        result: BillingResult,
        purchases: List<Purchase>?,
        fromAction: Boolean
    ) {
        if (isBillingResultOK(result)) {
            purchases?.also { list ->
                for (purchase in list) {
                    handlePurchase(purchase)
                }
                // Premium listeners are only notified for flow-driven updates, each with the
                // current isPremium value after the new purchases were added.
                if (fromAction) {
                    premiumChangedListeners.forEach { it.onPremiumChanged(isPremium()) }
                }
                billingUpdatedListener?.onPurchasesUpdated(list, fromAction)
                // Only the first purchase of the list reaches the completion callback. It is then
                // cleared so later updates do not invoke it again.
                list.getOrNull(0)?.also {
                    onPurchaseCompleted?.invoke(it)
                    onPurchaseCompleted = null
                }
            }
        } else if (isBillingUserCancel(result)) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping")
        } else {
            // Handle any other error codes.
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: ${result.responseCode}")
            // A null list tells the listener an error happened. A user cancel takes the branch
            // above instead, so it notifies no one and leaves onPurchaseCompleted set.
            billingUpdatedListener?.onPurchasesUpdated(null, fromAction)
        }
    }

    /**
     * Only IOException is caught and turned into false; any other exception from
     * Security.verifyPurchase propagates to the caller.
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        return try {
            Security.verifyPurchase(
                BASE_64_ENCODED_PUBLIC_KEY,
                signedData,
                signature
            )
        } catch (e: IOException) {
            Log.e(TAG, "Got an exception trying to validate a purchase: $e")
            false
        }
    }

    fun addOnPremiumChangedListener(obj: OnPremiumChangedListener) {
        premiumChangedListeners.add(obj)
    }

    /**
     * Queries in-app history only; the result code is ignored and the records are handed over as
     * given, possibly null.
     */
    fun fetchPurchaseHistory(callback: (List<PurchaseHistoryRecord>?) -> Unit) {
        executeCommand {
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP) { _, records ->
                callback(records)
            }
        }
    }

    /**
     * Does not go through executeCommand, so it expects an existing connection. onSuccess runs
     * only on an OK result, after the cache is updated.
     */
    internal suspend fun fetchSkuDetails(
        skus: List<String>,
        type: String,
        onSuccess: (() -> Unit)?
    ) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build()
        val (billingResult, skuDetailsList) = billingClient.querySkuDetails(params)
        if (isBillingResultOK(billingResult)) {
            skuDetailsList?.forEach {
                listSkuDetails[it.sku] = it
            }
            onSuccess?.invoke()
        }
    }

    fun isConnectedToGoogleServices() = isConnectedToGoogleService

    /**
     * Suspends until the connection succeeds; if setup never succeeds, the coroutine stays
     * suspended until it is cancelled.
     */
    internal suspend fun isConnectedToServices(): Boolean {
        return if (isConnectedToGoogleService) true else suspendCancellableCoroutine { cont ->
            connectToPlayService { cont.resume(true) }
        }
    }

    /**
     * Premium means any verified purchase has the SKU IAB_SKU.
     */
    fun isPremium(): Boolean {
        return listPurchased.any { it.sku == IAB_SKU }
    }

    fun isPurchased(sku: String): Boolean {
        return listPurchased.any { it.sku == sku }
    }

    /**
     * Acknowledgement does not change listPurchased; doOnSuccess runs only on an OK result.
     */
    fun launchAcknowledge(purchase: Purchase, doOnSuccess: (() -> Unit)? = null) {
        val ackPurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .setDeveloperPayload(purchase.developerPayload)
            .build()
        billingClient.acknowledgePurchase(
            ackPurchaseParams,
            AcknowledgePurchaseResponseListener { billingResult ->
                if (isBillingResultOK(billingResult)) {
                    doOnSuccess?.invoke()
                }
            }
        )
    }

    /**
     * On success the purchase with the returned token is removed, so isPurchased for that SKU
     * turns false unless another entry holds it.
     */
    fun launchConsume(purchase: Purchase, doOnSuccess: (() -> Unit)? = null) {
        val consumeParams = ConsumeParams
            .newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .setDeveloperPayload(purchase.developerPayload)
            .build()
        billingClient.consumeAsync(consumeParams, object : ConsumeResponseListener {
            override fun onConsumeResponse(result: BillingResult, purchaseToken: String) {
                if (isBillingResultOK(result)) {
                    listPurchased.firstOrNull { it.purchaseToken == purchaseToken }
                        ?.also { listPurchased.remove(it) }
                    doOnSuccess?.invoke()
                }
            }
        })
    }

    /**
     * The parameters come in as type then skuId and are passed on as skuId then type.
     */
    fun launchPurchase(activity: Activity, type: String, skuId: String) {
        launchPurchase(activity, skuId, type, null)
    }

    fun removeOnPremiumChangedListener(obj: OnPremiumChangedListener) {
        premiumChangedListeners.remove(obj)
    }

    fun setOnBillingUpdatedListener(action: OnBillingUpdatesListener) {
        billingUpdatedListener = action
    }

    interface OnBillingUpdatesListener {
        fun onConsumeFinished(token: String, result: BillingResult)
        fun onPurchasesUpdated(purchases: List<Purchase>?, fromAction: Boolean)
    }

    interface OnPremiumChangedListener {
        fun onPremiumChanged(isPremium: Boolean)
    }

    /**
     * Order matters: connect first, then load owned purchases, then fill the SKU detail cache for
     * each non-empty list.
     */
    suspend fun setup(inAppSkus: List<String> = emptyList(), subSkus: List<String> = emptyList()) {
        val connected = isConnectedToServices()
        if (!connected) return
        fetchPurchased()
        if (inAppSkus.isNotEmpty()) fetchSkuDetails(inAppSkus, BillingClient.SkuType.INAPP, null)
        if (subSkus.isNotEmpty()) fetchSkuDetails(subSkus, BillingClient.SkuType.SUBS, null)
    }

    /**
     * The callback is stored only once the SKU details are available, and it replaces any callback
     * from an earlier launch still pending.
     */
    fun launchPurchase(
        activity: Activity,
        skuId: String,
        type: String,
        callback: ((Purchase) -> Unit)? = null
    ) {
        executeCommand {
            getSkuDetail(skuId, type) { skuDetails ->
                onPurchaseCompleted = callback
                val flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build()
                billingClient.launchBillingFlow(activity, flowParams)
            }
        }
    }

    /**
     * Entry point for the client's flow results, always marked fromAction true.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult, purchases: MutableList<Purchase>?
    ) {
        onPurchasesUpdated(billingResult, purchases, true)
    }

    companion object {

        /**
         * Throws when no instance was created yet through the context overload.
         */
        @Throws(IllegalAccessException::class)
        fun getInstance(): BillingRepository {
            return INSTANCE ?: synchronized(BillingRepository::class.java) {
                INSTANCE ?: throw IllegalAccessException()
            }
        }

        /**
         * Double-checked creation: the second null check inside the lock stops two threads from
         * each building a client.
         */
        fun getInstance(context: Context): BillingRepository {
            return INSTANCE ?: synchronized(BillingRepository::class.java) {
                INSTANCE ?: BillingRepository(context).also { INSTANCE = it }
            }
        }

        fun isBillingResultOK(billingResult: BillingResult): Boolean {
            return billingResult.responseCode == BillingClient.BillingResponseCode.OK
        }

        fun isBillingUserCancel(billingResult: BillingResult): Boolean {
            return billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED
        }

        /**
         * Set once by getInstance(context) and never reset.
         */
        private var INSTANCE: BillingRepository? = null

        const val BUY_SONG_SKU = "purchase_song"
        const val IAB_SKU = "premium_user"

        /**
         * Public key passed to Security.verifyPurchase for every signature check.
         */
        private const val BASE_64_ENCODED_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnUbPa0d2eeGj2OTmbyzJaawDoR3e/LtHimf6q0XAaCRwhJ1Y/1JpZ4MtrIipUeytV9YX3yEKGHYLJm4+g+W7SB1QP0hrCQJFYpCMZNgzpGmZneLhe1+YeUnWRA0JbTke9sFOCksyHZ+oxxkMCsBZQ3A41+vc4CzYEax7y4ygbon13K6RGDa4QBiyTpiQKkgWRq0azjSiQCthQkQnqZri+wpbyVmBTse6UPR+emsVued3zsiuhKbQQ6PsKXMGFIEf+lXfrvsZRix7wTnB2j1OHuNW3LJoqO0MOIwSDoiPf2TdA0t0g6RL3Lj38GnrbBS9FnnuQuNeb0oO8243p62KnwIDAQAB"

        internal const val TAG = "BillingUtils"
    }

    /**
     * The library requires pending purchases to be enabled before build, and setting this
     * repository as the listener routes flow results to onPurchasesUpdated.
     */
    init {
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener(this)
            .build()
    }
}
