/*
 * Converts the member list screen's two arguments between a navigation Bundle and a typed value.
 * toBundle writes menuData and searchData under the keys "menuData" and "searchData", choosing
 * putParcelable or putSerializable by which interface each class implements. fromBundle reads the
 * same keys back, so the key strings in both methods must stay matched.
 */
package com.dorlatia.ui.member

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dorlatia.utils.model.MenuData
import com.dorlatia.utils.model.SearchRecordData
import java.io.Serializable

data class MemberListFragmentArgs(
    val menuData: MenuData,
    val searchData: SearchRecordData?
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The check is made on the declared class, not on the instance, so the branch is fixed per
        // type, and a class implementing neither interface fails on every call.
        if (Parcelable::class.java.isAssignableFrom(MenuData::class.java)) {
            result.putParcelable("menuData", this.menuData as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
            result.putSerializable("menuData", this.menuData as Serializable)
        } else {
            throw UnsupportedOperationException(MenuData::class.java.name +
                " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(SearchRecordData::class.java)) {
            // A null searchData is still stored, as a present key with a null value, which
            // fromBundle accepts.
            result.putParcelable("searchData", this.searchData as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(SearchRecordData::class.java)) {
            result.putSerializable("searchData", this.searchData as Serializable?)
        } else {
            throw UnsupportedOperationException(SearchRecordData::class.java.name +
                " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MemberListFragmentArgs {
            // Setting the class loader before reading lets the Bundle restore the app's own
            // MenuData and SearchRecordData classes.
            bundle.classLoader = MemberListFragmentArgs::class.java.classLoader
            val __menuData : MenuData?
            if (bundle.containsKey("menuData")) {
                if (Parcelable::class.java.isAssignableFrom(MenuData::class.java) ||
                        Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
                    __menuData = bundle.get("menuData") as MenuData?
                } else {
                    throw UnsupportedOperationException(MenuData::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
                }
                // menuData must be both present and non-null; a missing key or a null value throws
                // IllegalArgumentException instead of building the args.
                if (__menuData == null) {
                    throw IllegalArgumentException("Argument \"menuData\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"menuData\" is missing and does not have an android:defaultValue")
            }
            val __searchData : SearchRecordData?
            if (bundle.containsKey("searchData")) {
                if (Parcelable::class.java.isAssignableFrom(SearchRecordData::class.java) ||
                        Serializable::class.java.isAssignableFrom(SearchRecordData::class.java)) {
                    // searchData may be null, but its key must exist; an absent key throws, so
                    // callers must always put it, even as null.
                    __searchData = bundle.get("searchData") as SearchRecordData?
                } else {
                    throw UnsupportedOperationException(SearchRecordData::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"searchData\" is missing and does not have an android:defaultValue")
            }
            return MemberListFragmentArgs(__menuData, __searchData)
        }
    }
}
