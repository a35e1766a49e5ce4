/*
 * Carries the single required menuData navigation argument for the block list screen and converts
 * it to and from a Bundle under the key "menuData". MenuData must be Parcelable or Serializable;
 * otherwise both directions throw UnsupportedOperationException.
 */
package com.dorlatia.ui.member

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dorlatia.utils.model.MenuData
import java.io.Serializable

data class BlockListFragmentArgs(
    val menuData: MenuData
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a type that is both is stored as Parcelable.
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
        fun fromBundle(bundle: Bundle): BlockListFragmentArgs {
            // Sets the class loader so the stored MenuData can be rebuilt from the bundle.
            bundle.setClassLoader(BlockListFragmentArgs::class.java.classLoader)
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
            return BlockListFragmentArgs(__menuData)
        }
    }
}
