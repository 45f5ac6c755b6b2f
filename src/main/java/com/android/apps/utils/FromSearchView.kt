/*
 * Wraps a SearchView's listener in an Observable: each text change is emitted, and each submitted
 * query is pushed to the given Subject instead.
 */
package com.android.apps.utils

import androidx.appcompat.widget.SearchView
import io.reactivex.Observable
import io.reactivex.subjects.Subject

/**
 * The query text as it changes; each submitted query goes to [submitted].
 */
fun fromSearchView(searchView: SearchView, submitted: Subject<String>): Observable<String> =
    Observable.create { emitter ->
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                submitted.onNext(query)
                // false lets SearchView run its own submit handling too.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                emitter.onNext(newText)
                return true
            }
        })
        // Disposing removes the listener; subscribing replaces any listener already set on the
        // view.
        emitter.setCancellable { searchView.setOnQueryTextListener(null) }
    }
