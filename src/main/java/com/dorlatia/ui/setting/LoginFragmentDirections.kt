/*
 * Builds argument-free NavDirections for the three actions that leave the login screen, with each
 * factory wrapping one action id in ActionOnlyNavDirections. The private constructor means the
 * companion factories are the only way in.
 */
package com.dorlatia.ui.setting

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dorlatia.R

class LoginFragmentDirections private constructor() {
  companion object {
    fun actionNavLoginToNavHome(): NavDirections =
        ActionOnlyNavDirections(R.id.action_nav_login_to_nav_home)

    fun actionNavLoginToNavForgotPassword(): NavDirections =
        ActionOnlyNavDirections(R.id.action_nav_login_to_nav_forgot_password)

    fun actionNavLoginToNavRegisterStep1(): NavDirections =
        ActionOnlyNavDirections(R.id.action_nav_login_to_nav_register_step1)
  }
}
