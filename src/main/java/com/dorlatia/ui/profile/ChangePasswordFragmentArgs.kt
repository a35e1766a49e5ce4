/*
 * Holds the optional toolbar title for the change-password screen under the key "title". In
 * fromBundle, a missing key and a stored null both give null, so ChangePasswordFragment keeps the
 * layout's default title.
 */
package com.dorlatia.ui.profile

import android.os.Bundle
import androidx.navigation.NavArgs

data class ChangePasswordFragmentArgs(
  val title: String? = null
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("title", this.title)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ChangePasswordFragmentArgs {
      bundle.classLoader = ChangePasswordFragmentArgs::class.java.classLoader
      val __title : String?
      if (bundle.containsKey("title")) {
        __title = bundle.getString("title")
      } else {
        __title = null
      }
      return ChangePasswordFragmentArgs(__title)
    }
  }
}
