/*
 * Builds the navigation requests that lead from the home destination to the other screens, each
 * pairing an action ID from R.id with a Bundle of arguments. Callers use the companion factory
 * functions, which return private data classes typed only as NavDirections. The navigation
 * controller then reads getActionId and getArguments from that object. Object arguments go under
 * the keys "menuData" and "searchData", and string arguments under "title". Each object argument
 * is stored as Parcelable when its class implements Parcelable, as Serializable otherwise, and an
 * exception is thrown for most actions when the class implements neither.
 */
package com.dorlatia.ui.home

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dorlatia.R
import com.dorlatia.utils.model.MenuData
import com.dorlatia.utils.model.SearchRecordData
import java.io.Serializable

/**
 * The private constructor means the outer class is never instantiated, so it only groups the
 * action classes and the companion factories.
 */
class HomeFragmentDirections private constructor() {
  /**
   * Being a data class, two requests with equal menuData compare equal and share a hashCode, since
   * equality is by argument value.
   */
  private data class ActionNavHomeToNavActivities(
    public val menuData: MenuData
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_home_to_nav_activities

    /**
     * A new Bundle is built on every call. The checks test the declared class MenuData, not the
     * runtime object, so every call takes the same branch. Parcelable is tested first, so a class
     * implementing both interfaces is stored as Parcelable. Construction never fails: the
     * exception below only surfaces when the arguments are requested.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      // isAssignableFrom is true when MenuData is Parcelable itself or implements or extends it.
      if (Parcelable::class.java.isAssignableFrom(MenuData::class.java)) {
        result.putParcelable("menuData", this.menuData as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
        result.putSerializable("menuData", this.menuData as Serializable)
      } else {
        // A class implementing neither interface reaches this branch every time, whatever menuData
        // holds.
        throw UnsupportedOperationException(MenuData::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  /**
   * The same single-argument layout as ActionNavHomeToNavActivities, with only the action ID
   * differing. The same is true for the profile, watch-me, block, favorite, search and service
   * classes below.
   */
  private data class ActionNavHomeToNavIdentificationCenter(
    public val menuData: MenuData
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_home_to_nav_identification_center

    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(MenuData::class.java)) {
        result.putParcelable("menuData", this.menuData as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
        result.putSerializable("menuData", this.menuData as Serializable)
      } else {
        throw UnsupportedOperationException(MenuData::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  private data class ActionNavHomeToNavProfile(
    public val menuData: MenuData
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_home_to_nav_profile

    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(MenuData::class.java)) {
        result.putParcelable("menuData", this.menuData as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
        result.putSerializable("menuData", this.menuData as Serializable)
      } else {
        throw UnsupportedOperationException(MenuData::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  /**
   * This is the only action carrying two object arguments. menuData is required, while searchData
   * may be null.
   */
  private data class ActionNavHomeToNavMemberList(
    public val menuData: MenuData,
    public val searchData: SearchRecordData?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_home_to_nav_member_list

    /**
     * Both arguments are written to the same Bundle in order, menuData first. If MenuData passes
     * its check but SearchRecordData fails its check, the menuData work is discarded because the
     * exception propagates.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(MenuData::class.java)) {
        result.putParcelable("menuData", this.menuData as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
        result.putSerializable("menuData", this.menuData as Serializable)
      } else {
        throw UnsupportedOperationException(MenuData::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // The cast is to the nullable Parcelable? type, so a null searchData is stored as a null
      // value under "searchData" rather than failing the cast. Because the check is on the class,
      // a null value still reaches the throw if SearchRecordData implements neither interface.
      if (Parcelable::class.java.isAssignableFrom(SearchRecordData::class.java)) {
        result.putParcelable("searchData", this.searchData as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(SearchRecordData::class.java)) {
        result.putSerializable("searchData", this.searchData as Serializable?)
      } else {
        throw UnsupportedOperationException(SearchRecordData::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  private data class ActionNavHomeToNavWatchMe(
    public val menuData: MenuData
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_home_to_nav_watch_me

    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(MenuData::class.java)) {
        result.putParcelable("menuData", this.menuData as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
        result.putSerializable("menuData", this.menuData as Serializable)
      } else {
        throw UnsupportedOperationException(MenuData::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  private data class ActionNavHomeToNavBlock(
    public val menuData: MenuData
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_home_to_nav_block

    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(MenuData::class.java)) {
        result.putParcelable("menuData", this.menuData as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
        result.putSerializable("menuData", this.menuData as Serializable)
      } else {
        throw UnsupportedOperationException(MenuData::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  private data class ActionNavHomeToNavFavorite(
    public val menuData: MenuData
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_home_to_nav_favorite

    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(MenuData::class.java)) {
        result.putParcelable("menuData", this.menuData as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
        result.putSerializable("menuData", this.menuData as Serializable)
      } else {
        throw UnsupportedOperationException(MenuData::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  private data class ActionNavHomeToNavSearch(
    public val menuData: MenuData
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_home_to_nav_search

    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(MenuData::class.java)) {
        result.putParcelable("menuData", this.menuData as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
        result.putSerializable("menuData", this.menuData as Serializable)
      } else {
        throw UnsupportedOperationException(MenuData::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  /**
   * The title-only actions default title to null when no value is given.
   */
  private data class ActionNavHomeToNavChangePassword(
    public val title: String? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_home_to_nav_change_password

    override fun getArguments(): Bundle {
      val result = Bundle()
      // putString accepts null, so the "title" key is always present in the Bundle. When no title
      // is passed, its value is null.
      result.putString("title", this.title)
      return result
    }
  }

  /**
   * This has the same title-only layout as ActionNavHomeToNavChangePassword; only the action ID
   * differs.
   */
  private data class ActionNavHomeToNavMembership(
    public val title: String? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_home_to_nav_membership

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("title", this.title)
      return result
    }
  }

  private data class ActionNavHomeToNavModifyProfile(
    public val title: String? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_home_to_nav_modify_profile

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("title", this.title)
      return result
    }
  }

  private data class ActionNavHomeToNavPreviewProfile(
    public val title: String? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_home_to_nav_preview_profile

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("title", this.title)
      return result
    }
  }

  /**
   * menuData is nullable here and defaults to null, unlike the other menuData actions.
   */
  private data class ActionNavHomeToNavChatList(
    public val menuData: MenuData? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_home_to_nav_chat_list

    /**
     * There is no fallback branch. If MenuData implements neither interface, the Bundle comes back
     * empty instead of throwing. If it does implement one, a null menuData is stored as a null
     * value under "menuData".
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(MenuData::class.java)) {
        result.putParcelable("menuData", this.menuData as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
        result.putSerializable("menuData", this.menuData as Serializable?)
      }
      return result
    }
  }

  private data class ActionNavHomeToNavService(
    public val menuData: MenuData
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_home_to_nav_service

    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(MenuData::class.java)) {
        result.putParcelable("menuData", this.menuData as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
        result.putSerializable("menuData", this.menuData as Serializable)
      } else {
        throw UnsupportedOperationException(MenuData::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    /**
     * Login carries no arguments, so the library's ActionOnlyNavDirections supplies the action ID
     * together with an empty Bundle.
     */
    public fun actionNavHomeToNavLogin(): NavDirections =
        ActionOnlyNavDirections(R.id.action_nav_home_to_nav_login)

    /**
     * Each factory returns the NavDirections interface, so callers never depend on the private
     * action classes and can only create them through these functions.
     */
    public fun actionNavHomeToNavActivities(menuData: MenuData): NavDirections =
        ActionNavHomeToNavActivities(menuData)

    public fun actionNavHomeToNavIdentificationCenter(menuData: MenuData): NavDirections =
        ActionNavHomeToNavIdentificationCenter(menuData)

    public fun actionNavHomeToNavProfile(menuData: MenuData): NavDirections =
        ActionNavHomeToNavProfile(menuData)

    /**
     * searchData is nullable but has no default, so every caller must pass it explicitly, even
     * when the value is null.
     */
    public fun actionNavHomeToNavMemberList(menuData: MenuData, searchData: SearchRecordData?):
        NavDirections = ActionNavHomeToNavMemberList(menuData, searchData)

    public fun actionNavHomeToNavWatchMe(menuData: MenuData): NavDirections =
        ActionNavHomeToNavWatchMe(menuData)

    public fun actionNavHomeToNavBlock(menuData: MenuData): NavDirections =
        ActionNavHomeToNavBlock(menuData)

    public fun actionNavHomeToNavFavorite(menuData: MenuData): NavDirections =
        ActionNavHomeToNavFavorite(menuData)

    public fun actionNavHomeToNavSearch(menuData: MenuData): NavDirections =
        ActionNavHomeToNavSearch(menuData)

    /**
     * title can be omitted here because of its default. For example,
     * actionNavHomeToNavChangePassword() produces a Bundle whose "title" value is null.
     */
    public fun actionNavHomeToNavChangePassword(title: String? = null): NavDirections =
        ActionNavHomeToNavChangePassword(title)

    public fun actionNavHomeToNavMembership(title: String? = null): NavDirections =
        ActionNavHomeToNavMembership(title)

    public fun actionNavHomeToNavModifyProfile(title: String? = null): NavDirections =
        ActionNavHomeToNavModifyProfile(title)

    public fun actionNavHomeToNavPreviewProfile(title: String? = null): NavDirections =
        ActionNavHomeToNavPreviewProfile(title)

    /**
     * Calling actionNavHomeToNavChatList() with no argument sends menuData as null, as handled in
     * ActionNavHomeToNavChatList.getArguments.
     */
    public fun actionNavHomeToNavChatList(menuData: MenuData? = null): NavDirections =
        ActionNavHomeToNavChatList(menuData)

    /**
     * Like the other required-menuData actions, the service request can throw only later, inside
     * getArguments, when MenuData implements neither interface.
     */
    public fun actionNavHomeToNavService(menuData: MenuData): NavDirections =
        ActionNavHomeToNavService(menuData)
  }
}
