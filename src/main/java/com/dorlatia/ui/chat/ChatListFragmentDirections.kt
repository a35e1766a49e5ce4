/*
 * Builds the navigation action from the chat list to the chat screen and packs an optional
 * MemberDetailData and a member id into its argument Bundle. The action type is private, so
 * callers get it through the companion factory as a plain NavDirections.
 */
package com.dorlatia.ui.chat

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dorlatia.R
import com.dorlatia.network.response.MemberDetailResponse.MemberDetailData
import java.io.Serializable

class ChatListFragmentDirections private constructor() {
    private data class ActionNavChatListToNavChat(
        val memberData: MemberDetailData? = null,
        val memberId : Int = -1
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_chat_list_to_nav_chat

        override fun getArguments(): Bundle {
            val result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(MemberDetailData::class.java)) {
                result.putParcelable("memberData", this.memberData as? Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(MemberDetailData::class.java)) {
                result.putSerializable("memberData", this.memberData as? Serializable)
            }
            // The id is always written, so the default -1 reaches the destination when no id is
            // given.
            result.putInt("memberId", this.memberId)
            return result
        }
    }

    companion object {
        fun actionNavChatListToNavChat(memberData: MemberDetailData? = null, memberId : Int = -1):
                NavDirections = ActionNavChatListToNavChat(memberData, memberId)
    }
}
