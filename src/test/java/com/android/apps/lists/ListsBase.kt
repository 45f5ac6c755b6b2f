/*
 * Shared helpers for list tests. They launch and recreate MainActivity through a Robolectric
 * controller, find the top fragment or the newest fragment of a type, and read RecyclerView rows
 * by title. The controller is torn down after each test.
 */
package com.android.apps.lists

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.AppTestBase
import com.android.apps.R
import com.android.apps.views.activities.main.MainActivity
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

abstract class ListsBase : AppTestBase() {
    lateinit var act: MainActivity
    var ctl: ActivityController<MainActivity>? = null
    /**
     * Pause, stop and destroy run in lifecycle order; ctl is null when a test never launched an
     * activity.
     */
    @After fun close() { ctl?.pause()?.stop()?.destroy(); idle() }
    fun launch(intent: Intent? = null) {
        ctl = Robolectric.buildActivity(MainActivity::class.java, intent).setup(); act = ctl!!.get(); idle() }
    fun recreate() { act = ctl!!.recreate().get(); idle() }
    /**
     * The fragment in the main container; the !! throws if none is there.
     */
    val top: Fragment get() = act.supportFragmentManager.findFragmentById(R.id.layout_main_wrapper)!!
    /**
     * Takes the last fragment of type T in the manager's list.
     */
    inline fun <reified T : Fragment> frag() = act.supportFragmentManager.fragments.filterIsInstance<T>().last()
    fun Fragment.list(id: Int = R.id.list_items): RecyclerView = requireView().findViewById(id)
    // every item's view, bound off screen
    @Suppress("UNCHECKED_CAST")
    fun RecyclerView.items() = (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).let { a ->
        (0 until a.itemCount).map { a.createViewHolder(this, a.getItemViewType(it)).apply { a.bindViewHolder(this, it) }.itemView }
    }
    fun View.text(id: Int = R.id.text_title) = findViewById<TextView>(id).text.toString()
    fun RecyclerView.titles() = items().map { it.text() }
    /**
     * Unlike titles, this searches only attached child views, so it returns a view that can be
     * clicked. first throws if the title is not on screen.
     */
    fun RecyclerView.shown(title: String) = (0 until childCount).map { getChildAt(it) }.first { it.text() == title }
    fun click(v: View) { v.performClick(); idle() }
}
