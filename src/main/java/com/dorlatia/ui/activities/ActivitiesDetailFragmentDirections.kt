/*
 * Builds the navigation action that leads from the activity detail screen to the chat screen. The
 * companion function wraps an optional member record and a member id into a NavDirections object.
 * The navigation controller reads that object's action id and argument Bundle when navigating.
 */
package com.dorlatia.ui.activities

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dorlatia.R
import com.dorlatia.network.response.MemberDetailResponse
import java.io.Serializable

class ActivitiesDetailFragmentDirections private constructor() {
    companion object {
        /**
         * Both parameters have defaults, so a caller may pass either one alone; a null memberData
         * or a memberId of -1 is passed on as it is.
         */
        fun actionNavActivitiesDetailToNavChat(
            memberData: MemberDetailResponse.MemberDetailData? = null,
            memberId : Int = -1
        ): NavDirections = ActionNavActivitiesDetailToNavChat(memberData,memberId)
    }

    private data class ActionNavActivitiesDetailToNavChat(
        val memberData: MemberDetailResponse.MemberDetailData? = null,
        val memberId: Int = -1
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_activities_detail_to_nav_chat
            @Suppress("CAST_NEVER_SUCCEEDS")
            override fun getArguments(): Bundle {
                val result = Bundle()
                // If the declared type implements neither interface, no "memberData" entry is
                // written and nothing is thrown. "memberId" is written in every case.
                if (Parcelable::class.java.isAssignableFrom(MemberDetailResponse.MemberDetailData::class.java)) {
                    result.putParcelable("memberData", this.memberData as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(MemberDetailResponse.MemberDetailData::class.java)) {
                    result.putSerializable("memberData", this.memberData as Serializable?)
                }
                result.putInt("memberId", this.memberId)
                return result
            }
    }
}
