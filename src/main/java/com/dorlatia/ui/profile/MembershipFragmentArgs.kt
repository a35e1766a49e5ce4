/*
 * Converts the membership screen's optional title between a navigation Bundle and a typed object;
 * toBundle writes the key even when the title is null.
 */
package com.dorlatia.ui.profile

import android.os.Bundle

import androidx.navigation.NavArgs

data class MembershipFragmentArgs(
  val title: String? = null
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("title", this.title)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): MembershipFragmentArgs {
      bundle.classLoader = MembershipFragmentArgs::class.java.classLoader
      val __title : String?
      if (bundle.containsKey("title")) {
        // A key stored with a null value gives null, the same as a missing key.
        __title = bundle.getString("title")
      } else {
        __title = null
      }
      return MembershipFragmentArgs(__title)
    }
  }
}
