/*
 * Carries the chat screen's navigation arguments to and from a Bundle: an optional member detail
 * object and a member id. toBundle writes both keys, and fromBundle reads them back. When a key is
 * absent, fromBundle falls back to null for the member data and -1 for the id, which are the same
 * defaults as the constructor.
 */
package com.dorlatia.ui.chat

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dorlatia.network.response.MemberDetailResponse.MemberDetailData
import java.io.Serializable

data class ChatFragmentArgs(
        val memberData: MemberDetailData? = null,
        val memberId: Int = -1
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The stored type decides whether memberData is written as Parcelable or Serializable. If
        // it is neither, no memberData key is written, and fromBundle later yields null.
        if (Parcelable::class.java.isAssignableFrom(MemberDetailData::class.java)) {
            result.putParcelable("memberData", this.memberData as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(MemberDetailData::class.java)) {
            result.putSerializable("memberData", this.memberData as Serializable?)
        }
        result.putInt("memberId", this.memberId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ChatFragmentArgs {
            val __memberData : MemberDetailData?
            bundle.classLoader = ChatFragmentArgs::class.java.classLoader
            if (bundle.containsKey("memberData")) {
                // A value under this key is only accepted when the type is Parcelable or
                // Serializable; otherwise reading fails with an exception instead of returning
                // null.
                if (Parcelable::class.java.isAssignableFrom(MemberDetailData::class.java) || Serializable::class.java.isAssignableFrom(MemberDetailData::class.java)) {
                    __memberData = bundle.get("memberData") as MemberDetailData?
                } else {
                    throw UnsupportedOperationException(MemberDetailData::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __memberData = null
            }
            // A missing memberId key gives -1, matching the constructor default.
            val __memberId: Int = if (bundle.containsKey("memberId")) {
                bundle.getInt("memberId")
            } else {
                -1
            }
            return ChatFragmentArgs(__memberData, __memberId)
        }
    }
}
