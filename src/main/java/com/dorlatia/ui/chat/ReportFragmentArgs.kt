/*
 * Carries the single required memberId between navigation destinations. toBundle writes it under
 * the key "memberId" and fromBundle reads the same key back, so the two round-trip.
 */
package com.dorlatia.ui.chat

import android.os.Bundle
import androidx.navigation.NavArgs

data class ReportFragmentArgs(
  val memberId: Int
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("memberId", this.memberId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ReportFragmentArgs {
      bundle.setClassLoader(ReportFragmentArgs::class.java.classLoader)
      val __memberId : Int
      // A missing key fails with IllegalArgumentException because the argument has no default
      // value.
      if (bundle.containsKey("memberId")) {
        __memberId = bundle.getInt("memberId")
      } else {
        throw IllegalArgumentException("Required argument \"memberId\" is missing and does not have an android:defaultValue")
      }
      return ReportFragmentArgs(__memberId)
    }
  }
}
