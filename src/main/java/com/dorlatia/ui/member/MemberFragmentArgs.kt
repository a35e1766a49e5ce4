/*
 * Packs the member screen's navigation arguments into a Bundle and reads them back; toBundle and
 * fromBundle must use the same keys: isFromChat, memberId and title.
 */
package com.dorlatia.ui.member

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class MemberFragmentArgs (
    val isFromChat: Boolean = false,
    val memberId: Int,
    val title: String?
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isFromChat", this.isFromChat)
        result.putInt("memberId", this.memberId)
        result.putString("title", this.title)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MemberFragmentArgs {
            // Sets this class's class loader on the bundle before any value is read from it.
            bundle.setClassLoader(MemberFragmentArgs::class.java.classLoader)
            val __isFromChat : Boolean
            if (bundle.containsKey("isFromChat")) {
                __isFromChat = bundle.getBoolean("isFromChat")
            } else {
                // A missing isFromChat falls back to false, the same as the constructor default.
                __isFromChat = false
            }
            // memberId is checked first, then title; if either key is absent, an
            // IllegalArgumentException is thrown.
            if (bundle.containsKey("memberId")) {
                val memberId : Int
                memberId = bundle.getInt("memberId")
                if (bundle.containsKey("title")) {
                    val title : String?
                    title = bundle.getString("title")
                    // A title key that is present but holds null is accepted as null.
                    return MemberFragmentArgs(__isFromChat, memberId, title)
                } else {
                    throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
                }
            } else {
                throw IllegalArgumentException("Required argument \"memberId\" is missing and does not have an android:defaultValue")
            }
        }
    }
}
