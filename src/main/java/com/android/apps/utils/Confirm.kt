package com.android.apps.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * A question with a "no" button (onDenied replaces it, onConfirmed adds "yes"). Without
 * autoDismiss, back and taps outside do not close it.
 */
fun Context.confirm(title: String, message: String, autoDismiss: Boolean = true): AlertDialog =
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setNegativeButton(android.R.string.no, null)
        .setCancelable(autoDismiss)
        .create()
