/*
 * Carries the profile screen's single required argument, a MenuData, to and from a Bundle under
 * the key "menuData". toBundle stores it as Parcelable or Serializable depending on which
 * interface MenuData implements, and fromBundle reads it back, throwing when the entry is missing
 * or null so a built instance always holds a non-null menuData.
 */
package com.dorlatia.ui.profile

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dorlatia.utils.model.MenuData
import java.io.Serializable

data class ProfileFragmentArgs(
    val menuData: MenuData
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The check runs on the class at runtime, so Parcelable is chosen if MenuData implements
        // both; a class implementing neither makes every call throw.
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
        fun fromBundle(bundle: Bundle): ProfileFragmentArgs {
            // Setting the class loader first lets the Bundle unmarshal MenuData with the app's own
            // classes.
            bundle.setClassLoader(ProfileFragmentArgs::class.java.classLoader)
            val __menuData : MenuData?
            if (bundle.containsKey("menuData")) {
                if (Parcelable::class.java.isAssignableFrom(MenuData::class.java) ||
                            Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
                    // Bundle.get returns whatever object was stored, so one read serves both the
                    // Parcelable and Serializable forms.
                    __menuData = bundle.get("menuData") as MenuData?
                } else {
                    throw UnsupportedOperationException(MenuData::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key present with a null value is rejected separately from a missing key,
                // giving the two distinct IllegalArgumentException messages.
                if (__menuData == null) {
                    throw IllegalArgumentException("Argument \"menuData\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"menuData\" is missing and does not have an android:defaultValue")
            }
            return ProfileFragmentArgs(__menuData)
        }
    }
}
