/*
 * Builds the NavDirections from register step one to step two. The private data class holds phone
 * and password and writes them, nulls included, into a new Bundle under the keys "phone" and
 * "password".
 */
package com.dorlatia.ui.setting

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorlatia.R

class RegisterStep1FragmentDirections private constructor() {
  private data class ActionNavRegisterStep1ToNavRegisterStep2(
    val phone: String?,
    val password: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_register_step1_to_nav_register_step2

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("phone", this.phone)
      result.putString("password", this.password)
      return result
    }
  }

  companion object {
    fun actionNavRegisterStep1ToNavRegisterStep2(phone: String?, password: String?): NavDirections
        = ActionNavRegisterStep1ToNavRegisterStep2(phone, password)
  }
}
