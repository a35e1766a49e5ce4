/*
 * Holds the single MenuData input of the activities list screen and converts it to and from a
 * Bundle under the key "menuData". toBundle uses putParcelable when MenuData implements Parcelable
 * and putSerializable otherwise, and throws when it implements neither. fromBundle sets the class
 * loader before reading the key, then throws IllegalArgumentException when the key is absent or
 * maps to null. As a result, menuData is non-null in every instance that fromBundle returns.
 */
package com.dorlatia.ui.activities

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dorlatia.utils.model.MenuData
import java.io.Serializable

data class ActivitiesFragmentArgs(
    val menuData: MenuData
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(MenuData::class.java)) {
            result.putParcelable("menuData", this.menuData as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
            result.putSerializable("menuData", this.menuData as Serializable)
        } else {
            throw UnsupportedOperationException(MenuData::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ActivitiesFragmentArgs {
            bundle.classLoader = ActivitiesFragmentArgs::class.java.classLoader
            val __menuData : MenuData?
            if (bundle.containsKey("menuData")) {
                if (Parcelable::class.java.isAssignableFrom(MenuData::class.java) ||
                    Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
                    // The cast is to a nullable type, so a stored null reaches the null check
                    // below and gets that check's message.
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
            return ActivitiesFragmentArgs(__menuData)
        }
    }
}
