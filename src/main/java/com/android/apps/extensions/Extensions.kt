/*
 * Extension helpers for the app's Android code. They convert between dp and px using the system
 * display density and look up resources and assets, falling back to null or an empty string on
 * failure. Others set view visibility, wire dialog buttons, build store and share intents, and
 * switch a context's resource locale. The functions keep no state of their own.
 */
package com.android.apps.extensions

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.android.apps.R
import com.android.apps.views.activities.main.MainActivity
import com.google.android.material.tabs.TabLayout

import java.util.Locale

import org.json.JSONArray

/**
 * Returns null when the fragment is detached or its activity is not MainActivity, and otherwise
 * returns that activity's support manager.
 */
fun Fragment.findParentFragmentManager(): FragmentManager? =
    (activity as? MainActivity)?.supportFragmentManager

/**
 * Visits indices from 0 until length lazily and hands each raw element to body, so an empty array
 * never calls it.
 */
fun JSONArray.forEach(body: (item: Any) -> Unit) =
    (0 until this.length())
        .asSequence()
        .map { get(it) }
        .forEach(body)

/**
 * Divides by the system density, so on a density-2.0 screen 100.dp is 50f, while px multiplies,
 * making 100.px 200f; system resources ignore any per-context configuration.
 */
val Int.dp: Float
    get() = (this / Resources.getSystem().displayMetrics.density)
val Float.dp: Float
    get() = (this / Resources.getSystem().displayMetrics.density)
val Int.px: Float
    get() = (this * Resources.getSystem().displayMetrics.density)
val Float.px: Float
    get() = (this * Resources.getSystem().displayMetrics.density)

/**
 * Any lookup failure, such as an unknown id, yields null instead of throwing.
 */
fun Int.getDrawable(context: Context): Drawable? = try {
    ContextCompat.getDrawable(context, this)
} catch (e: Exception) {
    null
}

/**
 * Formats args into the string resource, and a missing id or mismatched args returns an empty
 * string.
 */
fun Int.getString(context: Context, vararg args: Any): String {
    return try {
        context.getString(this, *args)
    } catch (e: Exception) {
        ""
    }
}

fun Context.goStore(packageId: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageId"))
    // NEW_TASK lets this start from a context that is not an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun Intent.isAction(action: String): Boolean {
    return action == this.action
}

/**
 * getPackageInfo throws for an unknown package, and any exception is read as not installed.
 */
fun Context.isAppInstalled(packageId: String) = try {
    packageManager.getPackageInfo(packageId, 0)
    true
} catch (e: Exception) {
    false
}

fun Context.isPermissionGranted(permission: String) =
    ContextCompat.checkSelfPermission(
        this,
        permission
    ) == PackageManager.PERMISSION_GRANTED

/**
 * Eager counterpart of forEach that keeps results in index order and returns an empty list for an
 * empty array.
 */
fun <R> JSONArray.map(transform: (item: Any) -> R): List<R> =
    (0 until this.length())
        .asSequence()
        .map { get(it) }
        .map(transform)
        .toList()

/**
 * Being infix and returning the same dialog lets calls chain, as in dialog onConfirmed { }
 * onDenied { }.
 */
infix fun AlertDialog.onConfirmed(action: () -> Unit): AlertDialog {
    setButton(
        AlertDialog.BUTTON_POSITIVE, context.getString(android.R.string.yes),
        object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                action()
            }
        }
    )
    return this
}

infix fun AlertDialog.onDenied(action: () -> Unit): AlertDialog {
    setButton(
        AlertDialog.BUTTON_NEGATIVE, context.getString(android.R.string.no),
        object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                action()
            }
        }
    )
    return this
}

/**
 * Sizes the buffer from available() and decodes the bytes as UTF-8, while use closes the stream
 * even when reading throws.
 */
fun Context.readAssets(name: String): String {
    return assets.open(name).use { inputStream ->
        val size = inputStream.available()
        val buffer = ByteArray(size)
        inputStream.read(buffer)
        String(buffer, Charsets.UTF_8)
    }
}

fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

// Replaces the private anchor view of the search dropdown via reflection
fun SearchView.setDropdownAnchor(view: View) {
    // getDeclaredField searches only the runtime class, not its superclasses, and throws
    // NoSuchFieldException when the field is absent.
    val dropDownAnchorField = javaClass.getDeclaredField("mDropDownAnchor")
    if (dropDownAnchorField != null) {
        dropDownAnchorField.isAccessible = true
        dropDownAnchorField.set(this, view)
    }
}

fun TabLayout.setTabIconTintColor(@ColorRes color: Int) {
    // From API 23 TabLayout tints icons itself, and older versions tint each icon by hand with
    // SRC_IN so the color follows the icon's shape.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) setTabIconTintResource(color)
    else {
        val colorStateList = ContextCompat.getColorStateList(context, color)
        for (i in 0..tabCount) {
            getTabAt(i)?.icon?.let { icon ->
                DrawableCompat.wrap(icon)?.let { compatIcon ->
                    DrawableCompat.setTintList(compatIcon, colorStateList)
                    DrawableCompat.setTintMode(compatIcon, PorterDuff.Mode.SRC_IN)
                    // The wrapped drawable is assigned back because wrap may return a new object
                    // that carries the tint.
                    getTabAt(i)?.icon = compatIcon
                }
            }
        }
    }
}

fun Context.shareAppLink(packageId: String = "download.music.free.mp3.downloader") {
    try {
        val shareMessage = "https://play.google.com/store/apps/details?id=$packageId"
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        } else {
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        (this as MainActivity).startActivity(Intent.createChooser(shareIntent, "Share link!"))
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Trace: "Hello, World!\n" becomes "hello  world  ", splits into hello, "", world, "", "", joins
 * as "hello--world--" and collapses to "hello-world-"; lowercasing uses the default locale.
 */
fun String.toSlug(): String {
    return toLowerCase()
        .replace("\n", " ")
        .replace("[^a-z\\d\\s]".toRegex(), " ")
        .split(" ")
        .joinToString("-")
        .replace("-+".toRegex(), "-")
}

/**
 * A non-blank message wins over messageId, and a blank message with id -1 throws
 * IllegalArgumentException.
 */
fun Context.toast(message: String = "", messageId: Int = -1) {
    when {
        message.isNotBlank() -> {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
        messageId != -1 -> {
            Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show()
        }
        else -> {
            throw IllegalArgumentException("You have not set any message.")
        }
    }
}

fun View.toggleVisible() {
    // Switches only between GONE and VISIBLE, so an INVISIBLE view becomes GONE.
    visibility = if (visibility == View.GONE) View.VISIBLE else View.GONE
}

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
fun Context.updateResourcesLocale(locale: Locale): Context {
    val config = resources.configuration
    config.setLocale(locale)
    return createConfigurationContext(config)
}

@Suppress("DEPRECATION")
fun Context.updateResourcesLocaleLegacy(locale: Locale): Context {
    val config = resources.configuration
    config.locale = locale
    resources.updateConfiguration(config, resources.displayMetrics)
    return this
}

fun View.visible() {
    visibility = View.VISIBLE
}
