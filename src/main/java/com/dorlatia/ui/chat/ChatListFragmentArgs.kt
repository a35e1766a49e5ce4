/*
 * Carries the optional MenuData argument of the chat list screen to and from a Bundle under the
 * "menuData" key. toBundle stores the value as a Parcelable or a Serializable, whichever interface
 * MenuData implements. fromBundle reads it back and gives null when the key is absent.
 */
package com.dorlatia.ui.chat

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dorlatia.utils.model.MenuData
import java.io.Serializable

data class ChatListFragmentArgs(
    val menuData: MenuData? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The interface test is made on the class rather than on the value, so a null menuData is
        // still stored under the key.
        if (Parcelable::class.java.isAssignableFrom(MenuData::class.java)) {
            result.putParcelable("menuData", this.menuData as? Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
            result.putSerializable("menuData", this.menuData as? Serializable)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ChatListFragmentArgs {
            // Set before reading so that app classes inside the bundle can be unmarshalled.
            bundle.classLoader = ChatListFragmentArgs::class.java.classLoader
            val __menuData : MenuData?
            if (bundle.containsKey("menuData")) {
                if (Parcelable::class.java.isAssignableFrom(MenuData::class.java) ||
                    Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
                    __menuData = bundle.get("menuData") as MenuData?
                } else {
                    throw UnsupportedOperationException(MenuData::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __menuData = null
            }
            return ChatListFragmentArgs(__menuData)
        }
    }
}
