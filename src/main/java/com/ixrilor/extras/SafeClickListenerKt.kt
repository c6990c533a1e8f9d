/*
 * Attaches a SafeClickListener with its default 1000 ms interval to this view; JvmName sets the
 * Java class name for this function.
 */
@file:JvmName("SafeClickListenerKt")

package com.ixrilor.extras

import android.view.View

fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener {
        onSafeClick(it)
    }
    setOnClickListener(safeClickListener)
}
