/*
 * Repeat modes cycled by next, e.g. ONE has ordinal 2, and (2 + 1) % 3 = 0 gives NONE.
 */
package com.android.apps.realm.model

enum class RepeatMode {
    NONE, ALL, ONE;

    fun next(): RepeatMode = values()[(ordinal + 1) % values().size]
}
