/*
 * Holds the application context and default SharedPreferences process-wide. inject must run before
 * either is read, as both are lateinit. Typed get and put helpers choose the SharedPreferences
 * call from the runtime type of the value.
 */
package com.android.apps.utils.prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

object Preferences {
    lateinit var default: SharedPreferences
    lateinit var context: Context

    fun inject(context: Context) {
        // The application context is kept when there is one, so this object does not hold an
        // activity.
        this.context = context.applicationContext ?: context
        default = context.defaultPrefs()
    }
}

fun Context.defaultPrefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

fun Context.prefs(name: String): SharedPreferences = getSharedPreferences(name, Context.MODE_PRIVATE)

/**
 * The branch follows the runtime type of default, so get("k", 0) reads an Int and a null default
 * throws. A stored Set comes back copied.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T> SharedPreferences.get(key: String, default: T): T = when (default) {
    is String -> getString(key, default)
    is Int -> getInt(key, default)
    is Boolean -> getBoolean(key, default)
    is Long -> getLong(key, default)
    is Float -> getFloat(key, default)
    is Set<*> -> getStringSet(key, default as Set<String>)?.toSet()
    else -> throw IllegalArgumentException("Unsupported type for $key")
} as T

/**
 * A List or Set is stored as a string set, so it reads back as a Set<String>.
 */
fun SharedPreferences.put(key: String, value: Any) = edit().apply {
    // An unsupported type throws before the final apply, so nothing is written. listOf(1, 1, 2) is
    // stored as the string set {"1", "2"}, losing order and duplicates.
    when (value) {
        is String -> putString(key, value)
        is Int -> putInt(key, value)
        is Boolean -> putBoolean(key, value)
        is Long -> putLong(key, value)
        is Float -> putFloat(key, value)
        is Collection<*> -> putStringSet(key, value.map { it.toString() }.toSet())
        else -> throw IllegalArgumentException("Unsupported type for $key")
    }
}.apply()

/**
 * Like put, the removal is committed asynchronously with apply.
 */
fun SharedPreferences.remove(key: String) = edit().remove(key).apply()
