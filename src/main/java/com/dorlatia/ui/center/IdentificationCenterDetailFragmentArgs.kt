/*
 * Holds the two required arguments of the identification center detail screen and converts them to
 * and from a Bundle. toBundle writes menuData and centerData under keys of the same names,
 * choosing Parcelable or Serializable storage for each class. fromBundle reads the same keys back
 * and rejects a missing key, a null value, or a type that is neither Parcelable nor Serializable.
 * Both sides must use matching keys for the round trip to work.
 */
package com.dorlatia.ui.center

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dorlatia.network.response.IdentificationCenterResponse.IdentificationCenterData
import com.dorlatia.utils.model.MenuData
import java.io.Serializable

data class IdentificationCenterDetailFragmentArgs(
    val menuData: MenuData,
    val centerData: IdentificationCenterData
) : NavArgs {
    /**
     * Parcelable is checked first, so a class that implements both interfaces is written with
     * putParcelable; a class that implements neither makes this throw
     * UnsupportedOperationException before anything is returned.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(MenuData::class.java)) {
            result.putParcelable("menuData", this.menuData as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
            result.putSerializable("menuData", this.menuData as Serializable)
        } else {
            throw UnsupportedOperationException(MenuData::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(IdentificationCenterData::class.java)) {
            result.putParcelable("centerData", this.centerData as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(IdentificationCenterData::class.java)) {
            result.putSerializable("centerData", this.centerData as Serializable)
        } else {
            throw UnsupportedOperationException(IdentificationCenterData::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): IdentificationCenterDetailFragmentArgs {
            // The class loader is set before any read, so the Bundle can rebuild this app's
            // Parcelable classes when it unparcels its contents.
            bundle.classLoader = IdentificationCenterDetailFragmentArgs::class.java.classLoader
            val __menuData : MenuData?
            if (bundle.containsKey("menuData")) {
                if (Parcelable::class.java.isAssignableFrom(MenuData::class.java) ||
                        Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
                    // The untyped get returns whatever was stored under the key, and a non-null
                    // value of another type fails the cast with ClassCastException.
                    __menuData = bundle.get("menuData") as MenuData?
                } else {
                    throw UnsupportedOperationException(MenuData::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected here, separately from the
                // missing-key case below.
                if (__menuData == null) {
                    throw IllegalArgumentException("Argument \"menuData\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"menuData\" is missing and does not have an android:defaultValue")
            }
            val __centerData : IdentificationCenterData?
            if (bundle.containsKey("centerData")) {
                if (Parcelable::class.java.isAssignableFrom(IdentificationCenterData::class.java) ||
                        Serializable::class.java.isAssignableFrom(IdentificationCenterData::class.java)) {
                    __centerData = bundle.get("centerData") as IdentificationCenterData?
                } else {
                    throw UnsupportedOperationException(IdentificationCenterData::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__centerData == null) {
                    throw IllegalArgumentException("Argument \"centerData\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"centerData\" is missing and does not have an android:defaultValue")
            }
            // Both values are non-null at this point because every null or missing case has
            // already thrown, so smart casts allow the non-null constructor.
            return IdentificationCenterDetailFragmentArgs(__menuData, __centerData)
        }
    }
}
