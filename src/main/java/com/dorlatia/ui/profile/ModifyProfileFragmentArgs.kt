/*
 * Converts the profile-editing screen's optional title to and from a Bundle; fromBundle returns
 * null when the key is absent.
 */
package com.dorlatia.ui.profile

import android.os.Bundle

import androidx.navigation.NavArgs

data class ModifyProfileFragmentArgs(
  val title: String? = null
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("title", this.title)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ModifyProfileFragmentArgs {
      // Set before reading so the Bundle unparcels with this class's loader.
      bundle.classLoader = ModifyProfileFragmentArgs::class.java.classLoader
      val __title : String?
      if (bundle.containsKey("title")) {
        __title = bundle.getString("title")
      } else {
        __title = null
      }
      return ModifyProfileFragmentArgs(__title)
    }
  }
}
