/*
 * Shortcuts that set a view's visibility to gone, invisible or visible.
 */
package com.drarerex.frame.extension

import android.view.View

fun View.makeGone() {
    visibility = View.GONE
}

fun View.makeHidden() {
    visibility = View.INVISIBLE
}

fun View.makeVisible() {
    visibility = View.VISIBLE
}
