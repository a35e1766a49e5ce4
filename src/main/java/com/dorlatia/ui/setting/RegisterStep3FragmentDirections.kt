/*
 * Supplies the argument-free action from the third registration step to home;
 * ActionOnlyNavDirections pairs the action id with an empty argument Bundle.
 */
package com.dorlatia.ui.setting

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dorlatia.R

class RegisterStep3FragmentDirections private constructor() {
  companion object {
    fun actionNavRegisterStep3ToNavHome(): NavDirections =
        ActionOnlyNavDirections(R.id.action_nav_register_step3_to_nav_home)
  }
}
