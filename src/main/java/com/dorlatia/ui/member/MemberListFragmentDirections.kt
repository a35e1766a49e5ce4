/*
 * Builds the navigation action from the member list to a member screen. The factory wraps its
 * values in a private NavDirections whose bundle holds isFromChat, memberId and title under those
 * key names for action_nav_member_list_to_nav_member.
 */
package com.dorlatia.ui.member

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorlatia.R

class MemberListFragmentDirections private constructor() {
    private data class ActionNavMemberListToNavMember(
        val isFromChat: Boolean = false,
        val memberId: Int,
        val title: String?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_member_list_to_nav_member

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putBoolean("isFromChat", this.isFromChat)
            result.putInt("memberId", this.memberId)
            // A null title is put as a null string under "title".
            result.putString("title", this.title)
            return result
        }
    }

    companion object {
        fun actionNavMemberListToNavMember(
            isFromChat: Boolean = false,
            memberId: Int,
            title: String?
        ): NavDirections = ActionNavMemberListToNavMember(isFromChat, memberId, title)
    }
}
