/*
 * Carries the two inputs of the activity detail screen, a MenuData and one ActivitiesListData
 * entry, between a Bundle and typed fields. toBundle writes each value under its own key, and
 * fromBundle reads the same keys back and rejects any that are absent or null. The key strings
 * "menuData" and "activityData" must match on both sides; renaming one on only one side breaks the
 * round trip.
 */
package com.dorlatia.ui.activities

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dorlatia.network.response.ActivitiesResponse
import com.dorlatia.utils.model.MenuData
import java.io.Serializable

data class ActivitiesDetailFragmentArgs(
    val menuData: MenuData,
    val activityData: ActivitiesResponse.ActivitiesListData
) :
    NavArgs {
    /**
     * The Parcelable check comes first, so a class that implements both interfaces is written with
     * putParcelable. A class that implements neither makes the call throw
     * UnsupportedOperationException, so no Bundle is returned with a value missing.
     */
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
        if (Parcelable::class.java.isAssignableFrom(ActivitiesResponse.ActivitiesListData::class.java)) {
            result.putParcelable("activityData", this.activityData as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ActivitiesResponse.ActivitiesListData::class.java)) {
            result.putSerializable("activityData", this.activityData as Serializable)
        } else {
            throw UnsupportedOperationException(ActivitiesResponse.ActivitiesListData::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ActivitiesDetailFragmentArgs {
            // The class loader is set before any get call so the Bundle can unparcel app classes
            // such as MenuData.
            bundle.classLoader = ActivitiesDetailFragmentArgs::class.java.classLoader
            val __menuData : MenuData?
            if (bundle.containsKey("menuData")) {
                if (Parcelable::class.java.isAssignableFrom(MenuData::class.java) ||
                    Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
                    // bundle.get returns the stored object whether putParcelable or
                    // putSerializable wrote it, so this one cast covers both branches of toBundle.
                    __menuData = bundle.get("menuData") as MenuData?
                } else {
                    throw UnsupportedOperationException(MenuData::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but maps to null is rejected separately from an absent
                // key. Because of both checks, each field of the returned object is non-null.
                if (__menuData == null) {
                    throw IllegalArgumentException("Argument \"menuData\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"menuData\" is missing and does not have an android:defaultValue")
            }
            val __activityData : ActivitiesResponse.ActivitiesListData?
            if (bundle.containsKey("activityData")) {
                if (Parcelable::class.java.isAssignableFrom(ActivitiesResponse.ActivitiesListData::class.java) ||
                    Serializable::class.java.isAssignableFrom(ActivitiesResponse.ActivitiesListData::class.java)) {
                    __activityData = bundle.get("activityData") as ActivitiesResponse.ActivitiesListData?
                } else {
                    throw UnsupportedOperationException(ActivitiesResponse.ActivitiesListData::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__activityData == null) {
                    throw IllegalArgumentException("Argument \"activityData\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"activityData\" is missing and does not have an android:defaultValue")
            }
            return ActivitiesDetailFragmentArgs(__menuData, __activityData)
        }
    }
}
