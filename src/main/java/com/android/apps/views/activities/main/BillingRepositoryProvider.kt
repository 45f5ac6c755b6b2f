/*
 * Hands out the billing repository for the activity by delegating to BillingRepository.getInstance
 * on every call.
 */
package com.android.apps.views.activities.main

import com.android.apps.repository.iab.BillingRepository

internal class BillingRepositoryProvider(private val activity: MainActivity) :
    () -> BillingRepository {
    override fun invoke(): BillingRepository {
        return BillingRepository.getInstance(activity)
    }

}
