/*
 * Describes the navigation action from the center list to the center detail screen. The private
 * constructor and private data class mean that the companion factory is the only way to obtain an
 * instance. getArguments stores menuData and centerData under those key names, choosing Parcelable
 * or Serializable storage for each by the same runtime type check used by the argument class.
 */
package com.dorlatia.ui.center

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.dorlatia.R
import com.dorlatia.network.response.IdentificationCenterResponse.IdentificationCenterData
import com.dorlatia.utils.model.MenuData

import java.io.Serializable

class IdentificationCenterFragmentDirections private constructor() {
  private data class ActionNavIdentificationCenterToNavCenterDetail(
    val menuData: MenuData,
    val centerData: IdentificationCenterData
  ) : NavDirections {
    /**
     * This id must match the action in the navigation graph, which uses it to find the
     * destination.
     */
    override fun getActionId(): Int = R.id.action_nav_identification_center_to_nav_center_detail

    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(MenuData::class.java)) {
        result.putParcelable("menuData", this.menuData as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
        result.putSerializable("menuData", this.menuData as Serializable)
      } else {
        throw UnsupportedOperationException(MenuData::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // The same check is applied to centerData; if either type implements neither interface,
      // getArguments throws before returning a Bundle.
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
  }

  companion object {
    /**
     * Callers receive the action only as the NavDirections interface.
     */
    fun actionNavIdentificationCenterToNavCenterDetail(menuData: MenuData,
        centerData: IdentificationCenterData): NavDirections =
        ActionNavIdentificationCenterToNavCenterDetail(menuData, centerData)
  }
}
