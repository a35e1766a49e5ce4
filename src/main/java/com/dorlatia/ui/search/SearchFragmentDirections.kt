/*
 * Builds the navigation action from the search screen to the member list, pairing the action id
 * with a Bundle that holds a required MenuData and an optional SearchRecordData. Callers can get
 * it only through the companion factory, because both the outer constructor and the action class
 * are private.
 */
package com.dorlatia.ui.search

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dorlatia.R
import com.dorlatia.utils.model.MenuData
import com.dorlatia.utils.model.SearchRecordData
import java.io.Serializable

class SearchFragmentDirections private constructor() {
    private data class ActionNavSearchToNavMemberList(
        val menuData: MenuData,
        val searchData: SearchRecordData?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_search_to_nav_member_list

        /**
         * A new Bundle is built on each call. It throws UnsupportedOperationException if either
         * model class is neither Parcelable nor Serializable.
         */
            override fun getArguments(): Bundle {
                val result = Bundle()
                // The keys "menuData" and "searchData" are the names the receiving screen must
                // read, so renaming one here breaks that lookup.
                if (Parcelable::class.java.isAssignableFrom(MenuData::class.java)) {
                    result.putParcelable("menuData", this.menuData as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(MenuData::class.java)) {
                    result.putSerializable("menuData", this.menuData as Serializable)
                } else {
                    throw UnsupportedOperationException(MenuData::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // searchData may be null, and the key is still written with a null value, so the
                // destination sees the key as present either way.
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

    companion object {
        /**
         * Returns the private data class, so two actions built with equal arguments compare equal.
         */
        fun actionNavSearchToNavMemberList(menuData: MenuData, searchData: SearchRecordData?):
                NavDirections = ActionNavSearchToNavMemberList(menuData, searchData)
    }
}
