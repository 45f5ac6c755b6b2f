/*
 * Converts stored language codes to Locale values and applies one to a context, choosing the
 * extension by API level.
 */
package com.android.apps.utils

import android.content.Context
import android.os.Build
import com.android.apps.extensions.updateResourcesLocale
import com.android.apps.extensions.updateResourcesLocaleLegacy
import java.util.Locale

// "vi" gives Locale("vi"); "pt-BR" or "pt_BR" gives Locale("pt", "BR").
fun String.getLocaleByLanguageCode(): Locale =
    split("-", "_").let { if (it.size > 1) Locale(it[0], it[1]) else Locale(this) }

/**
 * JELLY_BEAN_MR1 (API 17) and later use updateResourcesLocale; older releases use the legacy
 * extension.
 */
fun updateBaseLocaleContext(context: Context, locale: Locale): Context =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) context.updateResourcesLocale(locale)
    else context.updateResourcesLocaleLegacy(locale)
