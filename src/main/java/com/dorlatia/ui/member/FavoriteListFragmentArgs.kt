/*
 * Wraps the single required MenuData navigation argument and converts it to and from a Bundle
 * under the key "menuData". toBundle picks putParcelable or putSerializable by checking at runtime
 * which interface MenuData implements. fromBundle reads the value back and rejects a missing key
 * or a null value with IllegalArgumentException.
 */
package com.dorlatia.ui.member

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dorlatia.utils.model.MenuData
import java.io.Serializable

data class FavoriteListFragmentArgs(
    val menuData: MenuData
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a type implementing both is stored as Parcelable; a type
        // with neither throws instead of returning an empty bundle.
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
        fun fromBundle(bundle: Bundle): FavoriteListFragmentArgs {
            // Setting the class loader lets the bundle unmarshal the app's own MenuData class when
            // the value is read.
            bundle.classLoader = FavoriteListFragmentArgs::class.java.classLoader
            val __menuData : MenuData?
            if (bundle.containsKey("menuData")) {
                if (Parcelable::class.java.isAssignableFrom(MenuData::class.java) ||
                    Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
                    __menuData = bundle.get("menuData") as MenuData?
                } else {
                    throw UnsupportedOperationException(MenuData::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__menuData == null) {
                    throw IllegalArgumentException("Argument \"menuData\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"menuData\" is missing and does not have an android:defaultValue")
            }
            return FavoriteListFragmentArgs(__menuData)
        }
    }
}
