/*
 * Ties cleanup to a LifecycleOwner: a Disposable is disposed, or a Closeable closed, when the
 * owner's lifecycle reports ON_DESTROY.
 */
package com.android.apps.components.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.Disposable
import java.io.Closeable

fun LifecycleOwner.ownRx(d: Disposable) = onDestroy { d.dispose() }

fun Closeable.attachToLifeCycle(owner: LifecycleOwner) = owner.onDestroy { close() }

/**
 * Every event reaches the observer, but only ON_DESTROY runs the action.
 */
private fun LifecycleOwner.onDestroy(action: () -> Unit) =
    lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) action()
    })
