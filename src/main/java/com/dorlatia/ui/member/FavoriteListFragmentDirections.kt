/*
 * Builds the navigation action from the favorite list to the member screen, bundling isFromChat,
 * memberId and title as its arguments; the outer class cannot be instantiated and is reached only
 * through its companion factory.
 */
package com.dorlatia.ui.member

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorlatia.R

class FavoriteListFragmentDirections private constructor() {
    private data class ActionNavFavoriteToNavMember(
        val isFromChat: Boolean = false,

        val memberId: Int,

        val title: String?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_favorite_to_nav_member

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putBoolean("isFromChat", this.isFromChat)
            result.putInt("memberId", this.memberId)
            // A null title is still written, so the key exists in the bundle with a null value.
            result.putString("title", this.title)
            return result
        }
    }

    companion object {
        fun actionNavFavoriteToNavMember(
            isFromChat: Boolean = false,
            memberId: Int,
            title: String?
        ): NavDirections =
                ActionNavFavoriteToNavMember(isFromChat, memberId, title)
    }
}
