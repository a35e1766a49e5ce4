/*
 * Builds the navigation action from the preview screen to the modify screen. It pairs the action
 * id with an optional title, stored under the key "title".
 */
package com.dorlatia.ui.profile

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorlatia.R

class PreviewProfileFragmentDirections private constructor() {
  private data class ActionNavPreviewProfileToNavModifyProfile(
    val title: String? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_preview_profile_to_nav_modify_profile

      override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("title", this.title)
        return result
      }
  }

  companion object {
    /**
     * Only this factory is exposed, because the constructor and the data class are private.
     */
    fun actionNavPreviewProfileToNavModifyProfile(title: String? = null): NavDirections =
      ActionNavPreviewProfileToNavModifyProfile(title)
  }
}
