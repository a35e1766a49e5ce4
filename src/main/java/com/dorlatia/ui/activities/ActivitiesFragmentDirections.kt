/*
 * Builds the navigation action from the activities screen to the activities detail screen. The
 * companion factory wraps a menu entry and an activity item in a private NavDirections object. The
 * navigator reads its action id, then calls getArguments to pack both values into a Bundle under
 * the keys menuData and activityData, choosing Parcelable or Serializable storage for each class.
 */
package com.dorlatia.ui.activities

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dorlatia.R
import com.dorlatia.network.response.ActivitiesResponse.ActivitiesListData
import com.dorlatia.utils.model.MenuData
import java.io.Serializable

/**
 * The constructor is private, so callers can only get the action through the companion factory.
 */
class ActivitiesFragmentDirections private constructor() {
    private data class ActionNavActivitiesToNavActivitiesDetail(
        val menuData: MenuData,
        val activityData: ActivitiesListData
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_activities_to_nav_activities_detail

        @Suppress("UNCHECKED_CAST")
        override fun getArguments(): Bundle {
            val result = Bundle()
            // Parcelable is checked before Serializable, so a class that implements both is stored
            // as Parcelable; a class that implements neither makes every call throw.
            if (Parcelable::class.java.isAssignableFrom(MenuData::class.java)) {
                result.putParcelable("menuData", this.menuData as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
                result.putSerializable("menuData", this.menuData as Serializable)
            } else {
                throw UnsupportedOperationException(MenuData::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            if (Parcelable::class.java.isAssignableFrom(ActivitiesListData::class.java)) {
                result.putParcelable("activityData", this.activityData as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(ActivitiesListData::class.java)) {
                result.putSerializable("activityData", this.activityData as Serializable)
            } else {
                throw UnsupportedOperationException(ActivitiesListData::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    companion object {
        /**
         * The declared return type is the NavDirections interface, which keeps the concrete data
         * class hidden from callers.
         */
        fun actionNavActivitiesToNavActivitiesDetail(menuData: MenuData,
                activityData: ActivitiesListData): NavDirections =
                ActionNavActivitiesToNavActivitiesDetail(menuData, activityData)
    }
}
