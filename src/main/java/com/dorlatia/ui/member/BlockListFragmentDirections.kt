/*
 * Describes navigation from the block list to a member screen. The companion factory wraps the
 * arguments in a private data class, and the navigator reads its action id and argument bundle
 * from it.
 */
package com.dorlatia.ui.member

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorlatia.R

class BlockListFragmentDirections private constructor() {
    private data class ActionNavBlockToNavMember(
        val isFromChat: Boolean = false,
        val memberId: Int,
        val title: String?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_block_to_nav_member

        override fun getArguments(): Bundle = Bundle().apply {
            putBoolean("isFromChat", isFromChat)
            putInt("memberId", memberId)
            // A null title is stored as null under its key.
            putString("title", title)
        }
    }

    companion object {
        /**
         * Callers can omit isFromChat, which then defaults to false.
         */
        fun actionNavBlockToNavMember(
            isFromChat: Boolean = false,
            memberId: Int,
            title: String?
        ): NavDirections = ActionNavBlockToNavMember(isFromChat, memberId, title)
    }
}
