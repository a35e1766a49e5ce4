/*
 * Builds the navigation step from the watch-me screen to the member screen. The companion factory
 * wraps the three values in a private NavDirections, whose action id and Bundle the navigation
 * controller reads; the private constructor leaves the companion as the only entry point.
 */
package com.dorlatia.ui.member

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorlatia.R

class WatchMeFragmentDirections private constructor() {
  private data class ActionNavWatchMeToNavMember(
    val isFromChat: Boolean = false,
    val memberId: Int,
    val title: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_watch_me_to_nav_member

    /**
     * The keys isFromChat, memberId and title must match what the member screen reads, and a null
     * title is stored as a null string.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putBoolean("isFromChat", this.isFromChat)
      result.putInt("memberId", this.memberId)
      result.putString("title", this.title)
      return result
    }
  }

  companion object {
    fun actionNavWatchMeToNavMember(
      isFromChat: Boolean = false,
      memberId: Int,
      title: String?
    ): NavDirections = ActionNavWatchMeToNavMember(isFromChat, memberId, title)
  }
}
