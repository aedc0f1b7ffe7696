/*
 * Declares what a poll screen must do: fill, update or remove single polls, show an empty state,
 * and show an error snackbar from a string resource.
 */
package com.zalviren.carbon.view.event.polling

import androidx.annotation.StringRes
import com.zalviren.carbon.model.entity.Poll
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView

interface PollingToolbarView : BaseToolbarFragmentView {

    fun fillPollList(polls: List<Poll>)

    fun updatePoll(poll: Poll)

    fun removePoll(poll: Poll)

    fun onNoDataState()

    fun showSnackbarError(@StringRes messageId: Int)
}
