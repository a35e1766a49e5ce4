/*
 * Carries the single required MenuData argument for the watch-me screen and converts it to and
 * from a Bundle under the key "menuData". toBundle picks putParcelable or putSerializable by
 * checking at run time which interface MenuData implements. fromBundle reads the same key back, so
 * both sides must agree on that key.
 */
package com.dorlatia.ui.member

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dorlatia.utils.model.MenuData
import java.io.Serializable

data class WatchMeFragmentArgs(
  val menuData: MenuData
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked first, so a type implementing both interfaces is stored as a
    // Parcelable.
    if (Parcelable::class.java.isAssignableFrom(MenuData::class.java)) {
      result.putParcelable("menuData", this.menuData as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
      result.putSerializable("menuData", this.menuData as Serializable)
    } else {
      throw UnsupportedOperationException(MenuData::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): WatchMeFragmentArgs {
      // The class loader is set before reading so that a Parcelable value can be rebuilt with this
      // class's loader.
      bundle.classLoader = WatchMeFragmentArgs::class.java.classLoader
      val __menuData : MenuData?
      if (bundle.containsKey("menuData")) {
        if (Parcelable::class.java.isAssignableFrom(MenuData::class.java) ||
            Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
          // The cast to MenuData? throws ClassCastException if a value of another type sits under
          // the key.
          __menuData = bundle.get("menuData") as MenuData?
        } else {
          throw UnsupportedOperationException(MenuData::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected just like a missing key, which keeps
        // menuData non-null.
        if (__menuData == null) {
          throw IllegalArgumentException("Argument \"menuData\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"menuData\" is missing and does not have an android:defaultValue")
      }
      return WatchMeFragmentArgs(__menuData)
    }
  }
}
