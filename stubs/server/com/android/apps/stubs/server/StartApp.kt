package com.android.apps.stubs.server

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.android.apps.views.activities.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start command: starts the replacement API server, launches the app in Robolectric
 * through its manifest, prints what the screen shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val server = ApiServer()
        ApiServer.pointAppAt(server.start(8089))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(20) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val root = activity.window.decorView
        println("=== Screen texts ===")
        printTexts(root, 0)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshots/main_screen.png").apply { parentFile!!.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== Screenshot: ${out.absolutePath} ===")
        server.stop()
    }

    private fun printTexts(view: View, depth: Int) {
        if (!view.isShown) return
        val name = if (view.id > 0xFFFFFF) runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("") else view.javaClass.simpleName
        if (view is TextView && view.text.isNotBlank()) println("  ".repeat(depth) + "$name: ${view.text}")
        else if (view is TabLayout) println("  ".repeat(depth) + "$name: ${view.tabCount} tabs, tab ${view.selectedTabPosition + 1} selected")
        else if (view is ImageView && name.isNotEmpty()) println("  ".repeat(depth) + "$name (image)")
        else if (view.contentDescription != null) println("  ".repeat(depth) + "$name [${view.contentDescription}]")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), depth + 1)
    }
}
