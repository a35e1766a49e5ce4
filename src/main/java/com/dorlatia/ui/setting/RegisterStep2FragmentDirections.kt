/*
 * Builds the navigation action from the second registration step to the third, carrying phone and
 * password as Bundle arguments. Callers get it only as NavDirections from the companion factory,
 * because the implementing class is private.
 */
package com.dorlatia.ui.setting

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorlatia.R

class RegisterStep2FragmentDirections private constructor() {
  private data class ActionNavRegisterStep2ToNavRegisterStep3(
    val phone: String?,
    val password: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_register_step2_to_nav_register_step3

    /**
     * A fresh Bundle is built on every call.
     */
      @Suppress("CAST_NEVER_SUCCEEDS")
      override fun getArguments(): Bundle {
        val result = Bundle()
        // These key names must match the ones RegisterStep3FragmentArgs.fromBundle reads, or that
        // call throws.
        result.putString("phone", this.phone)
        result.putString("password", this.password)
        return result
      }
  }

  companion object {
    fun actionNavRegisterStep2ToNavRegisterStep3(phone: String?, password: String?): NavDirections
        = ActionNavRegisterStep2ToNavRegisterStep3(phone, password)
  }
}
