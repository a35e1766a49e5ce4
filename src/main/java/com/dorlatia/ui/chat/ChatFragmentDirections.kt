/*
 * Builds the navigation actions that leave the chat screen, one leading to a member screen and one
 * to a report screen. Each private data class pairs an action id from R with a Bundle of its
 * arguments. The companion functions are the only way to obtain these actions, and they hand them
 * out typed as NavDirections.
 */
package com.dorlatia.ui.chat

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorlatia.R

class ChatFragmentDirections private constructor() {
    private data class ActionNavChatToNavMember(
            val isFromChat: Boolean = false,
            val memberId: Int,
            val title: String?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_chat_to_nav_member

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putBoolean("isFromChat", this.isFromChat)
            result.putInt("memberId", this.memberId)
            // A null title is still stored under the "title" key, so the key is always present.
            result.putString("title", this.title)
            return result
        }
    }

    private data class ActionNavChatToNavReport(
            val memberId: Int
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_chat_to_nav_report

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("memberId", this.memberId)
            return result
        }
    }

    companion object {
        /**
         * isFromChat defaults to false, so callers name only memberId and title.
         */
        fun actionNavChatToNavMember(
                isFromChat: Boolean = false,
                memberId: Int,
                title: String?
        ): NavDirections = ActionNavChatToNavMember(isFromChat, memberId, title)

        fun actionNavChatToNavReport(memberId: Int): NavDirections =
                ActionNavChatToNavReport(memberId)
    }
}
