// Stand-in for Google Play Billing's result, purchase, sku details and params classes.
package com.android.billingclient.api

import org.json.JSONObject

/**
 * BillingResult carries only a response code, without the library's debug message, and
 * ConsumeParams and AcknowledgePurchaseParams build even with no purchase token set, where the
 * library's builders throw.
 */
class BillingResult private constructor(val responseCode: Int) {
    class Builder internal constructor() {
        private var code = BillingClient.BillingResponseCode.OK
        fun setResponseCode(code: Int) = apply { this.code = code }
        fun build() = BillingResult(code)
    }

    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)
    val sku: String get() = json.optString("productId")
    val purchaseToken: String get() = json.optString("purchaseToken", json.optString("token"))
    val developerPayload: String get() = json.optString("developerPayload")

    override fun toString() = "Purchase. Json: $originalJson"

    class PurchasesResult(val billingResult: BillingResult, val purchasesList: MutableList<Purchase>?) {
        val responseCode get() = billingResult.responseCode
    }
}

class PurchaseHistoryRecord(val originalJson: String, val signature: String) {
    val sku: String get() = JSONObject(originalJson).optString("productId")
}

class SkuDetails(val originalJson: String) {
    private val json = JSONObject(originalJson)
    val sku: String get() = json.optString("productId")
    val type: String get() = json.optString("type")
}

class SkuDetailsParams private constructor(val skusList: List<String>, val skuType: String) {
    class Builder internal constructor() {
        private var skus = emptyList<String>()
        private var type = ""
        fun setSkusList(skus: List<String>) = apply { this.skus = skus.toList() }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails) {
    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(requireNotNull(skuDetails) { "SkuDetails must be set" })
    }

    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String, val developerPayload: String?) {
    class Builder internal constructor() {
        private var token = ""
        private var payload: String? = null
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun setDeveloperPayload(payload: String?) = apply { this.payload = payload }
        fun build() = AcknowledgePurchaseParams(token, payload)
    }

    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class ConsumeParams private constructor(val purchaseToken: String, val developerPayload: String?) {
    class Builder internal constructor() {
        private var token = ""
        private var payload: String? = null
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun setDeveloperPayload(payload: String?) = apply { this.payload = payload }
        fun build() = ConsumeParams(token, payload)
    }

    companion object { @JvmStatic fun newBuilder() = Builder() }
}
