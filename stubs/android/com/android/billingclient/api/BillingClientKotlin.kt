// Stand-in for Google Play Billing's Kotlin extensions (billing-ktx): querySkuDetails and its result.
package com.android.billingclient.api

import org.json.JSONObject

data class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

/** Answers details for each sku asked, of the type asked. */
suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult = SkuDetailsResult(
    BillingClient.result(BillingClient.BillingResponseCode.OK),
    params.skusList.map { SkuDetails(JSONObject().put("productId", it).put("type", params.skuType).put("title", it).toString()) }
)
