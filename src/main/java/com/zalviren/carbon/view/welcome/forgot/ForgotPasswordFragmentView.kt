/*
 * Contract for the forgot-password screen; adds nothing to the toolbar fragment view.
 */
package com.zalviren.carbon.view.welcome.forgot

import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView

interface ForgotPasswordFragmentView : BaseToolbarFragmentView
