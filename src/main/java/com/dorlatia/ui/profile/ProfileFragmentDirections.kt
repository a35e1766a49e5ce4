/*
 * Builds NavDirections for the four actions leaving the profile screen: modify profile, preview
 * profile, membership and change password. Callers can obtain them only through the companion
 * factories, since the outer constructor and each action class are private. Each object pairs a
 * fixed action ID with an arguments Bundle holding an optional title, which NavController.navigate
 * would hand to the destination.
 */
package com.dorlatia.ui.profile

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorlatia.R

class ProfileFragmentDirections private constructor() {
    /**
     * As a data class, two instances with the same title are equal; title defaults to null.
     */
    private data class ActionNavProfileToNavModifyProfile(
        val title: String? = null
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_profile_to_nav_modify_profile

            override fun getArguments(): Bundle {
                val result = Bundle()
                // putString keeps a null title as a null mapping, so the Bundle always contains
                // the "title" key.
                result.putString("title", this.title)
                return result
            }
    }

    private data class ActionNavProfileToNavPreviewProfile(
        val title: String? = null
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_profile_to_nav_preview_profile

            override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("title", this.title)
                return result
            }
    }

    private data class ActionNavProfileToNavMembership(
        val title: String? = null
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_profile_to_nav_membership

            override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("title", this.title)
                return result
            }
    }

    private data class ActionNavProfileToNavChangePassword(
        val title: String? = null
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_profile_to_nav_change_password

            override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("title", this.title)
                return result
            }
    }

    companion object {
        /**
         * The factory's null default matches the action class's default, so calling
         * actionNavProfileToNavModifyProfile() yields a Bundle whose "title" is null; the other
         * three factories behave the same way.
         */
        fun actionNavProfileToNavModifyProfile(title: String? = null): NavDirections =
                ActionNavProfileToNavModifyProfile(title)

        fun actionNavProfileToNavPreviewProfile(title: String? = null): NavDirections =
                ActionNavProfileToNavPreviewProfile(title)

        fun actionNavProfileToNavMembership(title: String? = null): NavDirections =
                ActionNavProfileToNavMembership(title)

        fun actionNavProfileToNavChangePassword(title: String? = null): NavDirections =
                ActionNavProfileToNavChangePassword(title)
    }
}
