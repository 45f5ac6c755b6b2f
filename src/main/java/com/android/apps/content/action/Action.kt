/*
 * A menu entry: drawable resource id, label, and code run on tap.
 */
package com.android.apps.content.action

data class Action(val icon: Int, val text: String, val handler: () -> Unit)
