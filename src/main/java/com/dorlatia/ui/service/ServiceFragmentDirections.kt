/*
 * Builds the navigation action from the service screen to the chat screen. The optional member
 * data and member id default to null and -1, and getArguments packs both into a Bundle under the
 * action's id.
 */
package com.dorlatia.ui.service

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.dorlatia.R
import com.dorlatia.network.response.MemberDetailResponse.MemberDetailData

import java.io.Serializable

class ServiceFragmentDirections private constructor() {

  companion object {
    fun actionNavServiceToNavChat(
        memberData: MemberDetailData? = null,
        memberId: Int = -1
    ): NavDirections = ActionNavServiceToNavChat(memberData, memberId)
  }

  private data class ActionNavServiceToNavChat(
      val memberData: MemberDetailData? = null,
      val memberId: Int = -1
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_service_to_nav_chat

    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(MemberDetailData::class.java)) {
        // A null memberData is still written under its key; if the type implements neither
        // interface, no memberData entry is added.
        result.putParcelable("memberData", this.memberData as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(MemberDetailData::class.java)) {
        result.putSerializable("memberData", this.memberData as Serializable?)
      }
      // memberId is always written, as -1 when the caller gave none.
      result.putInt("memberId", this.memberId)
      return result
    }
  }
}
