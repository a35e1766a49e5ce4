/*
 * Builds the navigation action from the member screen to chat, returning a private NavDirections
 * that carries memberData and memberId.
 */
package com.dorlatia.ui.member

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dorlatia.R
import com.dorlatia.network.response.MemberDetailResponse.MemberDetailData
import java.io.Serializable

class MemberFragmentDirections private constructor() {
    companion object {
        /**
         * Both arguments are optional; memberData defaults to null and memberId to -1.
         */
        fun actionNavMemberToNavChat(memberData: MemberDetailData? =null, memberId: Int = -1): NavDirections = ActionNavMemberToNavChat(memberData, memberId)
    }

    private data class ActionNavMemberToNavChat(val memberData: MemberDetailData? = null, val memberId: Int = -1) : NavDirections {

        override fun getArguments(): Bundle {
            val result: Bundle = Bundle()

            // Picks the Bundle method by checking at runtime whether MemberDetailData is
            // Parcelable, then Serializable; if it is neither, memberData is not written.
            if(Parcelable::class.java.isAssignableFrom(MemberDetailData::class.java))
                result.putParcelable("memberData", this.memberData as Parcelable?)
            else if(Serializable::class.java.isAssignableFrom(MemberDetailData::class.java)) {
                result.putSerializable("memberData", this.memberData as Serializable?)
            }

            // memberId is always written, so -1 arrives when no id was given.
            result.putInt("memberId", this.memberId)
            return result
        }

        override fun getActionId(): Int = R.id.action_nav_member_to_nav_chat

    }
}
