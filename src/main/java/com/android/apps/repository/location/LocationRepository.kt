package com.android.apps.repository.location

import android.content.Context
import androidx.core.os.ConfigurationCompat
import java.util.Locale

class LocationRepository private constructor(private val context: Context) {

    /** The upper-case ISO country of the device locale, e.g. "VN". */
    val location: String
        get() = (ConfigurationCompat.getLocales(context.resources.configuration)[0] ?: Locale.getDefault())
            .country.uppercase(Locale.ROOT)

    companion object {
        @Volatile
        private var instance: LocationRepository? = null

        fun getInstance(context: Context): LocationRepository = instance ?: synchronized(this) {
            instance ?: LocationRepository(context.applicationContext ?: context).also { instance = it }
        }
    }
}
