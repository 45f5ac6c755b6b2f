/*
 * Checks that toSlug lowercases text and joins word runs with single dashes, and that
 * Context.toast shows the message, falls back to a string resource, or throws.
 */
package com.android.apps.extensions

import com.android.apps.AppTestBase
import com.android.apps.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class ExtensionsTest : AppTestBase() {
    @Test
    fun toSlugLowersAndJoinsWordsWithSingleDashes() {
        // The comma and space become one dash, and the trailing ! becomes a dash too, so the slug
        // ends with a dash.
        assertEquals("hello-world-", "Hello, World!".toSlug())
        assertEquals("line-one-2", "Line\nOne 2".toSlug())
    }

    @Test
    fun toastShowsTheMessageElseTheIdElseThrows() {
        val c = RuntimeEnvironment.getApplication()
        c.toast("Hi", R.string.app_name); assertEquals("Hi", ShadowToast.getTextOfLatestToast())
        c.toast(" ", R.string.app_name); assertEquals(c.getString(R.string.app_name), ShadowToast.getTextOfLatestToast())
        // A blank message with no resource id must throw.
        assertThrows(IllegalArgumentException::class.java) { c.toast(" ") }
    }
}
