/*
 * Lets a presenter read the view state, show an error snackbar and switch player states.
 */
package com.zalviren.carbon.view.amazon

import androidx.annotation.StringRes

interface AmazonPlayerView {

    fun getViewState(): Int

    fun showSnackbarError(@StringRes messageId: Int)

    fun onPlayerContentState()

    fun onPlayerLoadMoreState()
}
