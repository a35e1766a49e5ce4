/*
 * Holds the optional title argument and converts it to and from a Bundle under the key "title".
 */
package com.dorlatia.ui.profile

import android.os.Bundle
import androidx.navigation.NavArgs

data class PreviewProfileFragmentArgs(
  val title: String? = null
) :
  NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("title", this.title)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PreviewProfileFragmentArgs {
      bundle.classLoader = PreviewProfileFragmentArgs::class.java.classLoader
      val __title : String?
      if (bundle.containsKey("title")) {
        __title = bundle.getString("title")
      } else {
        __title = null
      }
      return PreviewProfileFragmentArgs(__title)
    }
  }
}
