// Stand-in for Google Play Billing's BillingClient: answers unpaid; only a test's own call reports a purchase.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    object FeatureType { const val SUBSCRIPTIONS = "subscriptions" }

    object SkuType { const val INAPP = "inapp"; const val SUBS = "subs" }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ERROR = 6
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun enablePendingPurchases() = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(requireNotNull(listener) { "Please provide a valid listener" }).also { lastBuilt = it }
    }

    /**
     * This answers OK at once with no connection made, whereas the library connects to the Play
     * service and answers asynchronously.
     */
    fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(result(BillingResponseCode.OK))

    fun isFeatureSupported(feature: String) = result(BillingResponseCode.OK)

    /**
     * This returns a new empty list on each call, whereas the library reports the user's cached
     * purchases.
     */
    fun queryPurchases(skuType: String) = Purchase.PurchasesResult(result(BillingResponseCode.OK), mutableListOf())

    fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) =
        listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), mutableListOf())

    /** Records the sku asked; the user never pays here, so the listener hears USER_CANCELED. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        lastLaunchedSku = params.skuDetails.sku
        Handler(Looper.getMainLooper()).post { listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null) }
        return result(BillingResponseCode.OK)
    }

    /**
     * Acknowledge and consume both answer OK at once for any token without contacting the store,
     * unlike the library.
     */
    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) =
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK))

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) =
        listener.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken)

    companion object {
        @Volatile private var lastBuilt: BillingClient? = null

        /** Test hook: the sku of the last launchBillingFlow (null when none). */
        @JvmStatic @Volatile var lastLaunchedSku: String? = null

        @JvmStatic fun newBuilder(context: Context) = Builder()

        /** Test hook: the only way to report a purchase, to the listener of the last client built. */
        @JvmStatic fun simulatePurchaseUpdate(result: BillingResult, purchases: MutableList<Purchase>?) {
            lastBuilt?.listener?.onPurchasesUpdated(result, purchases)
        }

        internal fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()
    }
}

fun interface PurchasesUpdatedListener { fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) }

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchaseHistoryResponseListener {
    fun onPurchaseHistoryResponse(billingResult: BillingResult, records: MutableList<PurchaseHistoryRecord>?)
}

fun interface AcknowledgePurchaseResponseListener { fun onAcknowledgePurchaseResponse(billingResult: BillingResult) }

fun interface ConsumeResponseListener { fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) }
