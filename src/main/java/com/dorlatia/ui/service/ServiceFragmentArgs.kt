/*
 * Carries ServiceFragment's one required argument, menuData, and converts it to and from a Bundle
 * under the key "menuData". toBundle chooses putParcelable or putSerializable by checking at
 * runtime which interface MenuData implements. fromBundle reads the value back and throws for a
 * missing key, a null value or an unsupported type.
 */
package com.dorlatia.ui.service

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.dorlatia.utils.model.MenuData

import java.io.Serializable

data class ServiceFragmentArgs(
  val menuData: MenuData
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked first, so a type implementing both interfaces is stored as Parcelable.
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
    fun fromBundle(bundle: Bundle): ServiceFragmentArgs {
      // Setting this class loader lets the bundle rebuild the stored MenuData when it is read.
      bundle.setClassLoader(ServiceFragmentArgs::class.java.classLoader)
      val __menuData : MenuData?
      if (bundle.containsKey("menuData")) {
        if (Parcelable::class.java.isAssignableFrom(MenuData::class.java) ||
            Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
          __menuData = bundle.get("menuData") as MenuData?
        } else {
          throw UnsupportedOperationException(MenuData::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null gets a different error from a key that is absent
        // altogether.
        if (__menuData == null) {
          throw IllegalArgumentException("Argument \"menuData\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"menuData\" is missing and does not have an android:defaultValue")
      }
      return ServiceFragmentArgs(__menuData)
    }
  }
}
