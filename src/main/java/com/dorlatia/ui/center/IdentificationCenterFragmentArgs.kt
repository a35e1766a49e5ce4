/*
 * Holds the single required argument of the center list screen and converts it to and from a
 * Bundle under the key "menuData". toBundle checks MenuData's class at runtime to choose
 * Parcelable or Serializable storage. fromBundle reads the value back and throws
 * IllegalArgumentException when the key is missing or holds null.
 */
package com.dorlatia.ui.center

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.dorlatia.utils.model.MenuData

import java.io.Serializable

data class IdentificationCenterFragmentArgs(
  val menuData: MenuData
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked first, so a type that implements both interfaces is stored as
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
    fun fromBundle(bundle: Bundle): IdentificationCenterFragmentArgs {
      // Sets the loader to this class's loader so that the stored object can be rebuilt from the
      // app's own classes.
      bundle.classLoader = IdentificationCenterFragmentArgs::class.java.classLoader
      val __menuData : MenuData?
      if (bundle.containsKey("menuData")) {
        if (Parcelable::class.java.isAssignableFrom(MenuData::class.java) ||
            Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
          __menuData = bundle.get("menuData") as MenuData?
        } else {
          throw UnsupportedOperationException(MenuData::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The key can be present but hold null; that case is rejected separately from a missing
        // key.
        if (__menuData == null) {
          throw IllegalArgumentException("Argument \"menuData\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"menuData\" is missing and does not have an android:defaultValue")
      }
      return IdentificationCenterFragmentArgs(__menuData)
    }
  }
}
