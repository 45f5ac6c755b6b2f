package com.android.apps.repository.location

import android.content.Context
import android.content.res.Resources
import androidx.core.os.ConfigurationCompat
import java.util.Locale

class LocationRepository private constructor() {

    /**
     * The upper-case ISO country of the device, e.g. "VN". It comes from the system configuration,
     * since the app's own resources carry the language chosen in settings, without a country.
     */
    val location: String
        get() = (ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0] ?: Locale.getDefault())
            .country.uppercase(Locale.ROOT)

    companion object {
        // Holds nothing of a context, so one instance serves every caller.
        private val instance = LocationRepository()

        fun getInstance(@Suppress("UNUSED_PARAMETER") context: Context): LocationRepository = instance
    }
}
